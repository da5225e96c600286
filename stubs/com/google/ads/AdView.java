// Stand-in for the legacy Google ads SDK (com.google.ads): a banner view that never receives an ad.
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

	private final AdListener[] listener = new AdListener[1];

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
		AdRequest.answerNoAd(this, listener);
	}

	public void setAdListener(AdListener adListener) {
		listener[0] = adListener;
	}
}
