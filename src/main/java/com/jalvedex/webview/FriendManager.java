/*
 * A process-wide singleton that holds the signed-in session (key, secret, receipt, user id,
 * nickname and scores) and the chat groups shown in the chat list. The constructor registers the
 * instance for connection events and orders the groups as chat sessions, private chats, rooms,
 * then friends. A non-null session key is what counts as connected, and setting it cancels the
 * network timeout armed by startTimeoutTask. Losing the connection or closing a chat updates the
 * groups and then notifies monitors.
 */
package com.jalvedex.webview;

import com.jalvedex.social.PPYSocialQuery;
import com.jalvedex.social.PPYUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class FriendManager implements DataSource, ConnectionCallback {
	private static FriendManager instance = new FriendManager();
	private String sessionKey;
	private String sessionSecret;
	private String sessionReceipt;
	private long expirationDate;
	private int uid;
	private String nickname;
	private int appID;
	private String apiKey;
	private boolean dev;
	/**
	 * The key used by getScore() and setScore(int), and the fallback when setScore gets a null
	 * key.
	 */
	public String scoreKey;
	/** The extra field (entry 8) of the last session payload. */
	public String sessionExtra;
	/**
	 * Scores by key; a missing key reads as 0.
	 */
	private HashMap<String, Integer> scores;

	public FriendGroup friends;
	private FriendGroup appFriends;
	private FriendGroup nonappFriends;
	public ChatSessionGroup chatSessions;
	public ChatRoomGroup chatRooms;
	public PrivateChatGroup privateChats;
	/**
	 * The section order of the chat list, filled in the constructor.
	 */
	public ArrayList<ChatTargetGroup> groups;
	public SocialUser selfUser;
	public HashSet<Integer> allowedUserIds;
	public HashSet<Integer> blockedUserIds;
	public IdStringCache settings;
	private MonitorRegistry monitors;
	private TimeoutTask timeoutTask;

	private FriendManager() {
		this.expirationDate = 0L;
		this.uid = 0;
		this.scores = new HashMap(4);

		this.dev = false;

		this.friends = new FriendGroup();
		this.appFriends = new FriendGroup();
		this.nonappFriends = new FriendGroup();

		this.chatSessions = new ChatSessionGroup();
		this.chatRooms = new ChatRoomGroup();
		this.privateChats = new PrivateChatGroup();

		this.groups = new ArrayList();

		// Starts with id -1; setUID later replaces it with the session uid.
		this.selfUser = new SocialUser(-1, LocalStrings.getString("card.title.self"));

		this.allowedUserIds = new HashSet(50);
		this.blockedUserIds = new HashSet(10);

		this.settings = new IdStringCache();

		this.monitors = new MonitorRegistry(this);

		// Registers itself for connection events through the static ConnectionThread registry.
		ConnectionThread.addConnectionDelegate(this);
		this.groups.add(this.chatSessions);
		this.groups.add(this.privateChats);
		this.groups.add(this.chatRooms);
		this.groups.add(this.friends);
		fireDataStateChanged();
	}

	public static FriendManager getInstance() {
		return instance;
	}

	public final void cancelTimeoutTask() {
		DelayedTask.cancelTask(this.timeoutTask);
		this.timeoutTask = null;
	}

	public final void clear() {
		// Resets the user and score state; sessionSecret, sessionReceipt, apiKey and dev keep
		// their values, and no monitors are notified.
		this.sessionKey = null;
		this.expirationDate = 0L;
		this.uid = 0;
		this.nickname = null;

		this.scores.clear();
		this.appID = 0;
		this.scoreKey = null;
	}

	public final void clearOnline() {
		this.friends.clearOnline();
	}

	public final void closeChat(BaseItem item) {
		// A null item is ignored.
		if (item != null) {
			item.messages.clear();
			if ((item instanceof ChatRoom)) {
				// For a room, command 23 is sent with the room id, and state 0 makes the room show
				// as logged out.
				ConnectionManager.getInstance().send(23, new Object[] { Integer.valueOf(((ChatRoom) item).roomID) });
				item.state = 0;
			} else if ((item instanceof PrivateChat)) {
				// A private chat is removed from its own group; rooms and users stay in their
				// groups and only leave the session list.
				this.privateChats.remove((PrivateChat) item);
			}
			this.chatSessions.remove(item);
			// After deactivation, later incoming messages count as unread again.
			item.setChatActive(false);

			item.fireDataStateChanged();
			// Both the item and this manager notify their monitors, so the item row and the group
			// lists refresh.
			this.monitors.fireDataStateChanged();
		}
	}

	@Override
	public final void fireDataStateChanged() {
		this.monitors.fireDataStateChanged();
	}

	public final String getApiKey() {
		return this.apiKey;
	}

	public final int getAppID() {
		return this.appID;
	}

	public final long getExpirationDate() {
		return this.expirationDate;
	}

	public final String getNickname() {
		return this.nickname;
	}

	public final int getScore() {
		return getScore(this.scoreKey);
	}

	public final int getScore(String key) {
		Integer score = this.scores.get(key);
		return (score != null ? score.intValue() : 0);
	}

	public final HashMap<String, Integer> getScores() {
		return new HashMap(this.scores);
	}

	public final String getSessionKey() {
		return this.sessionKey;
	}

	public final String getSessionReceipt() {
		return this.sessionReceipt;
	}

	public final String getSessionSecret() {
		return this.sessionSecret;
	}

	public final int getUID() {
		return this.uid;
	}

	public final boolean isAppFriend(int uid) {
		return this.appFriends.isFriend(uid);
	}

	public final boolean isConnected() {
		// Connected means only that a session key is set.
		return (this.sessionKey != null);
	}

	public final boolean isDev() {
		return this.dev;
	}

	public final boolean isFriend(int uid) {
		return this.friends.isFriend(uid);
	}

	public final boolean isNonappFriend(int uid) {
		return this.nonappFriends.isFriend(uid);
	}

	@Override
	public final boolean isRunInMainThread() {
		return true;
	}

	public final ArrayList<PPYUser> listFriends() {
		return this.friends.listUsers();
	}

	@Override
	public final void onChatSessionIDUpdated(String oldSessionID, String newSessionID) {
	}

	@Override
	public final void onConnecting() {
	}

	@Override
	public final void onConnectionEstablished() {
	}

	@Override
	public final void onConnectionLost() {
		// Friends are kept and only get clearOnline, while rooms, sessions and private chats are
		// emptied.
		this.friends.clearOnline();
		this.chatRooms.clear();
		this.chatSessions.clear();
		this.privateChats.clear();

		this.monitors.fireDataStateChanged();
	}

	@Override
	public final void registerMonitor(DataMonitor monitor) {
		this.monitors.registerMonitor(monitor);
	}

	public final void reupdateFriendList(JsonArray ary) {
		// All three friend groups are rebuilt from scratch. Entry 1 fills friends and appFriends,
		// and entry 2 fills friends and nonappFriends, so friends ends up holding both. No
		// monitors are notified.
		this.friends.clear();
		this.appFriends.clear();
		this.nonappFriends.clear();
		this.friends.addUserFromJSON(ary.optJSONArray(1), 0);
		this.appFriends.addUserFromJSON(ary.optJSONArray(1), 0);
		this.friends.addUserFromJSON(ary.optJSONArray(2), 0);
		this.nonappFriends.addUserFromJSON(ary.optJSONArray(2), 0);
	}

	public final void save() {
	}

	public final void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public final void setAppID(int appID) {
		this.appID = appID;
	}

	public final void setDev(boolean dev) {
		this.dev = dev;
	}

	public final void setExpirationDate(long expirationDate) {
		this.expirationDate = expirationDate;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final void setScore(int score) {
		setScore(this.scoreKey, score);
	}

	public final void setScore(String key, int score) {
		String actualkey = key;
		// A null key falls back to scoreKey, so setScore(null, 5) and setScore(5) write the same
		// entry.
		if (actualkey == null) {
			actualkey = this.scoreKey;
		}
		this.scores.put(actualkey, Integer.valueOf(score));
	}

	public final void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
		// A new session key cancels any pending network-timeout warning.
		cancelTimeoutTask();
	}

	public final void setSessionReceipt(String sessionReceipt) {
		this.sessionReceipt = sessionReceipt;
	}

	public final void setSessionSecret(String sessionSecret) {
		this.sessionSecret = sessionSecret;
	}

	public final void setUID(int uid) {
		this.uid = uid;
		// Keeps selfUser's id equal to the session uid.
		this.selfUser.setUserID(this.uid);
	}

	public final void startTimeoutTask() {
		// Only armed while not connected; an earlier pending task is cancelled, so only one runs.
		if (!(isConnected())) {
			DelayedTask.cancelTask(this.timeoutTask);
			this.timeoutTask = new TimeoutTask();
			// Fires after 15000 ms, which is 15 seconds.
			ViewUtils.postDelayed(this.timeoutTask, 15000L);
		}
	}

	@Override
	public final String toString() {
		return ("PPYSession: [" + "UID=" + this.uid + ", " + "nickname=" + this.nickname + ", " + "scores=" + this.scores + "]");
	}

	@Override
	public final void unregisterMonitor(DataMonitor monitor) {
		this.monitors.unregisterMonitor(monitor);
	}

	public final PPYSocialQuery updateNickname(String nickname, PPYSocialQuery.QueryDelegate delegate) {
		// When StringUtils.isEmpty holds, no query is sent and null is returned. Otherwise the
		// submitted query is returned so the caller can track it.
		if (StringUtils.isEmpty(nickname)) {
			return null;
		}
		PPYSocialQuery query = new PPYSocialQuery("w_update_nickname", delegate);
		query.put("name", nickname);
		SocialManager.getInstance().submitQuery(query);
		return query;
	}

	static final class TimeoutTask extends DelayedTask {
		TimeoutTask() {
		}

		@Override
		protected final void runTask() {
			// Only warns with a toast; it does not retry or reset the session.
			if (!(SocialManager.PageTarget.isNetworkAvailable()))
				ViewUtils.toast(LocalStrings.getString("tip.sure.network.available"), true);
		}
	}
}
