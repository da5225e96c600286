/*
 * Runnable that calls ActivityManager.exit when run, so the exit can be posted to whichever thread
 * runs the task.
 */
package com.jalvedex.webview;

final class ExitTask implements Runnable {
    ExitTask() {
    }

    @Override
    public final void run() {
        ActivityManager.exit();
    }
}
