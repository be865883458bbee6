/*
 * Robolectric tests for core helpers: the preferences round trip and change stream, analytics
 * events, the API path, dp conversion, colour scaling and date helpers.
 */
package com.tallevex.core

import android.graphics.Color
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.tallevex.app
import com.tallevex.core.analytics.EventManager
import com.tallevex.core.data.network.MeditationApi
import com.tallevex.core.data.network.ServiceBuilder
import com.tallevex.core.data.preferences.PrefsConstants
import com.tallevex.core.data.repository.PrefsRepository
import com.tallevex.core.extensions.areTheSameDays
import com.tallevex.core.extensions.dp
import com.tallevex.core.extensions.manipulateColor
import com.tallevex.core.extensions.millsInUTCToTime
import com.tallevex.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CoreTest {

    @Test
    fun prefsRepositoryKeepsValuesAndEmitsChanges() {
        val repository = PrefsRepository.create(app)
        // Subscribing before any change records the current value first, then one value per
        // change: false, true after the save, false after the clear.
        val shown = repository.getIsOnboardingShown().test()
        repository.saveIsOnboardingShown(true).test().assertComplete()
        // Runs pending main-looper work before the next steps.
        idle()
        repository.isSubscribed = true
        // Fresh instances read the values back, so they are stored in preferences, not only held
        // by one object.
        assertTrue(PrefsRepository.create(app).isOnboardingShown)
        assertTrue(PrefsRepository.create(app).isSubscribed)

        // Clearing the key makes the getter fall back to false.
        repository.clear(PrefsConstants.ONBOARDING_IS_SHOWN).test().assertComplete()
        idle()
        assertFalse(repository.isOnboardingShown)
        assertEquals(false, shown.values().first())
        assertEquals(true, shown.values()[1])
        assertEquals(false, shown.values().last())
    }

    @Test
    fun eventManagerSendsTheLastValueOfARepeatedKey() {
        ShadowLog.clear()
        // Two pairs share the key topic. The one logged line holds only focus, so the later pair
        // overrides the earlier.
        EventManager(FirebaseAnalytics.getInstance(app)).postEvent("session", "topic" to "sleep", "topic" to "focus")
        // single() also fails if the event was logged more or less than once.
        val sent = ShadowLog.getLogsForTag("FirebaseAnalytics").single().msg
        assertTrue(sent, sent.startsWith("event session") && sent.contains("topic=focus") && !sent.contains("sleep"))
        // The event manager logs exactly one line of its own, at debug level.
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("analytic_events").single().type)
    }

    @Test
    fun discoveryIsAskedAtTheHostRoot() {
        // call.request() builds the request without sending it, so this checks only the base and
        // path.
        val call = ServiceBuilder.buildService(MeditationApi::class.java).discovery()
        assertEquals("https://api-host.example/discovery", call.request().url().toString())
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun dpAddsHalfAPixelExceptForZero() {
        assertEquals(7, 3.dp())
        assertEquals(0, 0.dp())
        assertEquals(6.5f, 3f.dp())
        assertEquals(0f, 0f.dp())
    }

    @Test
    fun colorChannelsAreScaledAndCapped() {
        // Each colour channel is multiplied by 1.5 and capped at 255: 200 becomes 255, 100 becomes
        // 150, 10 becomes 15; alpha 128 is kept.
        assertEquals(Color.argb(128, 255, 150, 15), manipulateColor(Color.argb(128, 200, 100, 10), 1.5f))
    }

    @Test
    fun datesMatchByCalendarDayAndTimeIsInUtc() {
        // Times 23.5 hours apart on one day match, while times 30 minutes apart across midnight do
        // not, so the calendar day is compared, not the distance.
        val evening = Calendar.getInstance().apply { set(2026, 0, 10, 23, 40) }
        val morning = Calendar.getInstance().apply { set(2026, 0, 10, 0, 10) }
        val nextNight = Calendar.getInstance().apply { set(2026, 0, 11, 0, 10) }
        assertTrue(areTheSameDays(morning.time, evening.time))
        assertFalse(areTheSameDays(evening.time, nextNight.time))
        // Epoch 0 read in UTC is midnight in 12-hour form, whatever the machine's own zone.
        assertEquals("12:00 AM", millsInUTCToTime(0))
    }
}
