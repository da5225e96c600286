package com.jalvedex.webview;

final class ToastTask implements Runnable {
    private String message;

    ToastTask(String str) {
        this.message = str;
    }

    @Override
    public final void run() {
        ViewUtils.toast(this.message, true);
    }
}
