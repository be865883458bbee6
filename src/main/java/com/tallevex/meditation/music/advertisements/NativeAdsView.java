/*
 * Shows a shimmering placeholder while a native ad loads, then either reveals this view or
 * collapses it to GONE, and tells an optional NativeLoadListener which outcome happened. Loading
 * starts inside the constructor, after the layout is inflated and the listener is stored, so both
 * exist before any load callback can run.
 */
package com.tallevex.meditation.music.advertisements;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.tallevex.meditation.music.R;

public class NativeAdsView extends RelativeLayout {
    private NativeLoadListener mNativeLoadListener;
    public static final int VIEW_TYPE_ITEM_NORMAL = 1;
    public static final int VIEW_TYPE_ADS =0;

    public NativeAdsView(@NonNull Context context, NativeLoadListener nativeLoadListener) {
        super(context);
        // Passing this as the root attaches the inflated layout to this view, which lets
        // findViewById below find the shimmer container.
        LayoutInflater.from(context).inflate(R.layout.load_item_native,this);
        mNativeLoadListener=nativeLoadListener;
        loadNativeGG(context);
    }

    /**
     * Each call builds a new loader and request, so a second call starts another load that updates
     * this same view again.
     */
    public void loadNativeGG(Context context){
        final ShimmerFrameLayout mShimmerFrameLayout=findViewById(R.id.shimmer_gg_container);
        mShimmerFrameLayout.setVisibility(VISIBLE);
        mShimmerFrameLayout.startShimmer();
        final String TEST_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110";
        // Video content in the native ad starts with sound on instead of muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        AdLoader.Builder builder = new AdLoader.Builder(context, TEST_AD_UNIT_ID);
        builder.forUnifiedNativeAd(
                unifiedNativeAd -> {
                    // The whole view is made visible again here because an earlier failed load may
                    // have set it to GONE.
                    setVisibility(VISIBLE);
                    mShimmerFrameLayout.setVisibility(GONE);
                    mShimmerFrameLayout.stopShimmer();
                    populateUnifiedNativeAdView(unifiedNativeAd);
                    // The listener may be null, in which case the outcome is simply not reported.
                    if (mNativeLoadListener!=null){
                        mNativeLoadListener.onLoadSuccess();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        mShimmerFrameLayout.setVisibility(GONE);
                        mShimmerFrameLayout.stopShimmer();
                        // Collapsing to GONE rather than INVISIBLE means the failed ad takes no
                        // space in its parent.
                        setVisibility(GONE);
                        if (mNativeLoadListener!=null){
                            mNativeLoadListener.onErro();
                        }
                    }
                })
                .withNativeAdOptions(adOptions)
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd) {
    }
}
