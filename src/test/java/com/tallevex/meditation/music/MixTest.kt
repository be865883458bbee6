/*
 * Robolectric tests for the mix tab. They cover the category strip and pager staying on the same
 * index with or without a custom mix, and the premium entry. They also cover the mini player,
 * driven by the service's local broadcasts and sending start commands back, and the native ad row
 * atop the all-mixes list.
 */
package com.tallevex.meditation.music

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.tallevex.app
import com.tallevex.core.data.repository.PrefsRepository
import com.tallevex.idle
import com.tallevex.launch
import com.tallevex.meditation.music.activity.MainActivity
import com.tallevex.meditation.music.advertisements.NativeViewHolder
import com.tallevex.meditation.music.fragments.MixListFragment
import com.tallevex.meditation.music.fragments.mix.MixFragment
import com.tallevex.meditation.music.helper.SaveDataHelper
import com.tallevex.meditation.music.helper.SoundsDataSource
import com.tallevex.meditation.music.model.MixCategoryItem
import com.tallevex.meditation.music.services.SoundPlayerService
import com.tallevex.nextService
import com.tallevex.nextStarted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MixTest {

    /**
     * Launches a fresh main screen and returns it with its one mix tab.
     */
    private fun mixTab(): Pair<MainActivity, MixFragment> {
        val main = launch<MainActivity>()
        return main to main.supportFragmentManager.fragments.filterIsInstance<MixFragment>().single()
    }

    private fun MixFragment.tapCategory(position: Int) {
        // Taps the category label in the strip row at that adapter position; the row must be laid
        // out, or !! fails.
        requireView().findViewById<RecyclerView>(R.id.rcv_mix_sound_type).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tv_mix_sound_type).performClick()
        idle()
    }

    /**
     * Indices of strip items marked checked; one index is expected at a time.
     */
    private fun MixFragment.checked() = slimAdapter.getData().indices.filter { (slimAdapter.getData()[it] as MixCategoryItem).isChecked }

    @Test
    fun stripAndPagesStayInStepWithoutACustomMix() {
        soundSetup()
        val (_, mix) = mixTab()
        // Without a custom mix, strip and pager both have 6 entries. Tapping entry 1 moves the
        // pager to 1, and moving the pager to 4 moves the check to 4.
        assertEquals(6, mix.slimAdapter.itemCount)
        assertEquals(6, mix.mVpMixSound.adapter!!.count)
        mix.tapCategory(1)
        assertEquals(1, mix.mVpMixSound.currentItem)
        assertEquals(listOf(1), mix.checked())
        mix.mVpMixSound.currentItem = 4
        idle()
        assertEquals(listOf(4), mix.checked())
    }

    @Test
    fun stripAndPagesStayInStepWithACustomMix() {
        soundSetup()
        // Saving one custom mix adds a seventh entry to both, and the same index still means the
        // same category in both.
        SaveDataHelper.saveCustomMix(app, listOf(1, 2), SoundsDataSource.getListMixCoverItem()[0])
        val (_, mix) = mixTab()
        assertEquals(7, mix.slimAdapter.itemCount)
        assertEquals(7, mix.mVpMixSound.adapter!!.count)
        mix.tapCategory(2)
        assertEquals(2, mix.mVpMixSound.currentItem)
        mix.mVpMixSound.currentItem = 1
        idle()
        assertEquals(listOf(1), mix.checked())
    }

    @Test
    fun premiumEntryOpensTheTrialForNonSubscribersOnly() {
        soundSetup()
        val (main, mix) = mixTab()
        // For a non-subscriber the premium entry opens the trial; a new tab for a subscriber hides
        // it.
        mix.requireView().findViewById<View>(R.id.layout_getPremium).performClick()
        assertEquals("com.tallevex.inapp.TrialActivity", main.nextStarted()!!.component!!.className)
        PrefsRepository.create(app).isSubscribed = true
        assertEquals(View.GONE, mixTab().second.requireView().findViewById<View>(R.id.layout_getPremium).visibility)
    }

    @Test
    fun miniPlayerFollowsTheServiceAndSendsItsCommands() {
        val manager = soundSetup()
        val (_, mix) = mixTab()
        // The mini player stays hidden until a state broadcast arrives.
        assertEquals(View.GONE, mix.mMiniPlayer.visibility)

        manager.playMix(SoundsDataSource.getListMixItem()[0])
        // After the mix starts and state 1 is broadcast, the mini player shows the mix name and
        // the pause icon.
        sendLocal(SoundPlayerService.ACTION_UPDATE_PLAY_STATE, SoundPlayerService.UPDATE_PLAY_STATE, 1)
        idle()
        assertEquals(View.VISIBLE, mix.mMiniPlayer.visibility)
        assertEquals("Rainy Night", mix.mSoundName.text.toString())
        assertEquals(R.drawable.vector_ic_pause, shadowOf(mix.mPlayControlIv.drawable).createdFromResId)

        // 65 000 ms is 0 h, 1 min and 5 s, shown as 00:01:05 after one more second of looper time.
        sendLocal(SoundPlayerService.ACTION_UPDATE_TIME, SoundPlayerService.UPDATE_TIME, 65_000L)
        idle()
        idle(1000)
        assertEquals("00:01:05", mix.mPlayTime.text.toString())

        // While playing, the button sends PAUSE_ALL; once the manager is paused it sends
        // RESUME_ALL, so the command follows the manager's state at tap time. Each nextService()
        // pops one started intent.
        mix.mPlayControlIv.performClick()
        assertEquals(SoundPlayerService.CMD_PAUSE_ALL, command(nextService()))
        manager.pauseAll()
        mix.mPlayControlIv.performClick()
        assertEquals(SoundPlayerService.CMD_RESUME_ALL, command(nextService()))

        // Close sends pause and then close, in that order, and hides the mini player without
        // waiting for a broadcast.
        mix.requireView().findViewById<ImageView>(R.id.close_iv).performClick()
        assertEquals(SoundPlayerService.CMD_PAUSE_ALL, command(nextService()))
        assertEquals(SoundPlayerService.CMD_NOTIFICATION_CLOSE, command(nextService()))
        assertEquals(View.GONE, mix.mMiniPlayer.visibility)

        sendLocal(SoundPlayerService.ACTION_UPDATE_PLAY_STATE, SoundPlayerService.UPDATE_PLAY_STATE, 1)
        idle()
        // A state 0 broadcast leaves the mini player hidden.
        sendLocal(SoundPlayerService.ACTION_UPDATE_PLAY_STATE, SoundPlayerService.UPDATE_PLAY_STATE, 0)
        idle()
        assertEquals(View.GONE, mix.mMiniPlayer.visibility)
    }

    @Test
    fun listsStartWithANativeAdRowForNonSubscribersOnly() {
        soundSetup()
        // The all-mixes list is the child list whose category_id argument is 0.
        fun allMixes(mix: MixFragment) = mix.childFragmentManager.fragments.filterIsInstance<MixListFragment>()
            .first { it.requireArguments().getInt("category_id") == 0 }.requireView().findViewById<RecyclerView>(R.id.rcv_mix)
        val rows = allMixes(mixTab().second)
        // No ad is to be had here: the loader's failure collapses the row.
        val ad = rows.findViewHolderForAdapterPosition(0) as NativeViewHolder
        // Row 0 stays an ad holder and still counts, so the list has one row more than there are
        // mixes.
        assertEquals(View.GONE, ad.rootView.visibility)
        assertEquals(View.GONE, ad.rootView.findViewById<ShimmerFrameLayout>(R.id.shimmer_gg_container).visibility)
        assertEquals(SoundsDataSource.getListMixItem().size + 1, rows.adapter!!.itemCount)

        PrefsRepository.create(app).isSubscribed = true
        val paidRows = allMixes(mixTab().second)
        // For a subscriber the list holds only the mixes, and row 0 is not an ad row.
        assertEquals(SoundsDataSource.getListMixItem().size, paidRows.adapter!!.itemCount)
        assertNull(paidRows.findViewHolderForAdapterPosition(0) as? NativeViewHolder)
    }
}
