// Stand-in for the legacy Google ads SDK (com.google.ads): a request for an ad, and why one failed.
package com.google.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	/**
	 * The stand-in has no ad server: it answers "no ad" to the ad's listener on the main thread,
	 * after the caller's current work, as an answer from a server would come.
	 */
	static void answerNoAd(final Ad ad, final AdListener[] listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener[0].onFailedToReceiveAd(ad, ErrorCode.NO_FILL);
			}
		});
	}
}
