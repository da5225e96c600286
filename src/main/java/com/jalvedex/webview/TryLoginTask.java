/*
 * Runnable that asks the WebCache held by SocialManager to try logging in.
 */
package com.jalvedex.webview;

final class TryLoginTask implements Runnable {
    TryLoginTask() {
    }

    @Override
    public final void run() {
        SocialManager.getInstance().getWebCache().tryLogin();
    }
}
