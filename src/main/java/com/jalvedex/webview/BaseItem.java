/*
 * Holds the chat state shared by every entry the chat list shows: a message list with an unread
 * count, a chat-active flag, and monitors that are told when the item changes. Incoming messages
 * raise the unread count only while the chat is inactive, and activating the chat resets it to
 * zero. Subclasses supply the title, time label and gray-scaling.
 */
package com.jalvedex.webview;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public abstract class BaseItem implements DataSource, Serializable {
	public int state;
	private MonitorRegistry monitors = new MonitorRegistry(this);
	public ChatMessageList messages = new ChatMessageList();
	protected boolean chatActive = false;

	public ChatMessage addChatMessage(CharSequence text, BaseItem from, int type) {
		ChatMessage msg = new ChatMessage(2, from, text, type);
		this.messages.add(msg);
		// While the chat is inactive the message counts as unread and a notification is raised
		// with the sender's image URL, so from must be non-null here.
		if (!(this.chatActive)) {
			this.messages.unreadCount += 1;
			UnreadNotifier.indicateUnread(from.getImageUrl(), msg.text);
		}
		return msg;
	}

	public ChatMessage addSelfMessage(CharSequence text) {
		// Type 1 marks the user's own messages, sent as selfUser; incoming messages use 2 and
		// system lines use 0.
		ChatMessage msg = new ChatMessage(1, FriendManager.getInstance().selfUser, text, 0);
		this.messages.add(msg);
		return msg;
	}

	public ChatMessage addSystemMessage(CharSequence text) {
		// System lines have no sender.
		ChatMessage msg = new ChatMessage(0, null, text, 0);
		this.messages.add(msg);
		return msg;
	}

	@Override
	public void fireDataStateChanged() {
		this.monitors.fireDataStateChanged();
	}

	public Drawable getDefaultDrawable() {
		return null;
	}

	public String getImageUrl() {
		return null;
	}

	public CharSequence getSubtitle() {
		return null;
	}

	public abstract String getTimeLabel();

	public abstract String getTitle();

	public boolean isChatActive() {
		return this.chatActive;
	}

	public abstract boolean isGrayScaled();

	@Override
	public void registerMonitor(DataMonitor monitor) {
		this.monitors.registerMonitor(monitor);
	}

	public void setChatActive(boolean val) {
		this.chatActive = val;
		// Only activating clears the counter; deactivating leaves it as it is until new messages
		// arrive.
		if (val)
			this.messages.unreadCount = 0;
	}

	@Override
	public void unregisterMonitor(DataMonitor monitor) {
		this.monitors.unregisterMonitor(monitor);
	}
}
