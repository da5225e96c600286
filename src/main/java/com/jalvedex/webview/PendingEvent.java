package com.jalvedex.webview;

/**
 * A request waiting in a Session's pipeline; its payload goes to the dispatcher once the server
 * has answered it.
 */
public final class PendingEvent {
	public Object payload;
}
