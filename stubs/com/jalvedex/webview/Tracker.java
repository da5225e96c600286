// Stand-in for the analytics tracker the social SDK reports page views and events to. There is no
// analytics service here: hits are queued in memory and dispatch() drops them.
package com.jalvedex.webview;

import android.content.Context;

import java.util.ArrayList;

public final class Tracker {
	private static final Tracker instance = new Tracker();
	private final ArrayList<String> hits = new ArrayList<String>();
	private String accountId;

	private Tracker() {
	}

	public static Tracker getInstance() {
		return instance;
	}

	public synchronized void start(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
	}

	/** Returns false when there was nothing to send or the tracker is not started. */
	public synchronized boolean dispatch() {
		if (accountId == null || hits.isEmpty())
			return false;
		hits.clear();
		return true;
	}

	public synchronized void stop() {
		accountId = null;
		hits.clear();
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		if (accountId != null)
			hits.add("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public synchronized void trackPageView(String pageUrl) {
		if (accountId != null)
			hits.add("page " + pageUrl);
	}
}
