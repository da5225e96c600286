package com.wiyun.game.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each service answer to the account listeners, then to the web listeners, in the order
 * they were added, until one of them stops its propagation.
 */
public class EventBus {
	private static final EventBus instance = new EventBus();

	private final List<AccountEventListener> accountListeners = new CopyOnWriteArrayList<AccountEventListener>();
	private final List<WebEventListener> webListeners = new CopyOnWriteArrayList<WebEventListener>();

	public static EventBus getInstance() {
		return instance;
	}

	public void addAccountEventListener(AccountEventListener l) {
		accountListeners.add(l);
	}

	public void removeAccountEventListener(AccountEventListener l) {
		accountListeners.remove(l);
	}

	public void addWebEventListener(WebEventListener l) {
		webListeners.add(l);
	}

	public void removeWebEventListener(WebEventListener l) {
		webListeners.remove(l);
	}

	public void post(Event e) {
		for (AccountEventListener l : accountListeners) {
			if (!e.propagate)
				return;
			l.onAccountEvent(e);
		}
		for (WebEventListener l : webListeners) {
			if (!e.propagate)
				return;
			l.onWebEvent(e);
		}
	}
}
