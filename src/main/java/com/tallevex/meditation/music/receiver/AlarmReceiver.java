/*
 * Builds the reminder notification from a RemoteViews layout with a tap action that opens
 * SplashActivity, then posts it through NotificationUtils.
 */
package com.tallevex.meditation.music.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.tallevex.meditation.music.R;
import com.tallevex.meditation.music.activity.SplashActivity;

/**
 * Posts the bedtime reminder when the daily alarm that BedReminderActivity sets goes off.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * A fixed id, so each day's reminder replaces one still showing instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1002;

    @Override
    public void onReceive(Context context, Intent intent) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_reminder);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on every alarm.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationUtils notificationUtils = new NotificationUtils(context);
        notificationUtils.getNotificationManager().notify(NOTIFICATION_ID, notificationUtils.createNotification(views, open));
    }
}
