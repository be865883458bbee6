/*
 * Checks that the play screen mirrors the mix the manager is playing, turns its buttons into
 * service commands and follows the play-state and time broadcasts, closing itself when nothing
 * plays.
 */
package com.tallevex.meditation.music

import android.widget.ImageView
import android.widget.TextView
import com.tallevex.launch
import com.tallevex.idle
import com.tallevex.meditation.music.activity.PlayActivity
import com.tallevex.meditation.music.helper.SoundsDataSource
import com.tallevex.meditation.music.services.SoundPlayerService
import com.tallevex.nextService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayActivityTest {

    @Test
    fun showsThePlayingMixAndSendsItsCommands() {
        val manager = soundSetup()
        // With nothing playing, the screen finishes as soon as it opens.
        assertTrue(launch<PlayActivity>().isFinishing)

        manager.playMix(SoundsDataSource.getListMixItem()[2])
        val play = launch<PlayActivity>()
        assertEquals("Calm Shore", play.findViewById<TextView>(R.id.tv_mix_name).text.toString())
        assertEquals("00:00:00", play.findViewById<TextView>(R.id.tv_play_time).text.toString())
        val playPause = play.findViewById<ImageView>(R.id.iv_play_pause)
        assertEquals(R.drawable.vector_ic_pause, shadowOf(playPause.drawable).createdFromResId)

        // The click sends the pause request toward the service; the icon is checked only after the
        // state broadcast the service would send back.
        playPause.performClick()
        assertEquals(SoundPlayerService.CMD_PAUSE_ALL, command(nextService()))
        // State 2 is the one the manager takes after CMD_PAUSE_ALL in SoundPlayerTest, so the
        // button turns back to play.
        sendLocal(SoundPlayerService.ACTION_UPDATE_PLAY_STATE, SoundPlayerService.UPDATE_PLAY_STATE, 2)
        // 3,723,000 ms is 1 h, 2 min and 3 s, which is expected to show as 01:02:03.
        sendLocal(SoundPlayerService.ACTION_UPDATE_TIME, SoundPlayerService.UPDATE_TIME, 3_723_000L)
        idle()
        assertEquals(R.drawable.vector_ic_play, shadowOf(playPause.drawable).createdFromResId)
        assertEquals("01:02:03", play.findViewById<TextView>(R.id.tv_play_time).text.toString())

        play.findViewById<ImageView>(R.id.iv_close).performClick()
        assertEquals(SoundPlayerService.CMD_NOTIFICATION_CLOSE, command(nextService()))
        assertTrue(play.isFinishing)

        val other = launch<PlayActivity>()
        // State 0 is what the manager holds after the close command, and it makes a freshly opened
        // screen finish.
        sendLocal(SoundPlayerService.ACTION_UPDATE_PLAY_STATE, SoundPlayerService.UPDATE_PLAY_STATE, 0)
        idle()
        assertTrue(other.isFinishing)
    }
}
