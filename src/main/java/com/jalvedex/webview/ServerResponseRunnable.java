package com.jalvedex.webview;

import java.util.List;

/**
 * Carries a response list to a ResponseListener so that handleServerResponse can run later, on
 * whichever thread this runnable is posted to.
 */
final class ServerResponseRunnable implements Runnable {
	private ConnectionThread.ResponseListener responseListener;
	private List response;

	ServerResponseRunnable(ConnectionThread.ResponseListener responseListener, List response) {
		this.responseListener = responseListener;
		this.response = response;
	}

	public final void run() {
		responseListener.handleServerResponse(this.response);
	}
}
