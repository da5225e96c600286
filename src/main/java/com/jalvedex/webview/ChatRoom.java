/*
 * A chat room entry that tracks its members and keeps userCount equal to the size of the member
 * list after every add or remove. The title combines the name with the current and maximum user
 * counts. State 0 marks a room that is not logged in, which is shown gray.
 */
package com.jalvedex.webview;

import android.graphics.drawable.Drawable;

public final class ChatRoom extends BaseItem {
	public int roomID;
	public String name;
	public int userCount;
	public int maxUsers;
	public boolean joined;
	public ChatTargetGroup<ChatRoomUser> users;
	public boolean locked;
	public String topic;

	public ChatRoom() {
		this.joined = false;

		this.users = new ChatTargetGroup();
	}

	public final void addUser(ChatRoomUser user) {
		// Any member with the same userID is dropped first, so re-adding a user replaces the old
		// entry instead of duplicating it.
		removeUser(user.userID);
		this.users.add(user);
		this.userCount = this.users.size();
	}

	public final ChatRoomUser findUser(int userID) {
		for (int i = 0; i < this.users.size(); ++i) {
			ChatRoomUser user = this.users.get(i);
			if (user.userID == userID)
				return user;
		}

		return null;
	}

	@Override
	public final Drawable getDefaultDrawable() {
		return ResourceUtils.drawable("chatroom_default");
	}

	@Override
	public final String getImageUrl() {
		return ("chatroom_icon?rid=" + this.roomID);
	}

	@Override
	public final String getTimeLabel() {
		return null;
	}

	@Override
	public final String getTitle() {
		// Fills the pattern with name, userCount and maxUsers; for example, room Lobby with 3 of
		// 10 users gives Lobby (3/10).
		return StringUtils.format("%s (%d/%d)", new Object[] { this.name, Integer.valueOf(this.userCount),
				Integer.valueOf(this.maxUsers) });
	}

	@Override
	public final boolean isGrayScaled() {
		return (this.state == 0);
	}

	public final void logout() {
		this.state = 0;
		// State 0 makes the room show gray again; its messages are kept.
		this.users.clear();
	}

	public final ChatRoomUser removeUser(int userID) {
		ChatRoomUser result = null;
		// Only the first member with the id is removed; with no match null is returned, and
		// userCount is still recomputed.
		for (int i = 0; i < this.users.size(); ++i) {
			ChatRoomUser user = this.users.get(i);
			if (user.userID == userID) {
				result = this.users.remove(i);
				break;
			}
		}
		this.userCount = this.users.size();
		return result;
	}
}
