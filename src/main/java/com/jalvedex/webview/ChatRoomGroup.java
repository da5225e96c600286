/*
 * A group of chat rooms whose header stays visible even when empty, with lookup by room id.
 */
package com.jalvedex.webview;

public final class ChatRoomGroup extends ChatTargetGroup<ChatRoom> {
	public ChatRoomGroup() {
		super();
		setName(ResourceUtils.string("chatroom"));
		setReserveHeader(true);
		setIcon(ResourceUtils.drawable("group"));
	}

	public final ChatRoom findByRoomID(int roomID) {
		// A linear scan that returns the first room with the id, or null.
		for (int i = 0; i < this.items.size(); ++i) {
			ChatRoom item = this.items.get(i);
			if (item.roomID == roomID)
				return item;
		}

		return null;
	}
}
