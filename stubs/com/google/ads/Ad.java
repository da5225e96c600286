// Stand-in for the legacy Google ads SDK (com.google.ads): an ad that loads and reports to a listener.
package com.google.ads;

public interface Ad {
	void loadAd(AdRequest request);

	void setAdListener(AdListener listener);
}
