package com.jalvedex.webview;

/**
 * Wraps a callback so that its onConnectionLost call can be posted and run later.
 */
final class ConnectionLostRunnable implements Runnable {
	private ConnectionCallback callback;

	ConnectionLostRunnable(ConnectionCallback callback) {
		this.callback = callback;
	}

	public final void run() {
		this.callback.onConnectionLost();
	}
}
