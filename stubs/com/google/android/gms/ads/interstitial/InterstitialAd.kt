// Plain stand-in for Google Mobile Ads (play-services-ads), which no registry here serves.
package com.google.android.gms.ads.interstitial

abstract class InterstitialAd
