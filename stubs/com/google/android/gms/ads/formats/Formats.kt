// Plain stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: no
// native ad is ever loaded.
package com.google.android.gms.ads.formats

import com.google.android.gms.ads.VideoOptions

class NativeAdOptions private constructor() {
    class Builder {
        /**
         * Drops the video options, which the library keeps.
         */
        fun setVideoOptions(videoOptions: VideoOptions) = this
        fun build() = NativeAdOptions()
    }
}

abstract class UnifiedNativeAd {
    fun interface OnUnifiedNativeAdLoadedListener {
        fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd)
    }
}
