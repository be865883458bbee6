/*
 * Holds ad state in one shared object and adds an AdMob banner to an activity's layout unless
 * isSubscribed is true. showFullscreenAd returns true in every case and does not use its listener.
 */
package com.tallevex.meditation.music.advertisements

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.tallevex.meditation.music.R

object AdmobAds {
    interface OnAdsCloseListener {
        fun onAdsClose()
    }

    /**
     * Stored here for callers to set.
     */
    var mOnAdsCloseListener: OnAdsCloseListener? = null

    private var interstitialAd: InterstitialAd? = null

    var isSubscribed = false

    fun loadFullscreenAd() {
    }

    @JvmStatic
    fun initFullscreenAd(context: Context, subscribed: Boolean) {
    }

    @JvmStatic
    fun loadBannerAd(activity: Activity) {
        // isSubscribed is only read here, so it must be set before this call or a banner is added
        // anyway.
        if(isSubscribed){
            return
        }
        val adView = AdView(activity)
        adView.adUnitId = activity.getString(R.string.admob_banner_id)
        adView.adSize = AdSize.BANNER
        // The layout must contain a FrameLayout with id admob_banner, and each call adds one more
        // AdView to it.
        activity.findViewById<FrameLayout>(R.id.admob_banner).addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    @JvmStatic
    fun showFullscreenAd(onAdsCloseListener: OnAdsCloseListener?): Boolean {
        return true
    }
}
