/*
 * Builds notifications for the app from a wrapped Context. On Android O and later, the constructor
 * registers two lock-screen-visible channels, one low importance and one high importance with the
 * id "high". createNotification builds on the "high" channel, or with the channel-less builder on
 * older versions. The NotificationManager is looked up lazily and cached in a field shared by both
 * paths.
 */
package com.tallevex.meditation.music.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.widget.RemoteViews;

import com.tallevex.meditation.music.R;

public class NotificationUtils extends ContextWrapper {

    private NotificationManager notificationManager;

    public NotificationUtils(Context context) {
        super(context);

        // Channels exist only from API 26. Before that nothing is registered, and the builder's
        // priority and defaults control how the notification alerts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "",
                    context.getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getNotificationManager().createNotificationChannel(channel);

            // createNotification refers to this channel by the literal "high", so the two ids must
            // stay identical.
            NotificationChannel highChannel = new NotificationChannel(
                    "high",
                    context.getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH
            );
            highChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getNotificationManager().createNotificationChannel(highChannel);
        }
    }

    public Notification createNotification(RemoteViews views, PendingIntent intent) {

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(getApplicationContext(), "high");
        } else {
            // Set notification information:
            builder = new Notification.Builder(getApplicationContext());
        }
        // setContent swaps the standard layout for the caller's RemoteViews. AutoCancel removes
        // the notification when a tap fires the content intent. OR-ing the two DEFAULT_ flags
        // applies both the system sound and vibration. PRIORITY_MAX only has an effect before O,
        // where channel importance does not exist.
        builder.setSmallIcon(R.drawable.notification_icon).
                setContentIntent(intent).
                setContent(views).
                setPriority(Notification.PRIORITY_MAX).
                setOngoing(false).
                setAutoCancel(true).
                setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        return builder.build();
    }

    /**
     * Get the notification manager.
     * <p>
     * Utility method as this helper works with it a lot.
     *
     * @return The system service NotificationManager
     */
    public NotificationManager getNotificationManager() {
        // The first call resolves the service and later calls reuse it. On O and later, the
        // constructor makes that first call.
        if (notificationManager == null) {
            notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
