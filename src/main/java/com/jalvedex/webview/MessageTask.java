/*
 * Runnable that stores every argument of MessagePopup.showMessage and makes that call when run.
 * This lets the popup be queued and shown later on another thread.
 */
package com.jalvedex.webview;

final class MessageTask implements Runnable {
    private String url;
    private int scale;
    private String text;
    private String imageUrl;
    private int hideTimeout;
    private int gravity;

    /**
     * The constructor takes its arguments in a different order from the fields but passes them
     * unchanged.
     */
    MessageTask(String imageUrl, String text, String url, int hideTimeout, int gravity, int scale) {
        this.imageUrl = imageUrl;
        this.text = text;
        this.url = url;
        this.hideTimeout = hideTimeout;
        this.gravity = gravity;
        this.scale = scale;
    }

    @Override
    public final void run() {
        MessagePopup.showMessage(this.imageUrl, this.text, this.url, this.hideTimeout, this.gravity, this.scale);
    }
}
