/*
 * Draws the screen from the mix, play time and state held by the shared SoundPlayerManager. Every
 * command is sent to SoundPlayerService as a startService intent instead of calling the manager
 * directly. Updates come back through two local broadcasts: the play-state one redraws the button
 * or finishes on state 0, and the time one refreshes the elapsed time. Receivers are registered in
 * onCreate after the mix check and removed in onDestroy.
 */
package com.tallevex.meditation.music.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tallevex.meditation.music.R
import com.tallevex.meditation.music.services.SoundPlayerManager
import com.tallevex.meditation.music.services.SoundPlayerService
import com.tallevex.meditation.music.utils.DisplayUtil
import com.tallevex.meditation.music.utils.TimeUtils

/**
 * The playing mix in full: big cover, name, play time, play/pause and close. It finishes when
 * nothing plays.
 */
class PlayActivity : AppCompatActivity() {

    /**
     * A getter, so each read calls getInstance again and gets the same singleton.
     */
    private val manager get() = SoundPlayerManager.getInstance(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play)
        DisplayUtil.hideActionBar(this)
        // With no mix loaded there is nothing to show, so the screen closes before any view or
        // receiver is set up.
        val mixItem = manager.mixItem
        if (mixItem == null) {
            finish()
            return
        }
        findViewById<ImageView>(R.id.iv_big_cover).setImageResource(mixItem.mixSoundCover.bigCoverResId)
        findViewById<TextView>(R.id.tv_mix_name).text = mixItem.name
        findViewById<TextView>(R.id.tv_play_time).text = TimeUtils.convertMillisecondsToString(manager.playTime)
        showState(manager.playerState)

        findViewById<ImageView>(R.id.iv_play_pause).setOnClickListener {
            // State 1 means playing, so the button pauses; for any other state it asks to resume.
            sendCommand(if (manager.playerState == 1) SoundPlayerService.CMD_PAUSE_ALL else SoundPlayerService.CMD_RESUME_ALL)
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // The close command goes to the service and the screen finishes at once without
            // waiting for a reply.
            sendCommand(SoundPlayerService.CMD_NOTIFICATION_CLOSE)
            finish()
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(playStateReceiver, IntentFilter(SoundPlayerService.ACTION_UPDATE_PLAY_STATE))
        LocalBroadcastManager.getInstance(this).registerReceiver(playTimeReceiver, IntentFilter(SoundPlayerService.ACTION_UPDATE_TIME))
    }

    private fun sendCommand(cmd: String) {
        // Commands travel as ACTION_CMD intents that carry the command name in CMD_NAME.
        startService(Intent(this, SoundPlayerService::class.java)
            .setAction(SoundPlayerService.ACTION_CMD)
            .putExtra(SoundPlayerService.CMD_NAME, cmd))
    }

    private fun showState(state: Int) {
        // Shows the pause icon while playing and the play icon otherwise.
        findViewById<ImageView>(R.id.iv_play_pause).setImageResource(if (state == 1) R.drawable.vector_ic_pause else R.drawable.vector_ic_play)
    }

    private val playStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra reads as 0, which closes the screen the same way a stop does.
            val state = intent.getIntExtra(SoundPlayerService.UPDATE_PLAY_STATE, 0)
            if (state == 0) finish() else showState(state)
        }
    }

    private val playTimeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The time arrives in milliseconds; a missing extra shows as 0.
            findViewById<TextView>(R.id.tv_play_time).text =
                TimeUtils.convertMillisecondsToString(intent.getLongExtra(SoundPlayerService.UPDATE_TIME, 0))
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playStateReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playTimeReceiver)
        super.onDestroy()
    }
}
