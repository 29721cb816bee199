package com.google.android.gms.ads.formats;

/**
 * Stand-in for the ads SDK's native ad; b is the listener that a loaded ad is handed to.
 */
public class j {

    public interface b {
        void a(j nativeAd);
    }
}
