package standin.social;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.jalvedex.webview.Codec;
import com.jalvedex.webview.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the social SDK's web server (com.jalvedex): plain HTTP on 127.0.0.1, ephemeral
 * port. It answers the SDK's login in its envelope (__COMPOSITE__ / __PAYLOAD__ / __ORIGINAL__;
 * command 0 = session, command 1 = friend lists), plain static_* pages (to anyone, with per-user
 * content where a session is sent), json_updatescore,
 * json_postnewsfeed, query, the photo uploads (command 71) and avatars; a toast (command 6) when a
 * score passes a friend's and an overlay message (command 5) at login for a waiting challenge.
 * Payments (the w_payment query) are never paid. A login without API key or device is refused.
 * Users of one API key are each other's friends until one deletes the other. All state is in
 * memory and comes from what the clients send. Requests are routed by the last path segment,
 * whatever base path Config names.
 */
public class SocialServer {
	/** One signed-in device. */
	public static final class User {
		public final int uid;
		public final String sid;
		public final String device;
		public final String apiKey;
		public String nickname;
		public final Map<String, Integer> scores = new LinkedHashMap<String, Integer>();
		public final List<String> feed = new ArrayList<String>();
		public byte[] avatar;
		public final Set<Integer> achievements = new TreeSet<Integer>();

		User(int uid, String sid, String device, String apiKey) {
			this.uid = uid;
			this.sid = sid;
			this.device = device;
			this.apiKey = apiKey;
			this.nickname = "Player" + uid;
		}
	}

	/** A challenge sent through the w_send_challenge query. */
	public static final class Challenge {
		public int id, definitionId, senderUid, receiverUid, type, status;
		public String message, payload;
	}

	private static final int SESSION_LIFE = 24 * 3600;

	private HttpServer server;
	private final Map<String, User> usersByDevice = new HashMap<String, User>();
	private final Map<String, User> usersBySid = new HashMap<String, User>();
	private final Map<Integer, User> usersByUid = new HashMap<Integer, User>();
	/** Pairs "a:b" (a < b) of users who are no longer friends. */
	private final Set<String> removedFriends = new HashSet<String>();
	private final Map<Integer, byte[]> photos = new HashMap<Integer, byte[]>();
	private final List<Challenge> challenges = new ArrayList<Challenge>();
	private final List<String> requestLog = new ArrayList<String>();
	private int nextUid = 1001;
	private int nextPhotoId = 1;
	private ChatServer chat;

	/** For a run: starts both stand-ins with one room and prints the settings that point the SDK at them. */
	public static void main(String[] args) throws Exception {
		SocialServer social = new SocialServer();
		social.start();
		ChatServer chat = new ChatServer(social);
		chat.start();
		chat.addRoom(1, "Lobby");
		System.out.println("jalvedex.social.server=" + social.getBaseUrl());
		System.out.println("jalvedex.chat.server=127.0.0.1:" + chat.getPort());
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	public synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** Base URL with a trailing slash, e.g. http://127.0.0.1:40123/ */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The chat stand-in that learns of deleted friends and news through this server. */
	public void setChatServer(ChatServer chat) {
		this.chat = chat;
	}

	public synchronized List<String> getRequestLog() {
		return new ArrayList<String>(requestLog);
	}

	public synchronized User findBySid(String sid) {
		return sid == null ? null : usersBySid.get(sid);
	}

	public synchronized User findByUid(int uid) {
		return usersByUid.get(uid);
	}

	public synchronized List<Challenge> getChallenges() {
		return new ArrayList<Challenge>(challenges);
	}

	/** Signs a device in as a client's login does; a test's second user comes this way. */
	public synchronized User login(String device, String apiKey) {
		User user = usersByDevice.get(apiKey + "/" + device);
		if (user == null) {
			int uid = nextUid++;
			user = new User(uid, Integer.toHexString(uid * 7919) + Long.toHexString(System.nanoTime()), device, apiKey);
			usersByDevice.put(apiKey + "/" + device, user);
			usersBySid.put(user.sid, user);
			usersByUid.put(uid, user);
		}
		return user;
	}

	public synchronized boolean areFriends(User a, User b) {
		return a != b && a.apiKey.equals(b.apiKey) && !removedFriends.contains(pairKey(a.uid, b.uid));
	}

	public synchronized List<User> friendsOf(User user) {
		List<User> result = new ArrayList<User>();
		for (User other : usersByUid.values())
			if (areFriends(user, other))
				result.add(other);
		Collections.sort(result, new Comparator<User>() {
			public int compare(User a, User b) {
				return a.uid - b.uid;
			}
		});
		return result;
	}

	public synchronized void removeFriend(int uid, int friendUid) {
		removedFriends.add(pairKey(uid, friendUid));
	}

	public synchronized int storePhoto(byte[] data) {
		int id = nextPhotoId++;
		photos.put(id, data);
		return id;
	}

	private static String pairKey(int a, int b) {
		return Math.min(a, b) + ":" + Math.max(a, b);
	}

	private void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
			byte[] upload = null;
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] posted = Codec.dataFromStream(exchange.getRequestBody());
			if (contentType != null && contentType.startsWith("multipart/form-data"))
				upload = parseMultipart(posted, contentType, params);
			else if (posted.length > 0)
				params.putAll(parseQuery(new String(posted, "UTF-8")));
			User user = findBySid(exchange.getRequestHeaders().getFirst("social-sid"));
			synchronized (this) {
				requestLog.add(name);
			}
			if (name.contains("login")) {
				String apiKey = params.get("api_key");
				String device = params.get("duid");
				if (apiKey == null || apiKey.length() == 0 || device == null) {
					status = 403;
					body = StringUtils.utf8Bytes("{\"status\":0,\"error\":\"api key and device required\"}");
				} else {
					body = StringUtils.utf8Bytes(loginAnswer(login(device, apiKey)));
				}
			} else if (name.equals("getavatarhead")) {
				User owner = findByUid(intParam(params, "uid", 0));
				byte[] avatar = owner == null ? null : owner.avatar;
				if (avatar == null) {
					status = 404;
					body = new byte[0];
				} else {
					type = "image/jpeg";
					body = avatar;
				}
			} else if (name.equals("chatphoto")) {
				byte[] photo;
				synchronized (this) {
					photo = photos.get(intParam(params, "id", 0));
				}
				if (photo == null) {
					status = 404;
					body = new byte[0];
				} else {
					type = "image/jpeg";
					body = photo;
				}
			} else if (user == null && !name.startsWith("static_")) {
				status = 403;
				body = StringUtils.utf8Bytes("{\"status\":0,\"error\":\"no session\"}");
			} else if (name.startsWith("static_")) {
				type = "text/html; charset=utf-8";
				body = StringUtils.utf8Bytes(page(name, params, user));
			} else if (name.equals("json_updatescore")) {
				body = StringUtils.utf8Bytes(updateScore(user, params));
			} else if (name.equals("json_postnewsfeed")) {
				body = StringUtils.utf8Bytes(postNewsfeed(user, params));
			} else if (name.equals("json_unlockachievement")) {
				body = StringUtils.utf8Bytes(unlockAchievements(user, params));
			} else if (name.equals("query")) {
				body = StringUtils.utf8Bytes(query(user, params.get("payload")));
			} else if (name.equals("json_uploadpic") || name.equals("json_changehp")) {
				body = StringUtils.utf8Bytes(upload(user, name, params, upload));
			} else {
				status = 404;
				body = StringUtils.utf8Bytes("{\"status\":0,\"error\":\"unknown request " + name + "\"}");
			}
		} catch (Exception e) {
			status = 500;
			body = StringUtils.utf8Bytes("{\"status\":0,\"error\":\"" + e + "\"}");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Envelope holding several commands: __COMPOSITE__ 0 and a list of command arrays. */
	private static String envelope(JSONArray commands, JSONObject original) throws Exception {
		JSONObject json = new JSONObject();
		json.put("__COMPOSITE__", 0);
		json.put("__PAYLOAD__", commands);
		json.put("__ORIGINAL__", original);
		return json.toString();
	}

	private synchronized String loginAnswer(User user) throws Exception {
		JSONArray session = new JSONArray();
		session.put(0).put(user.uid).put(user.sid).put(SESSION_LIFE).put(user.nickname).put(0).put(0).put(0);
		JSONArray appFriends = new JSONArray();
		for (User friend : friendsOf(user))
			appFriends.put(friend.uid).put(friend.nickname);
		JSONArray friendLists = new JSONArray();
		friendLists.put(1).put(appFriends).put(new JSONArray());
		JSONArray commands = new JSONArray();
		commands.put(session).put(friendLists);
		JSONArray scores = new JSONArray();
		for (Map.Entry<String, Integer> score : user.scores.entrySet())
			if (score.getKey().length() > 0)
				scores.put(score.getKey()).put(score.getValue());
		if (scores.length() > 0)
			commands.put(new JSONArray().put(4).put(scores));
		// command 5, a titled overlay message, for each challenge waiting for this user
		for (Challenge challenge : challenges)
			if (challenge.receiverUid == user.uid && challenge.status == 0)
				commands.put(new JSONArray().put(5).put("Challenge").put("getavatarhead?uid=" + challenge.senderUid)
						.put(usersByUid.get(challenge.senderUid).nickname + ": " + challenge.message).put("static_home?challenge=" + challenge.id)
						.put(5000).put("top").put(100));
		return envelope(commands, new JSONObject().put("status", 1).put("uid", user.uid));
	}

	private synchronized String updateScore(User user, Map<String, String> params) throws Exception {
		String board = params.get("name") == null ? "" : params.get("name");
		int value = intParam(params, "value", 0);
		Integer old = user.scores.get(board);
		int score = "1".equals(params.get("update")) ? value : (old == null ? 0 : old) + value;
		user.scores.put(board, score);
		JSONArray commands = new JSONArray();
		if (board.length() > 0)
			commands.put(new JSONArray().put(4).put(new JSONArray().put(board).put(score)));
		// command 6, a toast, for each friend the new score has passed
		for (User friend : friendsOf(user)) {
			Integer theirs = friend.scores.get(board);
			if (theirs != null && (old == null || old <= theirs) && score > theirs)
				commands.put(new JSONArray().put(6).put("getavatarhead?uid=" + friend.uid).put("You passed " + friend.nickname)
						.put("static_leaderboard").put(3000).put("bottom").put(100));
		}
		return envelope(commands, new JSONObject().put("status", 1).put("score", score));
	}

	private String postNewsfeed(User user, Map<String, String> params) throws Exception {
		String message = params.get("message");
		if (message == null || message.length() == 0)
			return new JSONObject().put("status", 0).put("error", "empty message").toString();
		String entry = params.get("uri") == null ? message : message + " " + params.get("uri");
		synchronized (this) {
			user.feed.add(entry);
		}
		if (chat != null)
			chat.pushMiniblog(user, entry);
		return envelope(new JSONArray(), new JSONObject().put("status", 1));
	}

	private String upload(User user, String name, Map<String, String> params, byte[] data) throws Exception {
		String id = params.get("id");
		if (data == null || data.length == 0 || id == null)
			return envelope(new JSONArray().put(71).put(0).put(id == null ? "0-0" : id), new JSONObject().put("status", 0))
					.replace("\"__COMPOSITE__\":0", "\"__COMPOSITE__\":1");
		int photoId = storePhoto(data);
		if (name.equals("json_changehp"))
			synchronized (this) {
				user.avatar = data;
			}
		JSONObject json = new JSONObject();
		json.put("__COMPOSITE__", 1);
		json.put("__PAYLOAD__", new JSONArray().put(71).put(1).put(id).put(photoId));
		json.put("__ORIGINAL__", new JSONObject().put("status", 1).put("id", photoId));
		return json.toString();
	}

	/** A query's payload is a JSON object of its parameters with the query name under "query". */
	private String query(User user, String payload) throws Exception {
		JSONObject query = new JSONObject(payload == null ? "{}" : payload);
		String name = query.optString("query", "");
		JSONObject answer = new JSONObject();
		if (name.equals("w_update_nickname")) {
			String nickname = query.optString("name", "");
			if (nickname.length() == 0)
				return answer.put("status", 0).put("error", "empty nickname").toString();
			synchronized (this) {
				user.nickname = nickname;
			}
			return answer.put("status", 1).put("name", nickname).toString();
		}
		if (name.equals("w_send_challenge")) {
			User receiver = findByUid(query.optInt("rid"));
			if (receiver == null || !areFriends(user, receiver))
				return answer.put("status", 0).put("error", "receiver is not a friend").toString();
			Challenge challenge = new Challenge();
			synchronized (this) {
				challenge.id = challenges.size() + 1;
				challenges.add(challenge);
			}
			challenge.definitionId = query.optInt("cid");
			challenge.senderUid = user.uid;
			challenge.receiverUid = receiver.uid;
			challenge.message = query.optString("msg");
			challenge.payload = query.optString("payload");
			challenge.type = query.optInt("type");
			return answer.put("status", 1).put("id", challenge.id).toString();
		}
		if (name.equals("w_update_challenge_status")) {
			// the receiver's answer to a challenge record; the challenge comes back as it was sent
			synchronized (this) {
				for (Challenge challenge : challenges)
					if (challenge.id == query.optInt("rid") && challenge.receiverUid == user.uid) {
						challenge.status = query.optInt("status");
						return answer.put("status", 1).put("id", challenge.id).put("cid", challenge.definitionId)
								.put("rid", challenge.receiverUid).put("msg", challenge.message).put("type", challenge.type)
								.put("payload", challenge.payload).toString();
					}
			}
			return answer.put("status", 0).put("error", "no such challenge").toString();
		}
		if (name.equals("w_list_achievements")) {
			JSONArray ids = new JSONArray();
			synchronized (this) {
				for (Integer id : user.achievements)
					ids.put(id);
			}
			return answer.put("status", 1).put("achievements", ids).toString();
		}
		if (name.equals("w_load_achievement")) {
			int id = query.optInt("aid");
			synchronized (this) {
				if (!user.achievements.contains(id))
					return answer.put("status", 0).put("error", "achievement " + id + " is locked").toString();
			}
			return answer.put("status", 1).put("aid", id).put("unlocked", true).toString();
		}
		if (name.equals("w_payment"))
			// a billing stand-in: nothing is ever paid
			return answer.put("status", 0).put("error", "not paid").toString();
		return answer.put("status", 0).put("error", "unknown query " + name).toString();
	}

	/** The achievement page hands over the ids unlocked on the device: ids=3,7 */
	private String unlockAchievements(User user, Map<String, String> params) throws Exception {
		String ids = params.get("ids") == null ? "" : params.get("ids");
		synchronized (this) {
			for (String id : ids.split(","))
				if (id.trim().length() > 0)
					user.achievements.add(Integer.parseInt(id.trim()));
		}
		return new JSONObject().put("status", 1).put("count", user.achievements.size()).toString();
	}

	/** Plain pages; each links the bundled style sheet the SDK maps to its assets. */
	private String page(String name, Map<String, String> params, User user) {
		StringBuilder html = new StringBuilder();
		String title = name.substring("static_".length());
		html.append("<html><head><title>").append(title).append("</title>")
				.append("<link rel=\"stylesheet\" href=\"papaya_cache_bundle://social.css\"/>")
				.append("<script src=\"papaya_cache_bundle://social.js\"></script></head><body>");
		if (name.equals("static_welcome")) {
			html.append("<h1>Welcome</h1><p><a href=\"javascript:start()\" id=\"start\">Start</a></p>");
		} else if (user == null && params.get("uid") == null && !name.contains("leaderboard")) {
			// a page asked for without a session: its heading, with no one's own content
			html.append("<h1>").append(escape(title)).append("</h1>");
		} else if (name.equals("static_home") || name.equals("static_userinfo")) {
			User shown = params.get("uid") == null ? user : findByUid(intParam(params, "uid", 0));
			if (shown == null) {
				html.append("<p class=\"error\">No such user</p>");
			} else {
				synchronized (this) {
					html.append("<h1 id=\"nickname\">").append(escape(shown.nickname)).append("</h1><p id=\"uid\">")
							.append(shown.uid).append("</p><ul id=\"scores\">");
					for (Map.Entry<String, Integer> score : shown.scores.entrySet())
						html.append("<li>").append(escape(score.getKey())).append(' ').append(score.getValue()).append("</li>");
					html.append("</ul><ul id=\"feed\">");
					for (String entry : shown.feed)
						html.append("<li>").append(escape(entry)).append("</li>");
					html.append("</ul>");
				}
			}
		} else if (name.equals("static_leaderboard") || name.equals("static_localleaderboard")) {
			final String board = params.get("name") == null ? "" : params.get("name");
			List<User> ranked = new ArrayList<User>();
			synchronized (this) {
				for (User other : usersByUid.values())
					if (other.scores.containsKey(board) && (user == null || other == user || areFriends(user, other)))
						ranked.add(other);
				Collections.sort(ranked, new Comparator<User>() {
					public int compare(User a, User b) {
						return b.scores.get(board) - a.scores.get(board);
					}
				});
				html.append("<h1>Leaderboard</h1><ol id=\"leaderboard\">");
				for (User other : ranked)
					html.append("<li uid=\"").append(other.uid).append("\">").append(escape(other.nickname)).append(' ')
							.append(other.scores.get(board)).append("</li>");
				html.append("</ol>");
			}
		} else if (name.equals("static_friends")) {
			html.append("<h1>Friends</h1><ul id=\"friends\">");
			for (User friend : friendsOf(user))
				html.append("<li uid=\"").append(friend.uid).append("\">").append(escape(friend.nickname)).append("</li>");
			html.append("</ul>");
		} else if (name.equals("static_achievement")) {
			html.append("<h1>Achievements</h1><ul id=\"achievements\">");
			synchronized (this) {
				for (Integer id : user.achievements)
					html.append("<li>").append(id).append("</li>");
			}
			html.append("</ul><script>showLocalAchievements()</script>");
		} else {
			html.append("<h1>").append(escape(title)).append("</h1>");
		}
		return html.append("</body></html>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static int intParam(Map<String, String> params, String key, int fallback) {
		try {
			return Integer.parseInt(params.get(key));
		} catch (Exception e) {
			return fallback;
		}
	}

	static Map<String, String> parseQuery(String query) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query == null)
			return params;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	/** Reads the form fields into params and returns the bytes of the file part, if any. */
	static byte[] parseMultipart(byte[] body, String contentType, Map<String, String> params) throws Exception {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "").trim();
		String text = new String(body, "ISO-8859-1");
		byte[] file = null;
		int start = text.indexOf(boundary);
		while (start != -1) {
			int headerStart = start + boundary.length() + 2;
			int next = text.indexOf(boundary, headerStart);
			if (next == -1 || headerStart > text.length())
				break;
			int headerEnd = text.indexOf("\r\n\r\n", headerStart);
			if (headerEnd == -1 || headerEnd > next)
				break;
			String headers = text.substring(headerStart, headerEnd);
			String content = text.substring(headerEnd + 4, next - 2);
			int nameAt = headers.indexOf("name=\"");
			String field = nameAt == -1 ? "" : headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
			if (headers.contains("filename="))
				file = content.getBytes("ISO-8859-1");
			else
				params.put(field, new String(content.getBytes("ISO-8859-1"), "UTF-8"));
			start = next;
		}
		return file;
	}
}
