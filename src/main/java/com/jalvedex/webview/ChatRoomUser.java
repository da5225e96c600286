/*
 * A member of a chat room, titled by nickname and never gray-scaled, with its image URL built from
 * userID.
 */
package com.jalvedex.webview;

public final class ChatRoomUser extends BaseItem {
	public int userID;
	public int sid;
	public String nickname;
	public boolean online;

	@Override
	public final String getImageUrl() {
		return ImageUrls.composeImageUrl(this.userID);
	}

	@Override
	public final CharSequence getSubtitle() {
		// Shows the allow or disallow string depending on whether FriendManager lists this userID
		// as allowed.
		return (FriendManager.getInstance().allowedUserIds.contains(Integer.valueOf(this.userID)) ? ResourceUtils
				.string("allow") : ResourceUtils.string("disallow"));
	}

	@Override
	public final String getTimeLabel() {
		return null;
	}

	@Override
	public final String getTitle() {
		return this.nickname;
	}

	@Override
	public final boolean isGrayScaled() {
		return false;
	}
}
