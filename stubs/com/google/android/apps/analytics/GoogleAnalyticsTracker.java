/*
 * Stand-in for the legacy Google Analytics for Android tracker: only the members the app calls.
 * There is no analytics service here: hits are queued in memory and dispatch() drops them.
 * The framework never creates a tracker (CMainApp.GA_TRACKER stays null); the social SDK's
 * Analytics uses the shared instance.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
	private final ArrayList<String> hits = new ArrayList<String>();
	private String accountId;

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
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
