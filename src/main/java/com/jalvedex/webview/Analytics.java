package com.jalvedex.webview;

/**
 * Static wrapper around Tracker. Every call swallows tracker exceptions, so analytics failures
 * never reach the caller.
 */
public final class Analytics {
	private static boolean initialized = false;

	private Analytics() {
	}

	public static void init() {
		try {
			if (!initialized) {
				Tracker.getInstance().start(Config.trackingId, 60,
						SocialManager.getInstance().getApplicationContext());
			}
			// Reached only when start did not throw, so a failed start leaves the flag false and
			// the next init tries again.
			initialized = true;
		} catch (Exception e) {
		}
	}

	public static void stop() {
		if (initialized) {
			// Queued hits are dispatched before stopping. Separate try blocks mean a failing
			// dispatch still lets stop run.
			try {
				Tracker.getInstance().dispatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Tracker.getInstance().stop();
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
			Tracker.getInstance().trackEvent(category, action, label, value);
			if (isNow) {
				Tracker.getInstance().dispatch();
			}
		} catch (Exception e) {
		}
	}

	public static void trackPageView(String pageUrl) {
		trackPageView(pageUrl, false);
	}

	public static void trackPageView(String pageUrl, boolean isNow) {
		if (pageUrl != null) {
			try {
				Tracker.getInstance().trackPageView(pageUrl);
				if (isNow) {
					Tracker.getInstance().dispatch();
				}
			} catch (Exception e) {
			}
		}
	}
}
