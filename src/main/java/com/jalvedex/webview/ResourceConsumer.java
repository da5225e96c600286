package com.jalvedex.webview;

import android.location.Location;

/**
 * A listener of LocationTracker: told when tracking (re)starts and of each best location.
 */
public interface ResourceConsumer {
	void onBestLocation(Location location);

	void resumeMyLocation();
}
