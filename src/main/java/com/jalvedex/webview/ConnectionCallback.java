package com.jalvedex.webview;

/**
 * Receives connecting, established and lost events, plus chat session ID changes, and exposes a
 * threading flag.
 */
public interface ConnectionCallback {
	void onConnecting();

	void onConnectionEstablished();

	void onConnectionLost();

	boolean isRunInMainThread();

	void onChatSessionIDUpdated(String oldID, String newID);
}
