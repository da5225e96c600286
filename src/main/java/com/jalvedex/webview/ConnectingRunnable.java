package com.jalvedex.webview;

/**
 * Wraps a callback so that its onConnecting call can be posted and run later.
 */
final class ConnectingRunnable implements Runnable {
	private ConnectionCallback callback;

	ConnectingRunnable(ConnectionCallback callback) {
		this.callback = callback;
	}

	public final void run() {
		this.callback.onConnecting();
	}
}
