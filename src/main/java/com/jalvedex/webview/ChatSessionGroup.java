/*
 * A group of open chat sessions, hidden when empty. Its add also writes an opening system line
 * into the newly added item's chat. The line depends on the item type, and for a room in state 0
 * add also sends command 21 with the room id.
 */
package com.jalvedex.webview;

public final class ChatSessionGroup extends ChatTargetGroup<BaseItem> {
	public ChatSessionGroup() {
		super();
		setName(LocalStrings.getString("chatting.name"));
		setReserveHeader(false);
		setIcon(ResourceUtils.drawable("chat"));
	}

	@Override
	public final boolean add(BaseItem item) {
		boolean result = super.add(item);

		// A duplicate add returns false and posts nothing, so the opening line appears once per
		// session.
		if (result) {
			if ((item instanceof SocialUser)) {
				// A nonzero state gets the online line and state 0 gets the offline line, each
				// prefixed by the nickname.
				if (item.state != 0)
					item.addSystemMessage(((SocialUser) item).nickname + ResourceUtils.string("base_status_online"));
				else
					item.addSystemMessage(((SocialUser) item).nickname + ResourceUtils.string("base_status_offline"));
			} else if ((item instanceof ChatRoom)) {
				ChatRoom room = (ChatRoom) item;
				// Only rooms in state 0 trigger the send and the login line; a room in any other
				// state gets no message.
				if (room.state == 0) {
					ConnectionManager.getInstance().send(21, new Object[] { Integer.valueOf(room.roomID) });
					room.addSystemMessage(ResourceUtils.string("base_login"));
				}
			} else if ((item instanceof PrivateChat)) {
				PrivateChat privateChat = (PrivateChat) item;
				item.addSystemMessage(LocalStrings.getString("chat.msg.sys.private.chat.with") + privateChat.nickname);
			}
			// The item's monitors are told, so views pick up the new system line.
			item.fireDataStateChanged();
		}
		return result;
	}
}
