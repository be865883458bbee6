/*
 * Each start intent with ACTION_CMD names one command, which is applied to the shared
 * SoundPlayerManager. The state left afterwards decides the rest: state 0 stops the service, and
 * any other state keeps it in the foreground with a rebuilt notification and a restarted
 * one-second ticker. The notification's buttons send the same start intents, so every change
 * passes through onStartCommand. Each command ends with a local state broadcast. While the state
 * is 1, the ticker adds a second to the manager's play time and broadcasts the total.
 */
package com.tallevex.meditation.music.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevex.meditation.music.R;
import com.tallevex.meditation.music.activity.MainActivity;
import com.tallevex.meditation.music.helper.SaveDataHelper;
import com.tallevex.meditation.music.helper.SoundsDataSource;
import com.tallevex.meditation.music.model.MixItem;
import com.tallevex.meditation.music.receiver.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the commands of the screens and the notification on SoundPlayerManager, keeps the
 * notification in step and broadcasts the state and, every second while playing, the play time.
 */
public class SoundPlayerService extends Service {
    /**
     * Marks a start intent as a command; onStartCommand ignores any other action, and CMD_NAME
     * says which command it is.
     */
    public static final String ACTION_CMD = "com.tallevex.meditation.music.ACTION_CMD";
    public static final String CMD_NAME = "CMD_NAME";
    public static final String CMD_PLAY_MIX = "CMD_PLAY_MIX";
    public static final String CMD_TOGGLE_SOUND = "CMD_TOGGLE_SOUND";
    public static final String CMD_PAUSE_ALL = "CMD_PAUSE_ALL";
    public static final String CMD_RESUME_ALL = "CMD_RESUME_ALL";
    public static final String CMD_NOTIFICATION_CLOSE = "CMD_NOTIFICATION_CLOSE";
    /**
     * Extras read by CMD_PLAY_MIX and CMD_TOGGLE_SOUND; a missing extra reads as -1.
     */
    public static final String EXTRA_MIX_ID = "MIX_ID";
    public static final String EXTRA_SOUND_ID = "SOUND_ID";
    /**
     * The state action carries the int state under UPDATE_PLAY_STATE, and the time action carries
     * the total play time in ms under UPDATE_TIME; both also carry RESULT_CODE 1.
     */
    public static final String ACTION_UPDATE_PLAY_STATE = "com.tallevex.meditation.music.ACTION_UPDATE_PLAY_STATE";
    public static final String UPDATE_PLAY_STATE = "com.tallevex.meditation.music.UPDATE_PLAY_STATE";
    public static final String ACTION_UPDATE_TIME = "com.tallevex.meditation.music.ACTION_UPDATE_TIME";
    public static final String UPDATE_TIME = "com.tallevex.meditation.music.UPDATE_TIME";
    /**
     * Boolean extra put on the notification's content intent, so MainActivity can tell it was
     * opened from there.
     */
    public static final String ACTION_OPEN_FROM_NOTIFI = "com.tallevex.meditation.music.ACTION_OPEN_FROM_NOTIFI";
    /**
     * The same id goes to every startForeground call, so each rebuild replaces the one
     * notification.
     */
    public static final int NOTIFICATION_ID = 1001;

    /**
     * Main-looper handler, so the ticker and onStartCommand both run on the main thread and never
     * overlap.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Once posted, this loop reschedules itself every second, also while paused, until
     * removeCallbacks stops it. Play time grows only in state 1: for example, three ticks while
     * playing and two while paused add 3000 ms.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            SoundPlayerManager manager = SoundPlayerManager.getInstance(SoundPlayerService.this);
            if (manager.getPlayerState() == 1) {
                manager.addPlayTime(1000);
                Intent intent = new Intent(ACTION_UPDATE_TIME);
                intent.putExtra("RESULT_CODE", 1);
                intent.putExtra(UPDATE_TIME, manager.getPlayTime());
                LocalBroadcastManager.getInstance(SoundPlayerService.this).sendBroadcast(intent);
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with no intent, or an intent with another action, changes nothing and
        // broadcasts nothing.
        if (intent == null || !ACTION_CMD.equals(intent.getAction())) return START_NOT_STICKY;
        SoundPlayerManager manager = SoundPlayerManager.getInstance(this);
        String cmd = intent.getStringExtra(CMD_NAME);
        if (CMD_PLAY_MIX.equals(cmd)) {
            // An unknown or missing id makes findMix return null; nothing is played, but the
            // current state is still applied below.
            MixItem mixItem = findMix(intent.getIntExtra(EXTRA_MIX_ID, -1));
            if (mixItem != null) manager.playMix(mixItem);
        } else if (CMD_TOGGLE_SOUND.equals(cmd)) {
            manager.toggleSound(intent.getIntExtra(EXTRA_SOUND_ID, -1));
        } else if (CMD_PAUSE_ALL.equals(cmd)) {
            manager.pauseAll();
        } else if (CMD_RESUME_ALL.equals(cmd)) {
            manager.resumeAll();
        } else if (CMD_NOTIFICATION_CLOSE.equals(cmd)) {
            manager.stopAll();
        }

        int state = manager.getPlayerState();
        // Removing before posting keeps at most one ticker chain; otherwise each command would add
        // a chain, and play time would grow faster than a second per second.
        handler.removeCallbacks(ticker);
        if (state == 0) {
            // State 0: the notification is removed, the service stops itself, and the ticker stays
            // off.
            stopForeground(true);
            stopSelf();
        } else {
            // Any other state rebuilds the notification to match it. getMixItem must return a mix
            // here, since createNotification reads its cover and name.
            startForeground(NOTIFICATION_ID, createNotification(manager.getMixItem(), state));
            handler.postDelayed(ticker, 1000);
        }
        Intent update = new Intent(ACTION_UPDATE_PLAY_STATE);
        update.putExtra("RESULT_CODE", 1);
        update.putExtra(UPDATE_PLAY_STATE, state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(update);
        // The system does not recreate the service after killing it unless start intents are
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the loop so no posts run against the destroyed service.
        handler.removeCallbacks(ticker);
        super.onDestroy();
    }

    /**
     * Searches the built-in mixes first, then the saved custom mixes, and returns the first with a
     * matching id, or null.
     */
    private MixItem findMix(int mixId) {
        List<MixItem> mixItems = new ArrayList<>(SoundsDataSource.getListMixItem());
        mixItems.addAll(SaveDataHelper.getCustomMixList(this));
        for (MixItem mixItem : mixItems) {
            if (mixItem.getId() == mixId) return mixItem;
        }
        return null;
    }

    private Notification createNotification(MixItem mixItem, int state) {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_player);
        views.setImageViewResource(R.id.iv_notification_cover, mixItem.getMixSoundCover().getCoverResId());
        views.setTextViewText(R.id.tv_notification_name, mixItem.getName());
        // State 1 shows pause and wires the button to pause; any other state shows play and wires
        // it to resume.
        views.setImageViewResource(R.id.iv_notification_play_pause, state == 1 ? R.drawable.vector_ic_pause : R.drawable.vector_ic_play);
        views.setOnClickPendingIntent(R.id.iv_notification_play_pause, command(1, state == 1 ? CMD_PAUSE_ALL : CMD_RESUME_ALL));
        // Request codes 1 and 2 keep the two service PendingIntents apart. With equal codes they
        // would match as one, and FLAG_UPDATE_CURRENT would give both buttons the last command.
        views.setOnClickPendingIntent(R.id.iv_notification_close, command(2, CMD_NOTIFICATION_CLOSE));

        Intent open = new Intent(this, MainActivity.class);
        open.putExtra(ACTION_OPEN_FROM_NOTIFI, true);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationUtils(this).createNotification(views, contentIntent);
    }

    private PendingIntent command(int requestCode, String cmd) {
        // Targets this service with ACTION_CMD, so a tap comes back through onStartCommand like
        // any other command.
        Intent intent = new Intent(this, SoundPlayerService.class);
        intent.setAction(ACTION_CMD);
        intent.putExtra(CMD_NAME, cmd);
        return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
