/*
 * Runnable that shows its message through ViewUtils.toast with the true flag when run.
 */
package com.jalvedex.webview;

final class ToastTask implements Runnable {
    private String message;

    ToastTask(String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        ViewUtils.toast(this.message, true);
    }
}
