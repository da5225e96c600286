package com.jalvedex.webview;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat socket client. It connects to the chat server, logs in with the social session,
 * sends the commands its callers give it and hands what the server pushes to the main thread,
 * where FriendManager's friends, chats and rooms are updated. When the connection drops it
 * connects again after a growing pause (2 s doubling up to 32 s) until disposed.
 *
 * The server is "host:port" from the system property "jalvedex.chat.server"; without it the
 * social server's host (Config.baseUrl) on port 8002.
 *
 * Every message in either direction is a list framed by SocketChannelConnection (4-byte
 * big-endian length, then Codec.dumps); its first element is the command.
 * Sent by the client:
 *   [1, uid, nickname, sessionKey, sessionExtra]   log in, sent on every connect
 *   [6, -1, toUid, text]                          private message to a friend
 *   [7, -1, toUid, jpegBytes, format]             photo to a friend
 *   [21, roomID] / [22, roomID, text] / [23, roomID]   join a room, say, leave
 *   [32, toSid, text]                             message in a private chat session
 *   [601, uid]                                    delete a friend
 *   [602, id]                                     ask for the string of an id
 *   [9999]                                        heartbeat (SocketChannelConnection)
 * Pushed by the server:
 *   [1, sessionID]                                logged in; sessionID is the user's sid as text
 *   [2, uid, online]                              a user came online (1) or went offline (0)
 *   [3, uid, miniblog, secondsAgo]                a friend's status line
 *   [6, fromUid, text]                            private message from a friend
 *   [7, fromUid, pictureUrl]                      photo from a friend
 *   [20, roomID, name, userCount, maxUsers, ...]  the rooms, four entries each
 *   [21, roomID, uid, sid, nickname, ...]         joined a room, with its users (three entries each)
 *   [22, roomID, fromUid, text]                   said in a room
 *   [23, roomID]                                  out of a room
 *   [24, roomID, uid, sid, nickname]              a user joined a room
 *   [25, roomID, uid]                             a user left a room
 *   [32, fromSid, fromUid, nickname, text]        message in a private chat session
 *   [601, uid]                                    a friend is gone from the friend list
 *   [602, id, string]                             the string of an id
 *   [603, dbName, scope, sql, 0, [params]]        a setting database update
 *   [604, [feature, visible, ...]]                which features are visible
 */
public final class ConnectionThread extends Thread implements SocketConnection.ConnectionStateListener {
	public static final String SERVER_PROPERTY = "jalvedex.chat.server";
	private static final int DEFAULT_PORT = 8002;
	private static final ArrayList<WeakReference<ConnectionCallback>> delegates = new ArrayList<WeakReference<ConnectionCallback>>();

	private volatile boolean disposed;
	private volatile SocketConnection connection;
	private String sessionID;
	private final ResponseListener responseListener = new ResponseListener() {
		@Override
		public final void handleServerResponse(List response) {
			handleResponse(response);
		}
	};

	public ConnectionThread() {
		super("ConnectionThread");
		setDaemon(true);
	}

	public static void addConnectionDelegate(ConnectionCallback delegate) {
		synchronized (delegates) {
			StringUtils.remove(delegates, delegate);
			StringUtils.add(delegates, delegate);
		}
	}

	public static void removeConnectionDelegate(ConnectionCallback delegate) {
		synchronized (delegates) {
			StringUtils.remove(delegates, delegate);
		}
	}

	private static ArrayList<ConnectionCallback> liveDelegates() {
		ArrayList<ConnectionCallback> result = new ArrayList<ConnectionCallback>();
		synchronized (delegates) {
			StringUtils.clearReferences(delegates);
			for (WeakReference<ConnectionCallback> ref : delegates) {
				ConnectionCallback delegate = ref.get();
				if (delegate != null)
					result.add(delegate);
			}
		}
		return result;
	}

	/** 0 connecting, 1 established, 2 lost: each delegate hears it on the thread it asks for. */
	private static void fireConnectionEvent(int event) {
		for (ConnectionCallback delegate : liveDelegates()) {
			Runnable runnable;
			if (event == 0)
				runnable = new ConnectingRunnable(delegate);
			else if (event == 1)
				runnable = new ConnectionEstablishedRunnable(delegate);
			else
				runnable = new ConnectionLostRunnable(delegate);
			if (delegate.isRunInMainThread())
				ViewUtils.post(runnable);
			else
				runnable.run();
		}
	}

	public final void dispose() {
		this.disposed = true;
		interrupt();
		SocketConnection conn = this.connection;
		if (conn != null)
			conn.close();
	}

	@Override
	public final void onConnectionStateUpdated(int from, int to) {
		if (this.disposed)
			return;
		if (to == 1) {
			fireConnectionEvent(0);
		} else if (to == 2 && from != 2) {
			FriendManager fm = FriendManager.getInstance();
			send(1, Integer.valueOf(fm.getUID()), fm.getNickname(), fm.getSessionKey(), fm.sessionExtra);
			SettingsProvider.getInstance().onConnectionEstablished();
			fireConnectionEvent(1);
		} else if (from == 2) {
			ViewUtils.post(new Runnable() {
				@Override
				public final void run() {
					SettingsProvider.getInstance().onConnectionLost();
				}
			});
			fireConnectionEvent(2);
		}
	}

	@Override
	public final void run() {
		long pause = 2000L;
		while (!this.disposed) {
			try {
				// The server knows the user by the social session, so there is nothing to do
				// before login has given one.
				if (FriendManager.getInstance().getSessionKey() == null) {
					Thread.sleep(500L);
					continue;
				}
				String server = System.getProperty(SERVER_PROPERTY);
				if (server == null)
					server = (Config.baseUrl == null ? "localhost" : Config.baseUrl.getHost()) + ":" + DEFAULT_PORT;
				int colon = server.lastIndexOf(':');
				String host = colon < 0 ? server : server.substring(0, colon);
				int port = colon < 0 ? DEFAULT_PORT : Integer.parseInt(server.substring(colon + 1));

				SocketConnection conn = SocketConnection.getConnecter(0, this);
				this.connection = conn;
				conn.connect(host, port);
				if (conn.state() == 2)
					pause = 2000L;
				while (!this.disposed && conn.state() == 2) {
					byte[] message = conn.recv();
					if (message == null) {
						Thread.sleep(50L);
						continue;
					}
					Object response = Codec.loads(message);
					if (response instanceof List && !((List) response).isEmpty())
						ViewUtils.post(new ServerResponseRunnable(this.responseListener, (List) response));
				}
				conn.close();
				if (!this.disposed) {
					Thread.sleep(pause);
					pause = Math.min(pause * 2, 32000L);
				}
			} catch (InterruptedException e) {
				// dispose() interrupts; the loop condition ends the thread.
			} catch (Exception e) {
				Codec.Logger.e(e, "chat connection failed");
			}
		}
		SocketConnection conn = this.connection;
		if (conn != null)
			conn.close();
	}

	public final boolean send(int command, Object... params) {
		SocketConnection conn = this.connection;
		if (conn == null || conn.state() != 2)
			return false;
		ArrayList<Object> message = new ArrayList<Object>(params.length + 1);
		message.add(Integer.valueOf(command));
		for (int i = 0; i < params.length; i++)
			message.add(params[i]);
		return conn.send(message);
	}

	private static int intAt(List list, int index) {
		return StringUtils.intValue(list.get(index), 0);
	}

	private static String stringAt(List list, int index) {
		Object value = list.get(index);
		return value == null ? null : value.toString();
	}

	/**
	 * Runs on the main thread with one message from the server.
	 */
	final void handleResponse(List response) {
		FriendManager fm = FriendManager.getInstance();
		try {
			int command = intAt(response, 0);
			switch (command) {
			case 1: {
				String oldID = this.sessionID;
				this.sessionID = stringAt(response, 1);
				for (ConnectionCallback delegate : liveDelegates())
					delegate.onChatSessionIDUpdated(oldID, this.sessionID);
				break;
			}
			case 2: {
				SocialUser user = fm.friends.findByUID(intAt(response, 1));
				if (user != null) {
					user.updateOnline(intAt(response, 2) != 0);
					fm.friends.resort();
					user.fireDataStateChanged();
				}
				break;
			}
			case 3:
				fm.friends.updateMiniblog(intAt(response, 1), stringAt(response, 2), intAt(response, 3));
				fm.friends.resort();
				break;
			case 6:
			case 7: {
				int uid = intAt(response, 1);
				SocialUser user = fm.friends.findByUID(uid);
				if (user == null || fm.blockedUserIds.contains(Integer.valueOf(uid)))
					break;
				String text = stringAt(response, 2);
				if (command == 7)
					text = "[Picture " + text + "]";
				fm.chatSessions.add(user);
				user.addChatMessage(text, user, 0);
				user.fireDataStateChanged();
				break;
			}
			case 20:
				for (int i = 1; i + 3 < response.size(); i += 4) {
					int roomID = intAt(response, i);
					ChatRoom room = fm.chatRooms.findByRoomID(roomID);
					if (room == null) {
						room = new ChatRoom();
						room.roomID = roomID;
						fm.chatRooms.add(room);
					}
					room.name = stringAt(response, i + 1);
					room.userCount = intAt(response, i + 2);
					room.maxUsers = intAt(response, i + 3);
				}
				break;
			case 21: {
				ChatRoom room = fm.chatRooms.findByRoomID(intAt(response, 1));
				if (room == null)
					break;
				room.state = 1;
				for (int i = 2; i + 2 < response.size(); i += 3)
					room.addUser(newRoomUser(intAt(response, i), intAt(response, i + 1), stringAt(response, i + 2)));
				room.fireDataStateChanged();
				break;
			}
			case 22: {
				ChatRoom room = fm.chatRooms.findByRoomID(intAt(response, 1));
				if (room == null || room.state == 0)
					break;
				int uid = intAt(response, 2);
				if (fm.blockedUserIds.contains(Integer.valueOf(uid)))
					break;
				ChatRoomUser sender = room.findUser(uid);
				if (sender == null)
					sender = newRoomUser(uid, 0, String.valueOf(uid));
				room.addChatMessage(stringAt(response, 3), sender, 0);
				room.fireDataStateChanged();
				break;
			}
			case 23: {
				ChatRoom room = fm.chatRooms.findByRoomID(intAt(response, 1));
				if (room != null) {
					room.logout();
					room.fireDataStateChanged();
				}
				break;
			}
			case 24: {
				ChatRoom room = fm.chatRooms.findByRoomID(intAt(response, 1));
				if (room != null && room.state != 0) {
					ChatRoomUser user = newRoomUser(intAt(response, 2), intAt(response, 3), stringAt(response, 4));
					room.addUser(user);
					// A user let in by the room's allow setting may chat in private too.
					if (room.joined)
						fm.allowedUserIds.add(Integer.valueOf(user.userID));
					room.fireDataStateChanged();
				}
				break;
			}
			case 25: {
				ChatRoom room = fm.chatRooms.findByRoomID(intAt(response, 1));
				if (room != null) {
					room.removeUser(intAt(response, 2));
					room.fireDataStateChanged();
				}
				break;
			}
			case 32: {
				int sid = intAt(response, 1);
				int uid = intAt(response, 2);
				PrivateChat chat = fm.privateChats.findBySID(sid);
				if (chat == null) {
					// Only users allowed in private chat may open one.
					if (!fm.allowedUserIds.contains(Integer.valueOf(uid)))
						break;
					chat = new PrivateChat();
					chat.sid = sid;
					chat.userID = uid;
					chat.nickname = stringAt(response, 3);
					fm.privateChats.add(chat);
				}
				fm.chatSessions.add(chat);
				chat.addChatMessage(stringAt(response, 4), chat, 0);
				chat.fireDataStateChanged();
				break;
			}
			case 601: {
				SocialUser user = fm.friends.findByUID(intAt(response, 1));
				if (user != null) {
					fm.chatSessions.remove(user);
					fm.friends.remove(user);
				}
				break;
			}
			case 602:
				fm.settings.put(intAt(response, 1), stringAt(response, 2));
				fm.settings.fireDataStateChanged();
				break;
			case 603:
				SettingsProvider.getInstance().serverPushedUpdate(new ArrayList(response));
				break;
			case 604:
				SettingsProvider.getInstance().updateFeatureVisible(new ArrayList(response));
				break;
			default:
				break;
			}
			fm.fireDataStateChanged();
		} catch (Exception e) {
			Codec.Logger.e(e, "Failed to handle chat server message %s", response);
		}
	}

	private static ChatRoomUser newRoomUser(int uid, int sid, String nickname) {
		ChatRoomUser user = new ChatRoomUser();
		user.userID = uid;
		user.sid = sid;
		user.nickname = nickname;
		user.online = true;
		return user;
	}

	/**
	 * Receives each message the server pushes, on the main thread.
	 */
	public static interface ResponseListener {
		void handleServerResponse(List response);
	}
}
