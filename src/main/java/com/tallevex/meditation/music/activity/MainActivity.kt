/*
 * Hosts the app's four main tabs in a pager that a bottom navigation bar drives, and keeps the
 * bar's checked item and the visible page in step: a tapped item moves the pager, and a page
 * change checks the matching item. On creation it builds the pages and may open the play screen
 * when started from a notification. It then sets up analytics and the banner ad, and counts
 * launches to decide whether to show a rating prompt. The rating dialog's buttons write flags into
 * the same preferences file that the prompt reads, so choosing never or rate stops later prompts.
 */
package com.tallevex.meditation.music.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.appsflyer.AppsFlyerLib
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tallevex.core.data.repository.PrefsRepository
import com.tallevex.meditation.music.R
import com.tallevex.meditation.music.adapter.ViewPagerAdapter
import com.tallevex.meditation.music.advertisements.AdmobAds
import com.tallevex.meditation.music.customView.NoScrollViewPager
import com.tallevex.meditation.music.fragments.mix.MixFragment
import com.tallevex.meditation.music.fragments.setting.SettingFragment
import com.tallevex.meditation.music.fragments.sound.SoundFragment
import com.tallevex.meditation.music.helper.SoundsDataSource
import com.tallevex.meditation.music.utils.DisplayUtil
import com.tallevex.meditations.fragments.MeditationViewFragment
import com.stepstone.apprating.AppRatingDialog
import com.stepstone.apprating.listener.RatingDialogListener

class MainActivity : AppCompatActivity(), RatingDialogListener {

    /**
     * Holds the last item checked by the page listener, so the next page change can uncheck it; it
     * stays null until the first page change.
     */
    var prevMenuItem: MenuItem? = null
    var bottomNavigationView: BottomNavigationView? = null
    var viewPagerAdapter: ViewPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        bottomNavigationView = findViewById(R.id.nav_view)
        val viewPager: NoScrollViewPager = findViewById(R.id.nav_host_fragment)
        DisplayUtil.hideActionBar(this)

        Log.e("getListSoundItem", "" + SoundsDataSource.getListSoundItem().size)
        Log.e("getListMixCoverItem", "" + SoundsDataSource.getListMixCoverItem().size)
        Log.e("getListMixItem", "" + SoundsDataSource.getListMixItem().size)
        Log.e("getListMixCategoryItem", "" + SoundsDataSource.getListMixCategoryItem(this).size)

        // The order the pages are added in is the index that the navigation listener and
        // onPageSelected rely on: 0 mix, 1 meditate, 2 sound, 3 setting, which must match the
        // menu's item order.
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        viewPagerAdapter?.addFragment(MixFragment())
        viewPagerAdapter?.addFragment(MeditationViewFragment())
        viewPagerAdapter?.addFragment(SoundFragment())
        viewPagerAdapter?.addFragment(SettingFragment())
        viewPager.setAdapter(viewPagerAdapter)

        // Returning false keeps the bar from checking the tapped item itself; the checked state is
        // set only in onPageSelected once the pager moves, e.g. tapping sound scrolls to page 2
        // and that callback checks menu item 2.
        bottomNavigationView!!.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_mix -> {
                    viewPager.setCurrentItem(0, true)
                }

                R.id.navigation_meditate -> {
                    viewPager.setCurrentItem(1, true)
                }

                R.id.navigation_sound -> {
                    viewPager.setCurrentItem(2, true)
                }

                R.id.navigation_setting -> {
                    viewPager.setCurrentItem(3, true)
                }
            }
            false
        }
        // Registering a reselect listener means tapping the current tab calls this empty handler
        // instead of the selection listener, so no page change is repeated.
        bottomNavigationView?.setOnNavigationItemReselectedListener {
            // No-op
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Menu indexes are taken to match page positions. When no item has been recorded yet,
            // item 0 is unchecked because it is the one checked at start.
            override fun onPageSelected(position: Int) {
                if (prevMenuItem != null) {
                    prevMenuItem!!.isChecked = false
                } else {
                    bottomNavigationView!!.menu.getItem(0).isChecked = false
                }
                bottomNavigationView!!.menu.getItem(position).isChecked = true
                prevMenuItem = bottomNavigationView!!.menu.getItem(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // With four pages, a limit of 3 keeps every page's fragment alive whichever page shows, so
        // switching tabs does not recreate them.
        viewPager.offscreenPageLimit = 3
        if (intent != null) {
            // A launch carrying this extra set to true opens the play screen on top of this one.
            if (intent.getBooleanExtra("com.tallevex.meditation.music.ACTION_OPEN_FROM_NOTIFI", false)) {
                startActivity(Intent(this, PlayActivity::class.java))
            }
        }
        AppsFlyerLib.getInstance().start(this)
        // The subscription flag is copied into the ad helper before the banner loads.
        AdmobAds.isSubscribed = PrefsRepository.create(this).isSubscribed
        AdmobAds.loadBannerAd(this)
        showAskToRateDialog()
    }

    override fun onBackPressed() {
        // Back from the sound tab returns to the mix tab instead of leaving; every other tab gets
        // the default back behaviour.
        if (bottomNavigationView!!.getSelectedItemId() == R.id.navigation_sound) {
            bottomNavigationView!!.selectedItemId = R.id.navigation_mix
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The launch counter is read, incremented and saved on every call, whether or not the dialog
     * shows. For example, a stored 0 becomes 1 on first launch and no dialog appears; a stored 2
     * becomes 3, and the dialog shows unless never or rate was chosen before.
     */
    private fun showAskToRateDialog() {
        val prefs = getSharedPreferences("apprater", MODE_PRIVATE)
        val dontShowAgain = prefs.getBoolean("dontshowagain", false)
        val rated = prefs.getBoolean("rated", false)
        var launch_count = prefs.getInt("launch_count", 0)

        // Increment launch counter
        launch_count += 1
        // Only ask from the third launch on
        if (launch_count > 2) {
            val title = getString(R.string.enjoying_the_app)
            if (!dontShowAgain && !rated) {
                // The dialog cannot be dismissed by back or an outside touch, so the user must
                // pick one of its three buttons, which reach this activity through the listener
                // methods below.
                AppRatingDialog.Builder()
                    .setPositiveButtonText(R.string.rate_app)
                    .setNegativeButtonText(R.string.later)
                    .setNeutralButtonText(R.string.never)
                    .setDefaultRating(5)
                    .setNumberOfStars(5)
                    .setTitle(title)
                    .setDescription(R.string.tell_us_what_you_like_about_app)
                    .setCommentInputEnabled(false)
                    .setStarColor(R.color.colorAccent)
                    .setNoteDescriptionTextColor(R.color.txtColor1)
                    .setTitleTextColor(R.color.txtColor1)
                    .setDescriptionTextColor(R.color.color_gray_2)
                    .setCommentTextColor(R.color.color_white)
                    .setCommentBackgroundColor(R.color.colorblue1)
                    .setWindowAnimation(R.style.MyDialogFadeAnimation)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create(this)
                    .show();
            }
        }
        prefs.edit().putInt("launch_count", launch_count).apply()
    }

    /**
     * Never sets the flag that showAskToRateDialog checks, so the prompt stays off on every later
     * launch.
     */
    override fun onNeutralButtonClicked() {
        getSharedPreferences("apprater", MODE_PRIVATE)
            .edit().putBoolean("dontshowagain", true).apply();
    }

    /**
     * Later leaves both flags unset, so the prompt returns on the next launch.
     */
    override fun onNegativeButtonClicked() {
        // No-op
    }

    override fun onPositiveButtonClicked(rate: Int, comment: String) {
        // The rated flag is saved before the store is opened, so the prompt stops even when no app
        // can handle the store link.
        getSharedPreferences("apprater", MODE_PRIVATE).edit().putBoolean("rated", true).apply()
        try {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            )
        } catch (e: ActivityNotFoundException) {
            // No store app on the device: the screen stays as it is.
        }
    }
}
