/*
 * Runnable that records one analytics event with category, action, label and value when run, so it
 * can be posted to another thread.
 */
package com.jalvedex.webview;

final class TrackEventTask implements Runnable {
    private String action;
    private String category;
    private String label;
    private int value;

    TrackEventTask(String category, String action, String label, int value) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    @Override
    public final void run() {
        Analytics.trackEvent(this.category, this.action, this.label, this.value);
    }
}
