/*
 * Gives the music tests a known starting point and lets them play the service's part: setup
 * prepares the sound data, fakes every media file and empties the player manager, while the other
 * helpers read the command a screen sent toward the service and send the local broadcasts the
 * service would send back.
 */
package com.tallevex.meditation.music

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tallevex.app
import com.tallevex.meditation.music.helper.SoundsDataSource
import com.tallevex.meditation.music.services.SoundPlayerManager
import com.tallevex.meditation.music.services.SoundPlayerService
import org.robolectric.shadows.ShadowMediaPlayer

/** The sound data made as the splash makes it, an empty player, and a media stand-in for each file. */
fun soundSetup(): SoundPlayerManager {
    // Every data source a shadow player opens reports a 2000 ms length and no preparation delay,
    // so players prepare without real files.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
    SoundsDataSource.createData(app)
    return SoundPlayerManager.getInstance(app).apply { stopAll() }
}

fun command(intent: Intent?) = intent!!.getStringExtra(SoundPlayerService.CMD_NAME)

fun sendLocal(action: String, extra: String, value: Any) {
    val intent = Intent(action).putExtra("RESULT_CODE", 1)
    // Any value that is not an Int is cast to Long and throws otherwise; play state goes out as
    // Int and time as Long.
    if (value is Int) intent.putExtra(extra, value) else intent.putExtra(extra, value as Long)
    LocalBroadcastManager.getInstance(app).sendBroadcast(intent)
}
