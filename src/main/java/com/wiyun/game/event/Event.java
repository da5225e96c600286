package com.wiyun.game.event;

/**
 * An answer of the game-centre service, handed to the listeners by {@link EventBus}.
 */
public class Event {
	/** What kind of answer this is (e.g. 89 product item, 94 purchased items, 96 ajax response). */
	public int type;
	/** Id of the request this answers, as the request call returned it. */
	public long requestId;
	/** True when the request failed; data then holds the error message. */
	public boolean failed;
	/** HTTP-like status code of the answer. */
	public int code;
	/** Key of the request that the caller chose (the ajax sequence number). */
	public Object key;
	/** The answer itself. */
	public Object data;
	/** Further detail of the answer. */
	public Object extra;
	/** A listener sets this to false to keep the event from the listeners after it. */
	public boolean propagate = true;

	public Event(int type, long requestId) {
		this.type = type;
		this.requestId = requestId;
	}
}
