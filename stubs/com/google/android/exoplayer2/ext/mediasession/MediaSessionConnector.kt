// Small working replacement for ExoPlayer's extension-mediasession 2.14, which no registry here
// serves: keeps a MediaSessionCompat's playback state and metadata in step with a Player.
package com.google.android.exoplayer2.ext.mediasession

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.google.android.exoplayer2.Player

class MediaSessionConnector(private val mediaSession: MediaSessionCompat) {

    interface QueueNavigator {
        fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat
        fun onTimelineChanged(player: Player)
    }

    private var player: Player? = null
    private var queueNavigator: QueueNavigator? = null

    private val playerListener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            if (events.contains(Player.EVENT_TIMELINE_CHANGED)) queueNavigator?.onTimelineChanged(player)
            invalidateMediaSessionPlaybackState()
            invalidateMediaSessionMetadata()
        }
    }

    /**
     * Unlike ExoPlayer's connector, setPlayer here never sets a callback on the session, so play,
     * pause or seek sent through the session do not reach the player.
     */
    fun setPlayer(player: Player?) {
        this.player?.removeListener(playerListener)
        this.player = player
        player?.addListener(playerListener)
        invalidateMediaSessionPlaybackState()
        invalidateMediaSessionMetadata()
    }

    fun setQueueNavigator(queueNavigator: QueueNavigator?) {
        this.queueNavigator = queueNavigator
        player?.let { queueNavigator?.onTimelineChanged(it) }
        invalidateMediaSessionMetadata()
    }

    fun invalidateMediaSessionMetadata() {
        val player = player ?: return
        val description = queueNavigator?.getMediaDescription(player, player.currentWindowIndex) ?: return
        mediaSession.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, description.title?.toString())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, description.description?.toString())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player.duration)
                .build()
        )
    }

    fun invalidateMediaSessionPlaybackState() {
        val player = player ?: return
        val state = when (player.playbackState) {
            Player.STATE_BUFFERING -> PlaybackStateCompat.STATE_BUFFERING
            Player.STATE_READY -> if (player.playWhenReady) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
            Player.STATE_ENDED -> PlaybackStateCompat.STATE_STOPPED
            else -> PlaybackStateCompat.STATE_NONE
        }
        // The actions are fixed here, whereas ExoPlayer derives them from what the player offers.
        mediaSession.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_SEEK_TO or PlaybackStateCompat.ACTION_STOP)
                .setState(state, player.currentPosition, if (player.isPlaying) 1f else 0f)
                .build()
        )
    }
}
