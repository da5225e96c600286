package com.jalvedex.webview;

import static org.junit.Assert.fail;

import android.content.Context;

import com.jalvedex.social.PPYSocial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

import standin.social.ChatServer;
import standin.social.SocialServer;

/**
 * Test helper: the social and chat stand-ins on 127.0.0.1, with the SDK's settings (the system
 * properties Config and ConnectionThread read) pointed at them, and waits that keep the main
 * looper running while the SDK's background work and the servers answer.
 */
public final class SocialStandIns {
	public final SocialServer social = new SocialServer();
	public final ChatServer chat = new ChatServer(social);

	public static SocialStandIns start() throws Exception {
		SocialStandIns standIns = new SocialStandIns();
		standIns.social.start();
		standIns.chat.start();
		standIns.chat.addRoom(1, "Lobby");
		System.setProperty(Config.SERVER_PROPERTY, standIns.social.getBaseUrl());
		System.setProperty(ConnectionThread.SERVER_PROPERTY, "127.0.0.1:" + standIns.chat.getPort());
		Config.switchLang(null);
		// a new process: no session and no friends or chats from an earlier test
		FriendManager.getInstance().clear();
		FriendManager.getInstance().onConnectionLost();
		FriendManager.getInstance().friends.clear();
		return standIns;
	}

	public void stop() {
		chat.stop();
		social.stop();
		// the chat connection's idle disconnect (3 minutes after its last screen) and the cache's
		// clear run now
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.SECONDS);
	}

	/** The game's start of the SDK: its key and language. */
	public static void init(Context context, final String apiKey) {
		SocialManager.getInstance().init(context, new PPYSocial.Config() {
			public String getApiKey() {
				return apiKey;
			}

			public String getPreferredLanguage() {
				return "en";
			}
		});
	}

	/** Runs the main looper (without moving its clock) until the condition holds, 10 s at most. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until the social stand-in has seen the request. */
	public void awaitRequest(final String name, final int count) throws Exception {
		await(count + " x " + name, new Callable<Boolean>() {
			public Boolean call() {
				int seen = 0;
				for (String request : social.getRequestLog())
					if (request.equals(name))
						seen++;
				return seen >= count;
			}
		});
	}

	/** Another user's own request to the social stand-in, with that user's session. */
	public String get(SocialServer.User user, String path) throws Exception {
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(social.getBaseUrl() + path).openConnection();
		connection.setRequestProperty("social-sid", user.sid);
		return new String(Codec.dataFromStream(connection.getInputStream()), "UTF-8");
	}

	/** Signs the SDK in against the stand-in (as the welcome page's autoLogin does) and waits. */
	public void login() throws Exception {
		SocialManager.getInstance().getWebCache().tryLogin();
		await("login", new Callable<Boolean>() {
			public Boolean call() {
				return FriendManager.getInstance().isConnected();
			}
		});
	}

	/** Another user's chat client: signs in on the social stand-in and talks to the chat stand-in. */
	public ChatPeer peer(String device) throws Exception {
		return new ChatPeer(social.login(device, "game-key"), chat.getPort());
	}

	/** A user of another game: in the same rooms, but no one's friend here. */
	public ChatPeer stranger(String device) throws Exception {
		return new ChatPeer(social.login(device, "other-game-key"), chat.getPort());
	}

	public static final class ChatPeer {
		public final SocialServer.User user;
		private final Socket socket;
		private final DataOutputStream out;
		private final List<List> received = new ArrayList<List>();

		ChatPeer(SocialServer.User user, int port) throws Exception {
			this.user = user;
			this.socket = new Socket("127.0.0.1", port);
			this.out = new DataOutputStream(socket.getOutputStream());
			Thread reader = new Thread(new Runnable() {
				public void run() {
					try {
						DataInputStream in = new DataInputStream(socket.getInputStream());
						while (true) {
							byte[] data = new byte[in.readInt()];
							in.readFully(data);
							synchronized (received) {
								received.add((List) Codec.loads(data));
							}
						}
					} catch (Exception e) {
						// closed
					}
				}
			});
			reader.setDaemon(true);
			reader.start();
			send(1, user.uid, user.nickname, user.sid, null);
		}

		public synchronized void send(Object... message) throws Exception {
			byte[] data = Codec.dumps(new ArrayList<Object>(Arrays.asList(message)));
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		}

		/** Waits for a message with this command and returns it. */
		public List await(final int command) throws Exception {
			final List[] found = new List[1];
			SocialStandIns.await("command " + command + " at " + user.nickname, new Callable<Boolean>() {
				public Boolean call() {
					synchronized (received) {
						for (List message : received)
							if (((Integer) message.get(0)).intValue() == command) {
								found[0] = message;
								received.remove(message);
								return true;
							}
					}
					return false;
				}
			});
			return found[0];
		}

		public void close() throws Exception {
			socket.close();
		}
	}
}
