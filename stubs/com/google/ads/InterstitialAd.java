// Stand-in for the legacy Google ads SDK (com.google.ads): an interstitial that never receives an ad.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {

	private final AdListener[] listener = new AdListener[1];

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		AdRequest.answerNoAd(this, listener);
	}

	public void setAdListener(AdListener adListener) {
		listener[0] = adListener;
	}

	/**
	 * Shows the received ad; with no ad received there is nothing to show.
	 */
	public void show() {
	}
}
