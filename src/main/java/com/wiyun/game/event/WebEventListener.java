package com.wiyun.game.event;

/**
 * Receives the service answers to web, billing and user requests.
 */
public interface WebEventListener {
	void onWebEvent(Event e);
}
