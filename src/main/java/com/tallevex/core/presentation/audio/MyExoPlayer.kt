/*
 * Wraps one ExoPlayer for a single streamed audio item, links it to a media session and a playback
 * notification, and passes player and notification events to an ExoPlayerState listener.
 * loadFromInternet has to run first: it swaps in the new item, attaches a session connector and
 * queue navigator to the shared session, and rebuilds the notification manager. The notification's
 * play/pause and stop buttons are sent back into playPause and reset. Seeks are clamped to the
 * track, reaching the end rewinds to zero and reports onPlayerEnded, and release tears down
 * listener, notification, player and session in that order.
 */
package com.tallevex.core.presentation.audio

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadata
import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.tallevex.core.R

/**
 * Receives player callbacks only after loadFromInternet registers this object with addListener.
 */
class MyExoPlayer(context: Context) : Player.EventListener {

    /**
     * @simpleExoplayer => ExoPlayer Object
     * @exoplayerState => State Change Interface
     */


    var simpleExoplayer = SimpleExoPlayer.Builder(context).build()
    /**
     * Built once in init and shared by every loadFromInternet call, each of which attaches a new
     * MediaSessionConnector to it.
     */
    private val mediaSession: MediaSessionCompat
    private var playerNotificationManager : PlayerNotificationManager?=null
    /**
     * Every callback goes through ?. so events before setPlayerStateListener or after release are
     * dropped.
     */
    private var exoplayerState : ExoPlayerState? = null
    /**
     * The session and notification manager are given the application context rather than the
     * caller's context.
     */
    private val mContext : Context = context.applicationContext

    init {
        mediaSession = MediaSessionCompat(mContext, SLEEP_SOUNDS)
    }


    /**
     * Buffering with playWhenReady true counts as not playing, so playPause during buffering sets
     * playWhenReady true again instead of pausing.
     */
    val isPlaying: Boolean
        get() = simpleExoplayer.playbackState == Player.STATE_READY && simpleExoplayer.playWhenReady

    val duration: Long
        get() = simpleExoplayer.duration
    /**
     * For example, duration 60000 at position 15000 gives 45000 ms left.
     */
    val remainingDuration: Long
        get() {
        return simpleExoplayer.duration - simpleExoplayer.currentPosition
    }
    private fun getCurrentPosition(): Long {
        return simpleExoplayer.currentPosition
    }
    fun setPlayerStateListener(listener: ExoPlayerState) {
        this.exoplayerState = listener
    }

    fun loadFromInternet(url: String, title:String, description:String) {
        Log.e("loadFromInternet", url)
        val attrs = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MUSIC)
            .build()
        // Passing true lets the player handle audio focus itself.
        simpleExoplayer.setAudioAttributes(attrs, true)
        // Stopping and clearing first drops any earlier item before the new URL is set.
        simpleExoplayer.stop()
        simpleExoplayer.clearMediaItems()
        simpleExoplayer.addListener(this)
        val mediaItem = MediaItem.fromUri(url)
        simpleExoplayer.setMediaItem(mediaItem)
        simpleExoplayer.prepare()
        simpleExoplayer.repeatMode = Player.REPEAT_MODE_OFF
        // The item is prepared but stays paused until playPause is called.
        simpleExoplayer.playWhenReady = false
        // Keeps the CPU and Wi-Fi awake while the stream plays.
        simpleExoplayer.setWakeMode(C.WAKE_MODE_NETWORK)

        // Captures this call's title and description; gives no content intent and no large icon.
        val descriptionAdapter: PlayerNotificationManager.MediaDescriptionAdapter = object :
            PlayerNotificationManager.MediaDescriptionAdapter {
            override fun getCurrentContentTitle(player: Player): String {
                return title
            }

            override fun createCurrentContentIntent(player: Player): PendingIntent? {
               return null
            }

            override fun getCurrentContentText(player: Player): String? {
                return description
            }

            override fun getCurrentLargeIcon(
                player: Player,
                callback: PlayerNotificationManager.BitmapCallback
            ): Bitmap? {
                return null
            }
        }

        // Returns the same title and description for every window index, with the description also
        // stored as the artist extra.
        val queueNavigator: TimelineQueueNavigator = object : TimelineQueueNavigator(mediaSession) {
            override fun getMediaDescription(
                player: Player,
                windowIndex: Int
            ): MediaDescriptionCompat {
                val extras = Bundle()
                extras.putString(MediaMetadata.METADATA_KEY_TITLE, title)
                extras.putString(MediaMetadata.METADATA_KEY_ARTIST, description)
                return MediaDescriptionCompat.Builder()
                    .setTitle(title)
                    .setDescription(description)
                    .setExtras(extras)
                    .build()
            }
        }
        val mediaSessionConnector = MediaSessionConnector(mediaSession)
        mediaSessionConnector.invalidateMediaSessionMetadata()
        mediaSessionConnector.setPlayer(simpleExoplayer)
        mediaSession.isActive = true
        mediaSessionConnector.setQueueNavigator(queueNavigator)

        //modify notification channel
        playerNotificationManager?.setPlayer(null)
        // The previous manager was detached from the player just before this, so only the new one
        // posts updates; it uses channel "meditations_channel", named from app_name, with
        // notification id 1234.
        playerNotificationManager =
            PlayerNotificationManager.createWithNotificationChannel(mContext,
                "meditations_channel",
                R.string.app_name,
                0,
                1234,
                descriptionAdapter,
                object : PlayerNotificationManager.NotificationListener {
                    override fun onNotificationPosted(
                        notificationId: Int,
                        notification: Notification,
                        ongoing: Boolean
                    ) {
                        Log.e("onNotificationPosted", notificationId.toString())
                        // Posts with ongoing false are logged but not passed on to
                        // onNotificationStarted.
                        if (ongoing) exoplayerState?.onNotificationStarted(notificationId, notification)
                    }

                    override fun onNotificationCancelled(
                        notificationId: Int,
                        dismissedByUser: Boolean
                    ) {
                        Log.e("onNotificationCancelled", notificationId.toString())
                        exoplayerState?.onNotificationCancelled()
                    }
                })
        playerNotificationManager?.setUseStopAction(true)
        playerNotificationManager?.setUseNextActionInCompactView(false)
        playerNotificationManager?.setPlayer(simpleExoplayer)
        playerNotificationManager?.setMediaSessionToken(mediaSession.sessionToken)
        // Play and pause buttons both toggle through playPause whatever value is requested, and
        // stop calls reset, so the item stays loaded; returning true marks each dispatch as
        // handled.
        playerNotificationManager?.setControlDispatcher(object : DefaultControlDispatcher() {
            override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
                playPause()
                return true
            }

            override fun dispatchStop(player: Player, reset: Boolean): Boolean {
                reset()
                return true
            }
        })
    }

    //player controls
    fun playPause() {
        if (isPlaying) {
            simpleExoplayer.playWhenReady = false
        } else {
            simpleExoplayer.playWhenReady = true
        }
    }

    /**
     * Unlike stop, this keeps the item prepared and tells the listener playback ended.
     */
    fun reset() {
        simpleExoplayer.playWhenReady = false
        simpleExoplayer.seekTo(0)
        exoplayerState?.onPlayerEnded()
    }
    /**
     * Rewinds and stops the player without calling the listener.
     */
    fun stop(){
        simpleExoplayer.playWhenReady = false
        simpleExoplayer.seekTo(0)
        simpleExoplayer.stop()
    }

    fun fastForward() {
        // 15000 ms is 15 seconds; at 50000 of 60000 the target 65000 goes to the clamping branch
        // of seekTo.
        seekTo(getCurrentPosition() + 15000)
    }

    fun fastRewind() {
        seekTo(getCurrentPosition() - 15000)
    }

    /**
     * A target of -5000 seeks to 0; a target past the duration seeks to the end and reports
     * onPlayerEnded; any other value seeks as given.
     */
    fun seekTo(position:Long) {
        if (position<0L){
            simpleExoplayer.seekTo(0L)
        }else{
            if (position > simpleExoplayer.duration){
                simpleExoplayer.seekTo(simpleExoplayer.duration)
                exoplayerState?.onPlayerEnded()
            }else{
                if (position==simpleExoplayer.duration){
                    simpleExoplayer.seekTo(simpleExoplayer.duration)
                }else{
                    simpleExoplayer.seekTo(position)
                }
            }
        }
    }

    /**
     * Runs when either the state or playWhenReady changes, so onPlayerReady can fire again on each
     * pause or resume while ready; on ENDED, reset rewinds to zero and pauses.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Log.e("onPlayerStateChanged", playbackState.toString())
        when (playbackState) {
            Player.STATE_IDLE -> {
            }
            Player.STATE_BUFFERING -> {
            }
            Player.STATE_READY -> {
                exoplayerState?.onPlayerReady()
            }
            Player.STATE_ENDED -> reset()
        }
    }

    //destroy
    fun release() {
        // The listener is cleared first, so the cancellation that follows from detaching the
        // notification does not reach it.
        exoplayerState = null
        playerNotificationManager?.setPlayer(null)
        simpleExoplayer.release()
        mediaSession.isActive = false
        mediaSession.release()
    }

    companion object {
        /**
         * Tag used when creating the media session.
         */
        private const val SLEEP_SOUNDS = "SleepSounds"
    }

}
