package com.jalvedex.webview;

final class TitleMessageTask implements Runnable {
    private String button;
    private int duration;
    private String message;
    private String title;
    private String type;
    private int x;
    private int y;

    TitleMessageTask(String str, String str2, String str3, String str4, int i, int i2, int i3) {
        this.title = str;
        this.message = str2;
        this.button = str3;
        this.type = str4;
        this.x = i;
        this.y = i2;
        this.duration = i3;
    }

    @Override
    public final void run() {
        MessagePopup.showTitleMessage(this.title, this.message, this.button, this.type, this.x, this.y, this.duration);
    }
}
