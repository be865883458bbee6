// Plain stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: the ad
// view stays empty and a native ad loader answers that no ad is to be had.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize private constructor() {
    companion object {
        @JvmField
        val BANNER = AdSize()
    }
}

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null

    /**
     * Does nothing, unlike the library, which requests and shows an ad.
     */
    fun loadAd(adRequest: AdRequest) {}
}

abstract class AdListener {
    open fun onAdFailedToLoad(errorCode: Int) {}
}

class VideoOptions private constructor() {
    class Builder {
        fun setStartMuted(startMuted: Boolean) = this
        fun build() = VideoOptions()
    }
}

class AdLoader private constructor(private val listener: AdListener?) {
    fun loadAd(adRequest: AdRequest) {
        listener?.onAdFailedToLoad(3) // no fill
    }

    class Builder(context: Context, adUnitId: String) {
        private var listener: AdListener? = null
        fun forUnifiedNativeAd(listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) = this
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun build() = AdLoader(listener)
    }
}
