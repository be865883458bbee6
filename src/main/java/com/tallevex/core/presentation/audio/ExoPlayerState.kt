/*
 * Listener contract given to MyExoPlayer: player readiness, state change, end of playback, and
 * notification post and removal.
 */
package com.tallevex.core.presentation.audio

import android.app.Notification

interface ExoPlayerState {
    fun onPlayerReady()
    fun onPlayerStateChanged()
    fun onPlayerEnded()
    fun onNotificationStarted(
        notificationId: Int,
        notification: Notification,
    )
    fun onNotificationCancelled()
}
