package com.jalvedex.webview;

final class TrackPageViewTask implements Runnable {
    private String pageName;

    TrackPageViewTask(String str) {
        this.pageName = str;
    }

    @Override
    public final void run() {
        Analytics.trackPageView(this.pageName);
    }
}
