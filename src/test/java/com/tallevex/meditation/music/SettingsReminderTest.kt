/*
 * Covers the settings tab and the bedtime reminder. The reminder label follows the saved alarm
 * preferences when the screen resumes, and the feedback and reminder rows start a mail intent and
 * the reminder screen. The reminder switch writes the preferences and schedules or cancels a daily
 * alarm, and that alarm's receiver posts a high-importance notification.
 */
package com.tallevex.meditation.music

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tallevex.app
import com.tallevex.idle
import com.tallevex.launch
import com.tallevex.meditation.music.activity.BedReminderActivity
import com.tallevex.meditation.music.activity.MainActivity
import com.tallevex.meditation.music.helper.Constant
import com.tallevex.meditation.music.receiver.AlarmReceiver
import com.tallevex.meditation.music.utils.SharedPrefsUtils
import com.tallevex.nextStarted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsReminderTest {

    @Test
    fun settingsShowTheReminderAndSendFeedback() {
        soundSetup()
        // Built through a controller rather than launch, so the test can pause and resume it after
        // changing the preferences.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Setting selectedItemId goes through the view's item-selected listener, as a tap would.
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_setting
        idle()
        val label = main.findViewById<TextView>(R.id.tv_bed_reminder_time)
        assertEquals(app.getString(R.string.bedtime_reminder_off), label.text.toString())

        SharedPrefsUtils.setBooleanPreference(app, Constant.KEY_ALARM_STATE, true)
        SharedPrefsUtils.setStringPreference(app, Constant.KEY_ALARM_TIME, "22:30")
        // The label is expected to refresh on resume, so the preferences written above reach it
        // through this pause and resume.
        controller.pause().resume()
        assertEquals("22:30", label.text.toString())

        main.findViewById<View>(R.id.ll_feedback).performClick()
        val mail = main.nextStarted()!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(Uri.parse("mailto:" + app.getString(R.string.email_feedback)), mail.data)
        main.findViewById<View>(R.id.ll_bed_reminder).performClick()
        assertEquals(BedReminderActivity::class.java.name, main.nextStarted()!!.component!!.className)
    }

    @Test
    fun reminderSetsAndCancelsTheDailyAlarmWhoseReceiverPosts() {
        val reminder = launch<BedReminderActivity>()
        // With no saved time the reminder shows 21:00, and turning the switch on saves that same
        // time.
        assertEquals("21:00", reminder.findViewById<TextView>(R.id.tv_reminder_time).text.toString())
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

        reminder.findViewById<SwitchCompat>(R.id.sw_reminder).performClick()
        assertTrue(SharedPrefsUtils.getBooleanPreference(app, Constant.KEY_ALARM_STATE, false))
        assertEquals("21:00", SharedPrefsUtils.getStringPreference(app, Constant.KEY_ALARM_TIME))
        // The trigger must be at hour 21 and still in the future, so when 21:00 has already passed
        // today the alarm is expected to fall on tomorrow.
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.intervalMs)
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY))
        assertTrue(alarm.triggerAtMs > System.currentTimeMillis())
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)

        // A second click turns the switch off, which must cancel the alarm and leave none
        // scheduled.
        reminder.findViewById<SwitchCompat>(R.id.sw_reminder).performClick()
        assertNull(alarms.peekNextScheduledAlarm())

        // The receiver is called directly with an empty intent, so it needs no extras to post the
        // notification.
        AlarmReceiver().onReceive(app, Intent())
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val posted = shadowOf(notifications).getNotification(AlarmReceiver.NOTIFICATION_ID)
        // The channel is looked up from the posted notification, so this also fails if the
        // receiver posted without creating that channel first.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel(posted.channelId).importance)
    }
}
