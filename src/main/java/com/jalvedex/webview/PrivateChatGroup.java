/*
 * A group of private chats, hidden when empty, with lookup by session id.
 */
package com.jalvedex.webview;

public final class PrivateChatGroup extends ChatTargetGroup<PrivateChat> {
	public PrivateChatGroup() {
		super();
		setName(ResourceUtils.string("privatechat"));
		setReserveHeader(false);
		setIcon(ResourceUtils.drawable("chatroom_default"));
	}

	public final PrivateChat findBySID(int sid) {
		// A linear scan that returns the first chat with the sid, or null when none matches.
		for (int i = 0; i < this.items.size(); ++i) {
			PrivateChat item = this.items.get(i);
			if (item.sid == sid)
				return item;
		}

		return null;
	}
}
