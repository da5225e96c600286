package com.jalvedex.webview;

/**
 * State of one pipelined HTTP session, updated through Codec.Logger: how many requests may be in
 * flight, the queue of sent requests, who is told when one is answered, and the last error status.
 */
public final class Session {
	public interface Q {
		PendingEvent removeNextEvent();
	}

	public interface D {
		void eventDispatched(Object payload);
	}

	public int pipelineDepth = 1;
	public Q queue;
	public D dispatcher;
	public int statusCode;
}
