/*
 * Tests the meditation side. On the meditate tab, the tag strip and the pager must keep the same
 * index selected. List rows open the player, while premium rows open the trial screen until the
 * subscribed flag is set. The ExoPlayer service plays a starter item's audio, seeks in steps,
 * broadcasts play state and leaves the foreground when its notification is dismissed. Loading a
 * second time must leave a single notification receiver registered.
 */
package com.tallevex.meditations

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.tallevex.app
import com.tallevex.core.data.repository.PrefsRepository
import com.tallevex.core.presentation.audio.ExoPlayerService
import com.tallevex.idle
import com.tallevex.launch
import com.tallevex.meditation.music.activity.MainActivity
import com.tallevex.meditation.music.helper.SoundsDataSource
import com.tallevex.meditations.activity.PlayerActivity
import com.tallevex.meditations.data.MeditationDataSource
import com.tallevex.meditations.entity.MeditationItem
import com.tallevex.meditations.fragments.MeditationListFragment
import com.tallevex.meditations.fragments.MeditationViewFragment
import com.tallevex.nextStarted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeditationTest {

    /**
     * single() fails the test if the tab made no MeditationViewFragment or more than one.
     */
    private fun meditateTab(): Pair<MainActivity, MeditationViewFragment> {
        SoundsDataSource.createData(app)
        val main = launch<MainActivity>()
        main.findViewById<BottomNavigationView>(com.tallevex.meditation.music.R.id.nav_view).selectedItemId =
            com.tallevex.meditation.music.R.id.navigation_meditate
        idle(1000)
        return main to main.supportFragmentManager.fragments.filterIsInstance<MeditationViewFragment>().single()
    }

    @Test
    fun tagsAndPagesStayInStep() {
        val (_, meditate) = meditateTab()
        val view = meditate.requireView()
        val pager = view.findViewById<ViewPager>(R.id.vp_sounds)
        val tags = view.findViewById<RecyclerView>(R.id.rv_tags)
        // Exactly one tag is selected at a time, and at start it is the first.
        assertEquals(listOf(0), meditate.tagsAdapter.data.indices.filter { meditate.tagsAdapter.data[it].isSelected })
        // Tag and page indices match one to one, so tapping tag 3 moves the pager to page 3.
        tags.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        idle(1000)
        assertEquals(3, pager.currentItem)
        assertEquals(listOf(3), meditate.tagsAdapter.data.indices.filter { meditate.tagsAdapter.data[it].isSelected })

        // The link works both ways: turning the pager moves the selection back to the matching
        // tag.
        pager.currentItem = 1
        idle(1000)
        assertEquals(listOf(1), meditate.tagsAdapter.data.indices.filter { meditate.tagsAdapter.data[it].isSelected })
    }

    @Test
    fun freeItemsPlayAndPremiumItemsNeedTheTrialUnlessSubscribed() {
        val (main, meditate) = meditateTab()
        // Picks the list fragment that holds every meditation, the one whose adapter size equals
        // the full item list.
        val list = meditate.childFragmentManager.fragments.filterIsInstance<MeditationListFragment>()
            .first { it.meditationsAdapter.data.size == meditate.dataSource.meditationItemsAll.size }
        val rows = list.requireView().findViewById<RecyclerView>(R.id.rv_meditations)
        val items = list.meditationsAdapter.data
        fun tap(item: MeditationItem): Intent {
            // Rows off screen have no view holder, so the row is scrolled in and laid out before
            // it is clicked.
            rows.scrollToPosition(items.indexOf(item))
            idle(100)
            rows.findViewHolderForAdapterPosition(items.indexOf(item))!!.itemView.performClick()
            return main.nextStarted()!!
        }

        val free = tap(items.first { !it.isPremium })
        assertEquals(PlayerActivity::class.java.name, free.component!!.className)
        // The parcelable extra is read with the item class's loader, so it unparcels as a
        // MeditationItem equal to the tapped one.
        free.setExtrasClassLoader(MeditationItem::class.java.classLoader)
        assertEquals(items.first { !it.isPremium }, free.getParcelableExtra<MeditationItem>(PlayerActivity.EXTRA_MEDITATION_ITEM))

        // Without a subscription a premium row opens the trial screen; once the subscribed flag is
        // set, the same row opens the player.
        val premium = items.first { it.isPremium }
        assertEquals("com.tallevex.inapp.TrialActivity", tap(premium).component!!.className)
        PrefsRepository.create(app).isSubscribed = true
        assertEquals(PlayerActivity::class.java.name, tap(premium).component!!.className)
    }

    @Test
    fun playerPlaysTheAssetAndSeeksWithinItsLength() {
        val item = MeditationDataSource(app).meditationItemsStarters[0]
        val service = Robolectric.buildService(ExoPlayerService::class.java).create().get()
        // Binding to ExoPlayerService is answered with this service's own binder, so the player
        // screen talks to the instance the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ExoPlayerService::class.java), service.onBind(Intent()))
        val player = launch<PlayerActivity>(Intent(app, PlayerActivity::class.java).putExtra(PlayerActivity.EXTRA_MEDITATION_ITEM, item))
        assertEquals(item.title, player.findViewById<TextView>(R.id.tv_title).text.toString())

        val exo = service.myMediaPlayer!!
        // ExoPlayer works on its own playback thread, so each round idles the main looper and also
        // sleeps 50 ms. The wait gives up after 100 rounds even if the condition never holds, and
        // then the following assert fails.
        fun waitFor(done: () -> Boolean) {
            var tries = 0
            while (!done() && tries++ < 100) {
                idle(50)
                Thread.sleep(50)
            }
        }
        waitFor { exo.simpleExoplayer.playbackState == Player.STATE_READY }
        // The starter asset is expected to last 20 s, and the seeks below are checked against that
        // length.
        assertEquals(20_000L, exo.duration)

        val states = mutableListOf<Boolean>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                states += intent.getBooleanExtra(ExoPlayerService.UPDATE_PLAY_STATE, false)
            }
        }, IntentFilter(ExoPlayerService.ACTION_UPDATE_PLAY_STATE))
        val forward = player.findViewById<ImageView>(R.id.iv_fast_forward)
        val rewind = player.findViewById<ImageView>(R.id.iv_fast_rewind)
        val timer = player.findViewById<TextView>(R.id.tv_timer)
        val progress = player.findViewById<ProgressBar>(R.id.progress_play)
        // One forward step from the start lands at 15 s and leaves 5 s, shown as 00:05, with the
        // bar at 15000 / 20000 = 75 percent.
        forward.performClick()
        idle()
        assertEquals(15_000L, exo.simpleExoplayer.currentPosition)
        waitFor { timer.text.toString() == "00:05" }
        assertEquals("00:05", timer.text.toString())
        assertEquals(75, progress.progress)

        // Two rewinds bring the position from 15 s back to 0 and no lower.
        rewind.performClick()
        rewind.performClick()
        idle()
        assertEquals(0L, exo.simpleExoplayer.currentPosition)

        // Seeking alone broadcasts no play-state change.
        assertEquals(listOf<Boolean>(), states)

        // Past the end the seek stops at the end, which reports the end as not playing.
        forward.performClick()
        // From 0, two 15 s steps would reach 30 s of a 20 s track.
        forward.performClick()
        idle()
        assertEquals(false, states.first())
        // settled makes the wait run more than ten rounds before readiness counts, so late events
        // from the seek to the end arrive before states is cleared.
        var settled = 0
        waitFor { settled++ > 10 && exo.simpleExoplayer.playbackState == Player.STATE_READY }
        states.clear()

        // The host's audio track takes the tone at once, so playing runs to the end and rewinds.
        val play = player.findViewById<ImageView>(R.id.iv_play)
        play.performClick()
        waitFor { states.size >= 2 && exo.simpleExoplayer.currentPosition == 0L }
        assertEquals(listOf(true, false), states.take(2))
        // The icon follows the false broadcast back to the play button.
        assertEquals(R.drawable.ic_play_button, shadowOf(play.drawable).createdFromResId)
        assertEquals(0L, exo.simpleExoplayer.currentPosition)

        // Dismissing the paused notification leaves the foreground.
        service.onNotificationCancelled()
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun aNewLoadDetachesTheOldNotificationAndStopEndsTheServiceOnce() {
        val item = MeditationDataSource(app).meditationItemsStarters[0]
        val service = Robolectric.buildService(ExoPlayerService::class.java).create()
        // Loading twice must replace the first notification manager, so only one of its inner
        // receivers stays registered.
        repeat(2) {
            service.get().processStartRequest(Intent().putExtra("mediaUri", item.audio)
                .putExtra("title", item.title).putExtra("description", item.description))
            idle()
        }
        assertEquals(1, shadowOf(app).registeredReceivers.count {
            // enclosingClass picks out receivers declared inside PlayerNotificationManager, which
            // registers one for its notification actions.
            it.broadcastReceiver.javaClass.enclosingClass == PlayerNotificationManager::class.java })
        // Sending ACTION_STOP through onStartCommand and then destroying the service must not
        // throw, even after the service has stopped itself.
        service.withIntent(Intent(ExoPlayerService.ACTION_STOP)).startCommand(0, 1).destroy()
    }
}
