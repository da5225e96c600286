package com.wiyun.game.event;

/**
 * Receives the service answers about the account; called before the web event listeners.
 */
public interface AccountEventListener {
	void onAccountEvent(Event e);
}
