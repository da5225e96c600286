package com.jalvedex.webview;

final class TrackEventTask implements Runnable {
    private String action;
    private String category;
    private String label;
    private int value;

    TrackEventTask(String str, String str2, String str3, int i) {
        this.category = str;
        this.action = str2;
        this.label = str3;
        this.value = i;
    }

    @Override
    public final void run() {
        Analytics.trackEvent(this.category, this.action, this.label, this.value);
    }
}
