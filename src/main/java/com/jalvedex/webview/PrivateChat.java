/*
 * A private chat session entry, titled by nickname and never gray-scaled; sid identifies it in
 * PrivateChatGroup and in the command ConnectionManager sends for it.
 */
package com.jalvedex.webview;

public final class PrivateChat extends BaseItem {
	public int userID;
	public int sid;
	public String nickname;

	public PrivateChat() {
		// Starts in state 1 instead of the default 0.
		this.state = 1;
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
