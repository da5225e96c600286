package com.jalvedex.webview;

import java.lang.ref.WeakReference;

/**
 * Base for socket connections. It holds the numeric state and reports each change made by setState
 * to a weakly held listener. getConnecter ignores its version argument and always returns a
 * SocketChannelConnection.
 */
public abstract class SocketConnection {

	public static interface ConnectionStateListener {
		void onConnectionStateUpdated(int from, int to);
	}

	// 0 idle, 1 connecting, 2 connected, 3 disconnected
	protected int state;
	/**
	 * Set by SocketChannelConnection when its network thread starts.
	 */
	public long startTime;

	/**
	 * Held weakly, so the connection does not keep its listener alive. Notifications stop once the
	 * listener is collected.
	 */
	private WeakReference<ConnectionStateListener> listenerRef;

	public SocketConnection(ConnectionStateListener listener) {
		state = 0;
		listenerRef = new WeakReference<ConnectionStateListener>(listener);
	}

	public abstract void close();

	public abstract void connect(String host, int port);

	public static SocketConnection getConnecter(int version, ConnectionStateListener listener) {
		return new SocketChannelConnection(listener);
	}

	public abstract byte[] recv();

	public abstract boolean send(Object message);

	public void setState(int state) {
		int oldState = this.state;
		this.state = state;
		// Setting the same state twice sends no notification. The listener runs on whichever
		// thread calls setState, which includes the network thread.
		if (oldState != state) {
			ConnectionStateListener listener = listenerRef == null ? null : listenerRef
					.get();
			if (listener != null) {
				listener.onConnectionStateUpdated(oldState, state);
			}
		}
	}

	public abstract int state();
}
