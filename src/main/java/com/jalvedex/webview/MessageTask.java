package com.jalvedex.webview;

final class MessageTask implements Runnable {
    private String button;
    private int duration;
    private String message;
    private String title;
    private int x;
    private int y;

    MessageTask(String str, String str2, String str3, int i, int i2, int i3) {
        this.title = str;
        this.message = str2;
        this.button = str3;
        this.x = i;
        this.y = i2;
        this.duration = i3;
    }

    @Override
    public final void run() {
        MessagePopup.showMessage(this.title, this.message, this.button, this.x, this.y, this.duration);
    }
}
