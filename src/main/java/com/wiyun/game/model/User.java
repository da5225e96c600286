package com.wiyun.game.model;

/**
 * A player of the game centre.
 */
public class User {
	protected String id;
	protected String name;
	protected int point;
	protected int coins;
	protected String avatarUrl;
	protected int friendCount;
	protected int appCount;
	protected boolean friend;
	protected String lastAppName;
	protected String lastAppId;
	protected int status;
	protected int pendingFriendCount;
	protected int pendingSharingCount;
	protected int pendingChallengeCount;
	protected int pendingCurrentChallengeCount;
	protected int unreadMessageCount;
	protected int noticeCount;
	protected double latitude;
	protected double longitude;
	protected boolean female;
	protected long timestamp;
	/** False for a user who has not yet set up an account of his own (a guest of this device). */
	protected boolean registered;

	public String getId() {
		return id;
	}

	public int getCoins() {
		return coins;
	}

	public boolean isRegistered() {
		return registered;
	}

	public boolean hasLocation() {
		return latitude != 0.0 || longitude != 0.0;
	}
}
