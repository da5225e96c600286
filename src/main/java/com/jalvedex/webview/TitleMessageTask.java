/*
 * Runnable that stores every argument of MessagePopup.showTitleMessage and makes that call when
 * run. This lets a titled popup be queued and shown later on another thread.
 */
package com.jalvedex.webview;

final class TitleMessageTask implements Runnable {
    private String text;
    private int hideTimeout;
    private String imageUrl;
    private String title;
    private String url;
    private int gravity;
    private int scale;

    /**
     * Arguments are passed to showTitleMessage in the same order the constructor takes them.
     */
    TitleMessageTask(String title, String imageUrl, String text, String url, int hideTimeout, int gravity, int scale) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.text = text;
        this.url = url;
        this.hideTimeout = hideTimeout;
        this.gravity = gravity;
        this.scale = scale;
    }

    @Override
    public final void run() {
        MessagePopup.showTitleMessage(this.title, this.imageUrl, this.text, this.url, this.hideTimeout, this.gravity, this.scale);
    }
}
