/*
 * Drives the sound player service by hand. Screens queue start requests, and the test hands each
 * one to a service it built itself. Through play, pause and close, the test checks the player
 * manager, the foreground notification and the one-second time broadcasts. On the sound tab it
 * checks how toggled sounds build, save and empty the custom mix.
 */
package com.tallevex.meditation.music

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tallevex.app
import com.tallevex.idle
import com.tallevex.launch
import com.tallevex.meditation.music.activity.MainActivity
import com.tallevex.meditation.music.activity.PlayActivity
import com.tallevex.meditation.music.fragments.MixListFragment
import com.tallevex.meditation.music.fragments.mix.MixFragment
import com.tallevex.meditation.music.helper.SaveDataHelper
import com.tallevex.meditation.music.helper.SoundsDataSource
import com.tallevex.meditation.music.services.SoundPlayerService
import com.tallevex.nextService
import com.tallevex.nextStarted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SoundPlayerTest {

    /**
     * Created once per test instance without being started; deliver feeds it each intent the
     * screens would have started it with.
     */
    private val service = Robolectric.buildService(SoundPlayerService::class.java).create()

    private fun deliver(intent: Intent?) {
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, as if the system
        // had started the service with this intent.
        service.withIntent(intent).startCommand(0, 1)
        idle()
    }

    @Test
    fun aTappedMixPlaysWithItsNotificationAndTime() {
        val manager = soundSetup()
        val main = launch<MainActivity>()
        // The mix tab holds one list fragment per category; in category 0, row 1 rather than row 0
        // is expected to play mix 0 of the data source.
        val rows = main.supportFragmentManager.fragments.filterIsInstance<MixFragment>().single().childFragmentManager.fragments.filterIsInstance<MixListFragment>()
            .first { it.requireArguments().getInt("category_id") == 0 }.requireView().findViewById<RecyclerView>(R.id.rcv_mix)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(PlayActivity::class.java.name, main.nextStarted()!!.component!!.className)

        val times = mutableListOf<Long>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                times += intent.getLongExtra(SoundPlayerService.UPDATE_TIME, 0)
            }
        }, IntentFilter(SoundPlayerService.ACTION_UPDATE_TIME))
        // The start request queued by the click is handed to the service; after that the manager
        // plays the mix's two sounds in state 1.
        deliver(nextService())
        assertEquals(1, manager.playerState)
        assertEquals(SoundsDataSource.getListMixItem()[0], manager.mixItem)
        assertEquals(2, manager.sizePlayer)
        val shadowService = shadowOf(service.get())
        assertEquals(SoundPlayerService.NOTIFICATION_ID, shadowService.lastForegroundNotificationId)
        val open = shadowOf(shadowService.lastForegroundNotification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertTrue(open.getBooleanExtra(SoundPlayerService.ACTION_OPEN_FROM_NOTIFI, false))

        // Each second of clock brings one time broadcast carrying the total played so far, so
        // three seconds give 1000, 2000 and 3000.
        idle(3000)
        assertEquals(listOf(1000L, 2000L, 3000L), times)
        deliver(Intent(SoundPlayerService.ACTION_CMD).putExtra(SoundPlayerService.CMD_NAME, SoundPlayerService.CMD_PAUSE_ALL))
        assertEquals(2, manager.playerState)
        // While paused the time stays at 3000 ms although two more seconds pass, so counting stops
        // with the pause.
        idle(2000)
        assertEquals(3000L, manager.playTime)

        // Close stops the players and the service together, clearing the mix and leaving the
        // foreground.
        deliver(Intent(SoundPlayerService.ACTION_CMD).putExtra(SoundPlayerService.CMD_NAME, SoundPlayerService.CMD_NOTIFICATION_CLOSE))
        assertEquals(0, manager.playerState)
        assertEquals(0, manager.sizePlayer)
        assertNull(manager.mixItem)
        assertTrue(shadowService.isStoppedBySelf)
        assertTrue(shadowService.isForegroundStopped)
    }

    @Test
    fun soundTabTogglesSoundsAndSavesTheCustomMix() {
        val manager = soundSetup()
        val main = launch<MainActivity>()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_sound
        idle()
        // rootView reaches the whole window, which also holds the save button outside the grid.
        val sound = main.findViewById<View>(R.id.rcv_sound).rootView
        val save = sound.findViewById<Button>(R.id.btn_save_mix)
        // Saving before any sound is chosen shows a warning toast.
        save.performClick()
        assertEquals(app.getString(R.string.choose_sounds_first), ShadowToast.getTextOfLatestToast())

        val grid = main.findViewById<RecyclerView>(R.id.rcv_sound)
        // Each tap queues a service request that is delivered at once, so the manager can be
        // checked after every tap.
        fun tap(position: Int) {
            grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            deliver(nextService())
        }
        tap(0)
        assertEquals(listOf(1), manager.mixItem!!.soundIds)
        assertEquals(1, manager.playerState)
        val name = grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_sound_name)
        assertEquals(R.drawable.shape_mix_sound_type_tv_selected_bg, shadowOf(name.background).createdFromResId)
        // Position 0 is sound 1 and position 1 is sound 2; tapping a sound that is already in the
        // mix removes it, which leaves sound 2 alone on one player.
        tap(1)
        tap(0)
        assertEquals(listOf(2), manager.mixItem!!.soundIds)
        assertEquals(1, manager.sizePlayer)

        save.performClick()
        assertEquals(app.getString(R.string.mix_saved), ShadowToast.getTextOfLatestToast())
        // The saved mix keeps only sound 2, and category 1 is expected among the mix categories
        // after the save.
        assertEquals(listOf(listOf(2)), SaveDataHelper.getCustomMixList(app).map { it.soundIds })
        assertTrue(SoundsDataSource.getListMixCategoryItem(app).any { it.id == 1 })

        // Removing the last sound leaves nothing to play, so the state drops to 0.
        tap(1)
        assertEquals(0, manager.playerState)
    }
}
