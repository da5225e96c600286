package com.jalvedex.webview;

/**
 * Wraps a callback so that its onConnectionEstablished call can be posted and run later.
 */
final class ConnectionEstablishedRunnable implements Runnable {
	private ConnectionCallback callback;

	ConnectionEstablishedRunnable(ConnectionCallback callback) {
		this.callback = callback;
	}

	public final void run() {
		this.callback.onConnectionEstablished();
	}
}
