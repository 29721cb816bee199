package com.google.android.gms.ads.formats;

/**
 * Stand-in for the ads SDK's native ad, and the listener that a loaded ad is handed to.
 */
public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd);
    }
}
