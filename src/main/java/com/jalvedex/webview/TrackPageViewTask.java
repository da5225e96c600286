/*
 * Runnable that records one page view under the given name when run.
 */
package com.jalvedex.webview;

final class TrackPageViewTask implements Runnable {
    private String pageName;

    TrackPageViewTask(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public final void run() {
        Analytics.trackPageView(this.pageName);
    }
}
