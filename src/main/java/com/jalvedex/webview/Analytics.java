/*
 * Wraps the shared Google Analytics tracker in static calls. init starts it once with a 60-second
 * dispatch period and the application context. The track methods queue events or page views and
 * can send them at once. stop flushes the queue and then stops the tracker.
 */
package com.jalvedex.webview;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Static wrapper around GoogleAnalyticsTracker. Every call swallows tracker exceptions, so analytics failures
 * never reach the caller.
 */
public final class Analytics {
	/**
	 * Guards against starting the tracker twice; stop resets it, so a later init starts the
	 * tracker again.
	 */
	private static boolean initialized = false;

	private Analytics() {
	}

	public static void init() {
		try {
			if (!initialized) {
				GoogleAnalyticsTracker.getInstance().start(Config.trackingId, 60,
						SocialManager.getInstance().getApplicationContext());
			}
			// Only reached when start did not throw, so a failed start leaves the flag false and
			// the next init retries.
			initialized = true;
		} catch (Exception e) {
		}
	}

	public static void stop() {
		if (initialized) {
			try {
				// Dispatching before stop sends any hits still queued; each step has its own try,
				// so a failed dispatch still lets stop run.
				GoogleAnalyticsTracker.getInstance().dispatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				GoogleAnalyticsTracker.getInstance().stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			initialized = false;
		}
	}

	public static void trackEvent(String category, String action, String label, int value) {
		trackEvent(category, action, label, value, false);
	}

	public static void trackEvent(String category, String action, String label, int value,
			boolean isNow) {
		try {
			GoogleAnalyticsTracker.getInstance().trackEvent(category, action, label, value);
			// With isNow the queued hit is sent right away instead of waiting for the periodic
			// dispatch.
			if (isNow) {
				GoogleAnalyticsTracker.getInstance().dispatch();
			}
		} catch (Exception e) {
		}
	}

	public static void trackPageView(String pageUrl) {
		trackPageView(pageUrl, false);
	}

	public static void trackPageView(String pageUrl, boolean isNow) {
		// A null URL is ignored without touching the tracker.
		if (pageUrl != null) {
			try {
				GoogleAnalyticsTracker.getInstance().trackPageView(pageUrl);
				if (isNow) {
					GoogleAnalyticsTracker.getInstance().dispatch();
				}
			} catch (Exception e) {
			}
		}
	}
}
