/*
 * Callbacks NativeAdsView uses to report native ad success or failure.
 */
package com.tallevex.meditation.music.advertisements;

public interface NativeLoadListener {
    void onLoadSuccess();
    void onErro();
}
