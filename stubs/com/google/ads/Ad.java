// Stand-in for the legacy Google ads SDK (com.google.ads): what the listener's callbacks name, an ad view or interstitial.
package com.google.ads;

public interface Ad {
}
