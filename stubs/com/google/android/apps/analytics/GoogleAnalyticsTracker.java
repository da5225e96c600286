/*
 * Stand-in for the Google Analytics for Android tracker (legacy SDK): the app never creates
 * a tracker (CMainApp.GA_TRACKER stays null), so this only carries the member it calls.
 */
package com.google.android.apps.analytics;

public class GoogleAnalyticsTracker {

	/** Stand-in: records nothing. */
	public void trackPageView(String pageUrl) {
	}
}
