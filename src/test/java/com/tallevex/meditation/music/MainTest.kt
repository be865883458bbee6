/*
 * Robolectric tests for the main flow: splash routing, bottom navigation and back handling, the
 * rate prompt, the notification entry, the banner and tab rebuilds. Launch counts and flags kept
 * in preferences carry over between launches within one test, and the rate prompt tests rely on
 * this.
 */
package com.tallevex.meditation.music

import android.app.AlertDialog
import android.content.Intent
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tallevex.app
import com.tallevex.core.data.repository.PrefsRepository
import com.tallevex.idle
import com.tallevex.launch
import com.tallevex.meditation.music.activity.MainActivity
import com.tallevex.meditation.music.activity.PlayActivity
import com.tallevex.meditation.music.activity.SplashActivity
import com.tallevex.meditation.music.fragments.mix.MixFragment
import com.tallevex.meditation.music.services.SoundPlayerService
import com.tallevex.meditations.fragments.MeditationViewFragment
import com.tallevex.nextStarted
import com.tallevex.onboarding.presentation.activity.OnBoardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainTest {

    /**
     * Every test starts with soundSetup.
     */
    @Before
    fun setUp() {
        soundSetup()
    }

    @Test
    fun splashOpensOnboardingFirstAndTheTabsLater() {
        val first = launch<SplashActivity>()
        // 3100 ms of main-looper time lets the splash move on; with fresh preferences it goes to
        // onboarding and finishes.
        idle(3100)
        assertEquals(OnBoardingActivity::class.java.name, first.nextStarted()!!.component!!.className)
        assertTrue(first.isFinishing)

        // With the onboarding flag set, the same splash goes to the tabs instead.
        PrefsRepository.create(app).isOnboardingShown = true
        val later = launch<SplashActivity>()
        idle(3100)
        assertEquals(MainActivity::class.java.name, later.nextStarted()!!.component!!.className)
    }

    @Test
    fun menuMovesThePagerAndBackFromSoundGoesToMix() {
        val main = launch<MainActivity>()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        val pager = main.findViewById<ViewPager>(R.id.nav_host_fragment)
        // Menu items map to pages out of menu order (meditate to 1, setting to 3, sound to 2), and
        // each item stays selected.
        listOf(R.id.navigation_meditate, R.id.navigation_setting, R.id.navigation_sound).forEachIndexed { i, item ->
            nav.selectedItemId = item
            idle()
            assertEquals(listOf(1, 3, 2)[i], pager.currentItem)
            assertEquals(item, nav.selectedItemId)
        }
        // Back from the sound page returns to page 0 without finishing; back on page 0 finishes
        // the activity.
        main.onBackPressed()
        idle()
        assertEquals(0, pager.currentItem)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun ratePromptComesFromTheThirdLaunchUntilNever() {
        // The first two launches show no prompt; the third does.
        repeat(2) { launch<MainActivity>() }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        launch<MainActivity>()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // The negative button only defers, so the next launch prompts again; reset() clears the
        // last dialog so a later null means no new one.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        ShadowAlertDialog.reset()
        launch<MainActivity>()
        // The neutral button ends the prompts for every later launch.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        ShadowAlertDialog.reset()
        launch<MainActivity>()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun rateOpensTheStoreAndStopsThePrompt() {
        repeat(2) { launch<MainActivity>() }
        val main = launch<MainActivity>()
        // The positive button opens this package's store page through ACTION_VIEW and also stops
        // later prompts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val store = main.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${app.packageName}", store.dataString)
        ShadowAlertDialog.reset()
        launch<MainActivity>()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun theNotificationOpensThePlayer() {
        // With the notification flag, MainActivity goes straight on to the player; a plain launch
        // starts nothing.
        val main = launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra(SoundPlayerService.ACTION_OPEN_FROM_NOTIFI, true))
        assertEquals(PlayActivity::class.java.name, main.nextStarted()!!.component!!.className)
        assertNull(launch<MainActivity>().nextStarted())
    }

    @Test
    fun bannerOnlyForNonSubscribers() {
        // Subscribers get an empty banner container; others get one AdView with the unit id from
        // resources.
        PrefsRepository.create(app).isSubscribed = true
        assertEquals(0, launch<MainActivity>().findViewById<FrameLayout>(R.id.admob_banner).childCount)
        PrefsRepository.create(app).isSubscribed = false
        val banner = launch<MainActivity>().findViewById<FrameLayout>(R.id.admob_banner)
        assertEquals(1, banner.childCount)
        assertEquals(app.getString(R.string.admob_banner_id), (banner.getChildAt(0) as AdView).adUnitId)
    }

    @Test
    fun tabsShowTheirPagesAgainWhenTheirViewsAreRebuilt() {
        val main = launch<MainActivity>()
        val fragments = main.supportFragmentManager
        val mix = fragments.fragments.filterIsInstance<MixFragment>().single()
        val meditate = fragments.fragments.filterIsInstance<MeditationViewFragment>().single()
        for (tab in listOf(mix, meditate)) {
            // Detach and attach destroy and recreate each tab's view; commitNow applies them at
            // once.
            fragments.beginTransaction().detach(tab).commitNow()
            fragments.beginTransaction().attach(tab).commitNow()
        }
        idle()
        // Child counts of 6 and 2 after the rebuild show both pagers got their pages again.
        assertEquals(6, mix.mVpMixSound.childCount)
        assertEquals(2, meditate.requireView().findViewById<ViewPager>(com.tallevex.meditations.R.id.vp_sounds).childCount)
    }
}
