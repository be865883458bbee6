/*
 * Reads the saved reminder time from preferences, or a default, and turns it into the next
 * matching moment in calendar. The switch and the time picker both go through save, which stores
 * the state and the shown time and then sets or cancels one daily repeating alarm that fires
 * AlarmReceiver. calendar is the shared state, so setTime has to run before save for the alarm to
 * start at the chosen time.
 */
package com.tallevex.meditation.music.activity

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.tallevex.core.data.preferences.PrefsConstants
import com.tallevex.meditation.music.R
import com.tallevex.meditation.music.helper.Constant
import com.tallevex.meditation.music.receiver.AlarmReceiver
import com.tallevex.meditation.music.receiver.TimeUtils
import com.tallevex.meditation.music.utils.DisplayUtil
import com.tallevex.meditation.music.utils.SharedPrefsUtils
import java.util.Calendar

/**
 * Turns the daily bedtime reminder on or off and sets its time; each change is saved and the
 * alarm set or cancelled at once.
 */
class BedReminderActivity : AppCompatActivity() {

    /**
     * Holds the next alarm moment; setTime rewrites it and save reads it.
     */
    private val calendar: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bed_reminder)
        DisplayUtil.hideActionBar(this)

        val savedTime = SharedPrefsUtils.getStringPreference(this, Constant.KEY_ALARM_TIME)
            ?: PrefsConstants.DEFAULT_DAILY_NOTIFICATION
        // Splits the text on ':' into two ints, so "22:30" gives hour 22 and minute 30; a part
        // that is not a number throws NumberFormatException.
        val (hour, minute) = savedTime.split(":").map { it.toInt() }
        setTime(hour, minute)

        val swReminder = findViewById<SwitchCompat>(R.id.sw_reminder)
        // The reminder is off when nothing has been saved.
        swReminder.isChecked = SharedPrefsUtils.getBooleanPreference(this, Constant.KEY_ALARM_STATE, false)
        swReminder.setOnCheckedChangeListener { _, isChecked -> save(isChecked) }
        findViewById<TextView>(R.id.tv_reminder_time).setOnClickListener {
            // The picker opens on the current alarm time, in 24-hour mode since the last argument
            // is true.
            TimePickerDialog(this, { _, hourOfDay, minuteOfHour ->
                setTime(hourOfDay, minuteOfHour)
                // Saving with the switch's current state stores the new time either way and
                // reschedules the alarm only when the switch is on.
                save(swReminder.isChecked)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    private fun setTime(hour: Int, minute: Int) {
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // The first alarm is the next time this hour comes.
        if (calendar.timeInMillis <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_YEAR, 1)
        findViewById<TextView>(R.id.tv_reminder_time).text = TimeUtils.getHoursFormat(calendar.timeInMillis)
    }

    private fun save(enabled: Boolean) {
        SharedPrefsUtils.setBooleanPreference(this, Constant.KEY_ALARM_STATE, enabled)
        // The formatted text is what onCreate later splits on ':', so this format must stay
        // readable as hour:minute.
        SharedPrefsUtils.setStringPreference(this, Constant.KEY_ALARM_TIME, TimeUtils.getHoursFormat(calendar.timeInMillis))
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        // The same request code and intent are used each time, so this PendingIntent matches the
        // earlier one and cancel can find it.
        val alarmIntent = PendingIntent.getBroadcast(this, 0, Intent(this, AlarmReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        if (enabled) {
            // Fires first at the calendar moment and then every INTERVAL_DAY after it.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, alarmIntent)
        } else {
            alarmManager.cancel(alarmIntent)
        }
    }
}
