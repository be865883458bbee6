// Small working replacement for ExoPlayer's extension-mediasession 2.14, which no registry here
// serves: publishes the description of the player's current item as the session's queue.
package com.google.android.exoplayer2.ext.mediasession

import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.Player

abstract class TimelineQueueNavigator(private val mediaSession: MediaSessionCompat) : MediaSessionConnector.QueueNavigator {

    override fun onTimelineChanged(player: Player) {
        if (player.currentTimeline.isEmpty) return
        // Only the current item is queued, unlike the library's window of items.
        val windowIndex = player.currentWindowIndex
        mediaSession.setQueue(listOf(MediaSessionCompat.QueueItem(getMediaDescription(player, windowIndex), windowIndex.toLong())))
    }
}
