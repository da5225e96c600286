package standin.social;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.jalvedex.webview.Codec;

/**
 * Stand-in for the social SDK's chat server: a socket on 127.0.0.1 (ephemeral port) speaking the
 * client's framing, a 4-byte big-endian length and then the value in the SDK's tagged binary form
 * (Codec.dumps / Codec.loads). Each message is a list whose first item is the command, as the SDK's
 * ConnectionThread lists them.
 *
 * From clients: 1 [uid, nickname, sessionKey, extra] log in first, then 6 [-1, uid, text] and
 * 7 [-1, uid, bytes, format] to a friend, 21/22/23 [room] join, [room, text] say, [room] leave,
 * 32 [sid, text] to a room user's session, 601 [uid] delete a friend, 602 [id] ask for an id's
 * string (a user's nickname), 9999 heartbeat.
 * To clients: 1 [sessionID], 2 [uid, online], 3 [uid, miniblog, secondsAgo], 6 [uid, text],
 * 7 [uid, pictureUrl], 20 [room, name, users, max, ...], 21 [room, uid, sid, nickname, ...] on
 * joining, 22 [room, uid, text], 23 [room] to the leaver, 24 [room, uid, sid, nickname] and
 * 25 [room, uid] to the others, 32 [sid, uid, nickname, text], 601 [uid], 602 [id, text].
 * Users and friendships come from the social stand-in; rooms, presence and sessions live here.
 */
public class ChatServer {
	private static final int LOGIN = 1;
	private static final int ONLINE = 2;
	private static final int MINIBLOG = 3;
	private static final int ROOMS = 20;
	private static final int ROOM_JOINED = 24;
	private static final int ROOM_LEFT = 25;
	private static final int MAX_ROOM_USERS = 50;

	private final SocialServer social;
	private ServerSocket serverSocket;
	private final List<Client> clients = new ArrayList<Client>();
	private final Map<Integer, String> roomNames = new LinkedHashMap<Integer, String>();
	private final Map<Integer, List<Client>> roomMembers = new HashMap<Integer, List<Client>>();
	private int nextSession = 1;
	private volatile boolean running;

	final class Client implements Runnable {
		final Socket socket;
		final DataOutputStream out;
		SocialServer.User user;
		int session;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (running) {
					int length = in.readInt();
					byte[] data = new byte[length];
					in.readFully(data);
					Object message = Codec.loads(data);
					if (message instanceof List && !((List) message).isEmpty())
						handle(this, (List) message);
				}
			} catch (Exception e) {
				// closed or broken: the client is gone
			}
			drop(this);
		}

		synchronized void send(Object... message) {
			try {
				byte[] data = Codec.dumps(Arrays.asList(message));
				out.writeInt(data.length);
				out.write(data);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	public ChatServer(SocialServer social) {
		this.social = social;
		social.setChatServer(this);
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		running = true;
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				while (running) {
					try {
						Client client = new Client(serverSocket.accept());
						synchronized (ChatServer.this) {
							clients.add(client);
						}
						new Thread(client, "chat-standin-client").start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "chat-standin-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (Exception e) {
		}
		for (Client client : snapshot())
			client.close();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Opens a room that clients see in the room list. */
	public synchronized void addRoom(int roomId, String name) {
		roomNames.put(roomId, name);
		roomMembers.put(roomId, new ArrayList<Client>());
	}

	/** Drops every client connection, as a server restart would; clients may reconnect. */
	public void dropAll() {
		for (Client client : snapshot())
			client.close();
	}

	public synchronized boolean isOnline(int uid) {
		return find(uid) != null;
	}

	public synchronized List<Integer> roomUsers(int roomId) {
		List<Integer> uids = new ArrayList<Integer>();
		List<Client> members = roomMembers.get(roomId);
		if (members != null)
			for (Client member : members)
				uids.add(member.user.uid);
		return uids;
	}

	/** A news entry becomes the user's miniblog line at the friends online. */
	void pushMiniblog(SocialServer.User user, String text) {
		for (Client client : snapshot())
			if (client.user != null && social.areFriends(user, client.user))
				client.send(MINIBLOG, user.uid, text, 0);
	}

	private synchronized List<Client> snapshot() {
		return new ArrayList<Client>(clients);
	}

	private synchronized Client find(int uid) {
		for (Client client : clients)
			if (client.user != null && client.user.uid == uid)
				return client;
		return null;
	}

	private synchronized Client findSession(int session) {
		for (Client client : clients)
			if (client.user != null && client.session == session)
				return client;
		return null;
	}

	private void handle(Client from, List message) {
		int command = intAt(message, 0);
		if (from.user == null) {
			SocialServer.User user = command == LOGIN ? social.findBySid(stringAt(message, 3)) : null;
			if (user == null) {
				from.close();
				return;
			}
			synchronized (this) {
				from.user = user;
				from.session = nextSession++;
			}
			from.send(LOGIN, String.valueOf(from.session));
			List<Object> rooms = new ArrayList<Object>();
			rooms.add(ROOMS);
			synchronized (this) {
				for (Map.Entry<Integer, String> room : roomNames.entrySet())
					rooms.addAll(Arrays.asList((Object) room.getKey(), room.getValue(), roomMembers.get(room.getKey()).size(),
							MAX_ROOM_USERS));
			}
			from.send(rooms.toArray());
			for (Client other : snapshot())
				if (other != from && other.user != null && social.areFriends(user, other.user)) {
					other.send(ONLINE, user.uid, 1);
					from.send(ONLINE, other.user.uid, 1);
				}
			return;
		}
		SocialServer.User user = from.user;
		switch (command) {
		case 6:
		case 7: {
			Client to = find(intAt(message, 2));
			if (to == null || !social.areFriends(user, to.user))
				break;
			if (command == 6) {
				to.send(6, user.uid, stringAt(message, 3));
			} else if (message.get(3) instanceof byte[]) {
				int photo = social.storePhoto((byte[]) message.get(3));
				to.send(7, user.uid, social.getBaseUrl() + "chatphoto?id=" + photo);
			}
			break;
		}
		case 21: {
			int room = intAt(message, 1);
			List<Client> members;
			List<Object> joined = new ArrayList<Object>();
			joined.add(21);
			joined.add(room);
			synchronized (this) {
				members = roomMembers.get(room);
				if (members == null)
					break;
				if (!members.contains(from))
					members.add(from);
				members = new ArrayList<Client>(members);
			}
			for (Client member : members)
				joined.addAll(Arrays.asList((Object) member.user.uid, member.session, member.user.nickname));
			from.send(joined.toArray());
			for (Client member : members)
				if (member != from)
					member.send(ROOM_JOINED, room, user.uid, from.session, user.nickname);
			break;
		}
		case 22:
			for (Client member : members(intAt(message, 1), from))
				member.send(22, intAt(message, 1), user.uid, stringAt(message, 2));
			break;
		case 23:
			leave(from, intAt(message, 1));
			break;
		case 32: {
			Client to = findSession(intAt(message, 1));
			if (to != null)
				to.send(32, from.session, user.uid, user.nickname, stringAt(message, 2));
			break;
		}
		case 601: {
			int friend = intAt(message, 1);
			social.removeFriend(user.uid, friend);
			Client other = find(friend);
			if (other != null)
				other.send(601, user.uid);
			break;
		}
		case 602: {
			int id = intAt(message, 1);
			SocialServer.User named = social.findByUid(id);
			from.send(602, id, named == null ? "" : named.nickname);
			break;
		}
		default:
			break;
		}
	}

	/** Members of a room the sender is in, the sender left out. */
	private synchronized List<Client> members(int room, Client from) {
		List<Client> members = roomMembers.get(room);
		List<Client> result = new ArrayList<Client>();
		if (members != null && members.contains(from))
			for (Client member : members)
				if (member != from)
					result.add(member);
		return result;
	}

	private void leave(Client from, int room) {
		List<Client> rest;
		synchronized (this) {
			List<Client> members = roomMembers.get(room);
			if (members == null || !members.remove(from))
				return;
			rest = new ArrayList<Client>(members);
		}
		for (Client member : rest)
			member.send(ROOM_LEFT, room, from.user.uid);
		from.send(23, room);
	}

	private void drop(Client client) {
		synchronized (this) {
			if (!clients.remove(client))
				return;
		}
		client.close();
		if (client.user == null)
			return;
		List<Integer> rooms;
		synchronized (this) {
			rooms = new ArrayList<Integer>(roomMembers.keySet());
		}
		for (Integer room : rooms)
			leave(client, room);
		if (find(client.user.uid) == null)
			for (Client other : snapshot())
				if (other.user != null && social.areFriends(client.user, other.user))
					other.send(ONLINE, client.user.uid, 0);
	}

	private static int intAt(List message, int index) {
		Object value = index < message.size() ? message.get(index) : null;
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	private static String stringAt(List message, int index) {
		Object value = index < message.size() ? message.get(index) : null;
		return value == null ? null : value.toString();
	}
}
