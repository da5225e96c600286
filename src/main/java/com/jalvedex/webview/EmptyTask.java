/*
 * Runnable whose run does nothing, for callers that need a task but have no work.
 */
package com.jalvedex.webview;

final class EmptyTask implements Runnable {
    EmptyTask() {
    }

    @Override
    public final void run() {
    }
}
