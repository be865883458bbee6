/*
 * Runs audio playback inside an Android service that wraps a MyExoPlayer, takes commands as start
 * intents or as broadcasts, and reports back through LocalBroadcastManager intents. onCreate
 * builds the player, makes this service its state listener and registers the action receiver, and
 * onDestroy undoes all of these and cancels the timer. Each command goes to a process*Request
 * method, which drives the player and then broadcasts the play state or the times. A
 * CountDownTimer broadcasts the times once a second. The player's notification callbacks move the
 * service into and out of the foreground.
 */
package com.tallevex.core.presentation.audio

import android.app.Notification
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class ExoPlayerService : Service(), ExoPlayerState {

    companion object {
        // actions
        const val ACTION_START = "com.music.action.START"
        const val ACTION_PLAY_PAUSE = "com.music.action.PLAY_PAUSE"
        const val ACTION_RESET = "com.music.action.RESET"
        const val ACTION_STOP = "com.music.action.STOP"
        const val ACTION_FAST_FORWARD = "com.music.action.FAST_FORWARD"
        const val ACTION_FAST_REWIND = "com.music.action.FAST_REWIND"

        //        UPDATE
        const val ACTION_UPDATE_PLAY_STATE =
            "com.music.action.ACTION_UPDATE_PLAY_STATE"
        /**
         * ACTION_UPDATE_* are the outgoing broadcast actions, and UPDATE_* are their extra keys:
         * UPDATE_TIME and UPDATE_TOTAL_TIME hold Long? values and UPDATE_PLAY_STATE holds a
         * Boolean?.
         */
        const val ACTION_UPDATE_PLAY_TIME = "com.music.action.ACTION_UPDATE_PLAY_TIME"
        const val UPDATE_TIME = "com.music.UPDATE_TIME"
        const val UPDATE_TOTAL_TIME = "com.music.UPDATE_TOTAL_TIME"
        const val UPDATE_PLAY_STATE = "com.music.UPDATE_PLAY_STATE"
        const val TAG = "SoundService"
    }

    /**
     * Created in onCreate and released in onDestroy, so every call goes through ?. and does
     * nothing while it is null.
     */
    var myMediaPlayer: MyExoPlayer? = null

    private val iBinder: IBinder = LocalBinder()
    /**
     * Holds at most one countdown, because startTimer cancels the old one before it replaces it.
     */
    var timer: CountDownTimer? = null

    /**
     * Lets a client in the same process bind and get the service instance, so it can call the
     * public process* methods directly.
     */
    inner class LocalBinder : Binder() {
        val service: ExoPlayerService
            get() = this@ExoPlayerService
    }

    override fun onBind(intent: Intent): IBinder? {
        return iBinder
    }

    override fun onCreate() {
        super.onCreate()
        myMediaPlayer = MyExoPlayer(this)
        myMediaPlayer?.setPlayerStateListener(this)
        registerPlayerActionBroadcasts()
    }

    /**
     * Each action is checked on its own. STOP removes the notification and stops the service only
     * if startId is the latest start request, and START_NOT_STICKY keeps the system from
     * recreating the service after it is killed.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val incomingAction = intent.action
        Log.e("onStartCommand", incomingAction!!)

        if (incomingAction == ACTION_START) processStartRequest(intent)

        if (incomingAction == ACTION_PLAY_PAUSE) processPlayPauseRequest()

        if (incomingAction == ACTION_STOP) {
            stopForeground(/* removeNotification = */ true)
            stopSelfResult(startId)
        }

        if (incomingAction == ACTION_RESET) processResetRequest()

        return Service.START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        stopSelf()
    }

    /**
     * The receiver is unregistered before the player is released, so a late broadcast cannot reach
     * a released player.
     */
    override fun onDestroy() {
        Log.e(TAG, "onDestroy")
        unregisterPlayerActionBroadcasts()
        myMediaPlayer?.release()
        timer?.cancel()
        super.onDestroy()
    }

    // Broadcasts the remaining and total play time every second
    private fun startTimer(duration: Long?) {
        if (timer != null) timer!!.cancel()
        // The duration is in milliseconds with a tick every 1000 ms, so 30000 gives about 30
        // ticks. Each tick reads the time from the player itself rather than from
        // millisUntilFinished, so a seek shows up on the next tick.
        timer = object : CountDownTimer(duration!!, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                broadcastPlayTime(
                    myMediaPlayer?.remainingDuration, myMediaPlayer?.duration
                )
            }

            override fun onFinish() {
            }
        }
        timer!!.start()
    }

    fun processStartRequest(intent: Intent) {
        // Reads the extras "mediaUri", "title" and "description", which the sender of ACTION_START
        // must supply.
        val mediaSourceUrl = intent.getStringExtra("mediaUri")
        val title = intent.getStringExtra("title")
        val description = intent.getStringExtra("description")
        if (mediaSourceUrl != null) {
            Log.e("mediaUri", mediaSourceUrl)
        }
        myMediaPlayer?.loadFromInternet(
            mediaSourceUrl!!,
            title!!,
            description!!,
        )
        broadcastPlayTime(
            myMediaPlayer?.remainingDuration, myMediaPlayer?.duration
        )
    }

    fun processPlayPauseRequest() {
        myMediaPlayer?.playPause()
        // Restarting with the remaining duration keeps the countdown length in line with what is
        // left to play.
        startTimer(myMediaPlayer?.remainingDuration)
        broadcastIsPlaying()
    }

    fun processResetRequest() {
        myMediaPlayer?.reset()
        // Cancelling the timer stops the time broadcasts once the player is reset.
        timer?.cancel()
        broadcastIsPlaying()
    }

    /**
     * Only the broadcast path reaches this method. It stops the player but leaves the service
     * running, unlike the STOP start intent.
     */
    fun processStopRequest() {
        myMediaPlayer?.stop()
        broadcastIsPlaying()
    }

    /**
     * The seek methods send no broadcast of their own, so the new position is reported on the next
     * timer tick.
     */
    fun processFastForwardRequest() {
        myMediaPlayer?.fastForward()
    }

    fun processFastRewindRequest() {
        myMediaPlayer?.fastRewind()
    }

    private fun broadcastIsPlaying() {
        val intent = Intent(ACTION_UPDATE_PLAY_STATE)
        intent.putExtra(UPDATE_PLAY_STATE, myMediaPlayer?.isPlaying)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    fun broadcastPlayTime(playTime: Long?, totalTime: Long?) {
        val intent = Intent(ACTION_UPDATE_PLAY_TIME)
        intent.putExtra(UPDATE_TIME, playTime)
        intent.putExtra(UPDATE_TOTAL_TIME, totalTime)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun registerPlayerActionBroadcasts() {
        val filter = IntentFilter()
        filter.addAction(ACTION_START)
        filter.addAction(ACTION_PLAY_PAUSE)
        filter.addAction(ACTION_RESET)
        filter.addAction(ACTION_STOP)
        filter.addAction(ACTION_FAST_FORWARD)
        filter.addAction(ACTION_FAST_REWIND)

        // From API 33 on, a context receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits this one to broadcasts from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(playerActionBroadcasts, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(playerActionBroadcasts, filter)
        }
    }

    private fun unregisterPlayerActionBroadcasts() {
        unregisterReceiver(playerActionBroadcasts)
    }

    /**
     * Handles all six command actions, including the two seek actions.
     */
    private val playerActionBroadcasts: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            Log.e("playerActionBroadcasts", action!!)
            if (action == ACTION_START) processStartRequest(intent)
            if (action == ACTION_PLAY_PAUSE) processPlayPauseRequest()
            if (action == ACTION_FAST_FORWARD) processFastForwardRequest()
            if (action == ACTION_FAST_REWIND) processFastRewindRequest()
            if (action == ACTION_RESET) processResetRequest()
            if (action == ACTION_STOP) processStopRequest()
        }
    }

    override fun onPlayerReady() {
        // Play may come before the media is prepared, when the length is still unknown.
        if (myMediaPlayer?.isPlaying == true) startTimer(myMediaPlayer?.remainingDuration)
        broadcastPlayTime(
            myMediaPlayer?.remainingDuration, myMediaPlayer?.duration
        )
    }

    override fun onPlayerStateChanged() {
        TODO("Not yet implemented")
    }

    /**
     * Both times are sent as the full duration so that listeners show playback as complete.
     */
    override fun onPlayerEnded() {
        broadcastPlayTime(
            myMediaPlayer?.duration, myMediaPlayer?.duration
        )
        broadcastIsPlaying()
    }

    /**
     * Promotes the service to the foreground using the notification the player supplies.
     */
    override fun onNotificationStarted(notificationId: Int, notification: Notification) {
        startForeground(notificationId, notification)
    }

    override fun onNotificationCancelled() {
        stopForeground(true)
    }
}
