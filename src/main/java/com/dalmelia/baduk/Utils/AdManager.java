package com.dalmelia.baduk.Utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the one interstitial that the home and game screens show when it has loaded.
 */
public class AdManager {

	private static AdManager instance;
	private InterstitialAd interstitialAd;

	public static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init(Context context) {
		loadInterstitialAd(context);
	}

	public InterstitialAd getInterstitialAd() {
		return interstitialAd;
	}

	public void loadInterstitialAd(Context context) {
		interstitialAd = new InterstitialAd(context);
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}
}
