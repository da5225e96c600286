package com.jalvedex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalvedex.webview.BaseDialog;
import com.jalvedex.webview.BaseItem;
import com.jalvedex.webview.ChatInputEditText;
import com.jalvedex.webview.ChatListAdapter;
import com.jalvedex.webview.ChatMessage;
import com.jalvedex.webview.ChatRoom;
import com.jalvedex.webview.ChatroomUserListView;
import com.jalvedex.webview.EmoticonGridView;
import com.jalvedex.webview.FriendManager;
import com.jalvedex.webview.MessagePopup;
import com.jalvedex.webview.PrivateChat;
import com.jalvedex.webview.SocialStandIns;
import com.jalvedex.webview.SocialUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The friends list and the chat screen against the stand-in chat server, with a second user
 * (a raw client of the stand-in) on the other side.
 */
@RunWith(RobolectricTestRunner.class)
public class PPYSocialChatActivityTest {
	private SocialStandIns standIns;
	private Application app;
	private SocialStandIns.ChatPeer bob;
	private PPYSocialFriendsActivity friendsScreen;
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	@Before
	public void setUp() throws Exception {
		standIns = SocialStandIns.start();
		app = RuntimeEnvironment.getApplication();
		// Bob plays the same game, so he is in the friend list the login hands over
		bob = standIns.peer("bob-phone");
		SocialStandIns.init(app, "game-key");
		standIns.login();
		ActivityController<PPYSocialFriendsActivity> friends = Robolectric.buildActivity(PPYSocialFriendsActivity.class).setup();
		screens.add(friends);
		friendsScreen = friends.get();
	}

	@After
	public void tearDown() throws Exception {
		for (ActivityController<? extends Activity> screen : screens)
			if (!screen.get().isDestroyed())
				screen.pause().stop().destroy();
		bob.close();
		standIns.stop();
	}

	private SocialUser bobCard() {
		return FriendManager.getInstance().friends.findByUID(bob.user.uid);
	}

	private void awaitCard(String what, Callable<Boolean> condition) throws Exception {
		SocialStandIns.await(what, condition);
	}

	/** Taps the card in the friends list and opens the chat screen the tap asks for. */
	/** Opens the lobby once the peer has joined it, and waits until the peer is among its users. */
	private PPYSocialChatActivity openLobbyWith(final SocialStandIns.ChatPeer peer) throws Exception {
		final FriendManager fm = FriendManager.getInstance();
		awaitCard("the room list", new Callable<Boolean>() {
			public Boolean call() {
				return fm.chatRooms.findByRoomID(1) != null;
			}
		});
		peer.send(21, 1);
		peer.await(21);
		final ChatRoom lobby = fm.chatRooms.findByRoomID(1);
		PPYSocialChatActivity chat = open(lobby);
		awaitCard("the peer in the room", new Callable<Boolean>() {
			public Boolean call() {
				return lobby.state == 1 && lobby.findUser(peer.user.uid) != null;
			}
		});
		return chat;
	}

	private PPYSocialChatActivity open(BaseItem card) {
		return openScreen(card).get();
	}

	private ActivityController<PPYSocialChatActivity> openScreen(BaseItem card) {
		ExpandableListView list = (ExpandableListView) friendsScreen.findViewById("friendlist");
		ChatListAdapter adapter = (ChatListAdapter) list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				if (adapter.getChild(g, c) == card) {
					adapter.onChildClick(list, null, g, c, c);
					Intent intent = shadowOf(friendsScreen).getNextStartedActivity();
					assertEquals(PPYSocialChatActivity.class.getName(), intent.getComponent().getClassName());
					ActivityController<PPYSocialChatActivity> screen = Robolectric.buildActivity(PPYSocialChatActivity.class, intent).setup();
					screens.add(screen);
					return screen;
				}
		throw new AssertionError("card not listed: " + card.getTitle());
	}

	private static void say(Activity chat, String text) {
		ChatInputEditText input = (ChatInputEditText) ((PPYSocialChatActivity) chat).findViewById("chatinput");
		input.setText(text);
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	private static String lastMessage(BaseItem card) {
		ChatMessage message = card.messages.get(card.messages.size() - 1);
		return message.text.toString();
	}

	@Test
	public void friendsListShowsOnlineFriendsAndOpensTheirCard() throws Exception {
		awaitCard("Bob online", new Callable<Boolean>() {
			public Boolean call() {
				return bobCard() != null && bobCard().state == 1;
			}
		});
		ExpandableListView list = (ExpandableListView) friendsScreen.findViewById("friendlist");
		ChatListAdapter adapter = (ChatListAdapter) list.getExpandableListAdapter();
		boolean shown = false;
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				if (adapter.getChild(g, c) == bobCard()) {
					View row = adapter.getChildView(g, c, false, null, list);
					shown = true;
					assertFalse(bobCard().isGrayScaled());
					assertTrue(String.valueOf(findText(row, bob.user.nickname)), findText(row, bob.user.nickname));
				}
		assertTrue(shown);

		PPYSocialChatActivity chat = open(bobCard());
		assertFalse(chat.isFinishing());
		assertTrue(bobCard().isChatActive());
		assertTrue(FriendManager.getInstance().chatSessions.contains(bobCard()));
	}

	private static View find(View view, Class<?> type) {
		if (type.isInstance(view))
			return view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static boolean findText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
			return true;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				if (findText(((android.view.ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void privateMessagesPhotosAndUnreadNotice() throws Exception {
		awaitCard("Bob online", new Callable<Boolean>() {
			public Boolean call() {
				return bobCard() != null && bobCard().state == 1;
			}
		});
		final int me = FriendManager.getInstance().getUID();
		ActivityController<PPYSocialChatActivity> screen = openScreen(bobCard());
		PPYSocialChatActivity chat = screen.get();

		// "hello " and the first emoticon from the emoticon panel
		ChatInputEditText input = (ChatInputEditText) chat.findViewById("chatinput");
		input.setText("hello ");
		chat.findViewById("emoticon_btn").performClick();
		EmoticonGridView emoticons = (EmoticonGridView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				EmoticonGridView.class);
		emoticons.performItemClick(null, 0, 0);
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		List toBob = bob.await(6);
		assertEquals(me, toBob.get(1));
		assertEquals("hello :)", toBob.get(2));

		bob.send(6, -1, me, "hi back");
		awaitCard("Bob's answer", new Callable<Boolean>() {
			public Boolean call() {
				return lastMessage(bobCard()).endsWith("hi back");
			}
		});
		// read while the card is open
		assertEquals(0, bobCard().messages.unreadCount);

		// a photo from the camera goes out as command 7 and reaches Bob as a picture URL
		chat.onClick((DialogInterface) null, 0);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		List picture = bob.await(7);
		assertEquals(me, picture.get(1));
		assertTrue(String.valueOf(picture.get(2)), String.valueOf(picture.get(2)).contains("chatphoto?id="));

		// with the chat closed, Bob's next message is unread and raises the notice
		screen.pause().stop().destroy();
		bob.send(6, -1, me, "are you there?");
		awaitCard("the unread message", new Callable<Boolean>() {
			public Boolean call() {
				return bobCard().messages.unreadCount == 1;
			}
		});
		SocialStandIns.await("the unread notice", new Callable<Boolean>() {
			public Boolean call() {
				for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews())
					if (view instanceof MessagePopup && findText(view, "are you there?"))
						return true;
				return false;
			}
		});
	}

	@Test
	public void roomJoinSayAndLeave() throws Exception {
		final FriendManager fm = FriendManager.getInstance();
		PPYSocialChatActivity chat = openLobbyWith(bob);
		final ChatRoom lobby = fm.chatRooms.findByRoomID(1);
		final int me = fm.getUID();
		assertNotNull(lobby.findUser(me));
		assertEquals(me, bob.await(24).get(2));

		say(chat, "hello room");
		List said = bob.await(22);
		assertEquals(me, said.get(2));
		assertEquals("hello room", said.get(3));
		bob.send(22, 1, "hi all");
		awaitCard("Bob in the room", new Callable<Boolean>() {
			public Boolean call() {
				return lastMessage(lobby).endsWith("hi all");
			}
		});

		// leaving through the menu's close
		chat.onMenuItemSelected(0, new RoboMenuItem(3));
		assertEquals(me, bob.await(25).get(2));
		assertEquals(0, lobby.state);
		assertFalse(standIns.chat.roomUsers(1).contains(me));
	}

	@Test
	public void deletedFriendIsGoneAndALostConnectionComesBack() throws Exception {
		awaitCard("Bob online", new Callable<Boolean>() {
			public Boolean call() {
				return bobCard() != null && bobCard().state == 1;
			}
		});
		final FriendManager fm = FriendManager.getInstance();
		final int me = fm.getUID();
		final SocialUser card = bobCard();
		PPYSocialChatActivity chat = open(card);
		chat.onMenuItemSelected(0, new RoboMenuItem(7));
		BaseDialog confirm = (BaseDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNull(bobCard());
		assertFalse(fm.chatSessions.contains(card));
		assertEquals(me, bob.await(601).get(1));
		assertFalse(standIns.social.areFriends(standIns.social.findByUid(me), bob.user));

		// the server goes away: the screens hear it, and the client connects again
		standIns.chat.dropAll();
		final PPYSocialChatActivity open = chat;
		awaitCard("the lost connection", new Callable<Boolean>() {
			public Boolean call() {
				return !standIns.chat.isOnline(me) && fm.chatRooms.size() == 0 && open.isFinishing();
			}
		});
		SocialStandIns.await("the reconnection", new Callable<Boolean>() {
			public Boolean call() {
				return standIns.chat.isOnline(me) && fm.chatRooms.findByRoomID(1) != null;
			}
		});
	}

	@Test
	public void roomMenuAndPrivateChatWithAStrangerTwice() throws Exception {
		final FriendManager fm = FriendManager.getInstance();
		final SocialStandIns.ChatPeer carol = standIns.stranger("carol-phone");
		try {
			PPYSocialChatActivity chat = openLobbyWith(carol);
			final ChatRoom lobby = fm.chatRooms.findByRoomID(1);

			// the room's menu labels its allow entry with no failed string lookup
			ShadowLog.clear();
			Menu menu = new RoboMenu();
			chat.onPrepareOptionsMenu(menu);
			assertEquals("Allow private chat", menu.findItem(6).getTitle().toString());
			for (ShadowLog.LogItem item : ShadowLog.getLogs())
				assertFalse(item.msg, item.msg.contains("Can't find string resource"));

			// private chat with Carol (no friend) from the room's user list, twice, back in the room between
			for (int round = 0; round < 2; round++) {
				((ViewGroup) chat.findViewById("chat_top")).getChildAt(0).performClick();
				chat.onMenuItemSelected(0, new RoboMenuItem(4));
				ChatroomUserListView users = (ChatroomUserListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
						ChatroomUserListView.class);
				for (int i = 0; i < users.getAdapter().getCount(); i++)
					if (users.getAdapter().getItem(i) == lobby.findUser(carol.user.uid))
						users.onItemClick(users, null, i, i);
				((BaseDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
			}
			int cards = 0;
			for (int i = 0; i < fm.chatSessions.size(); i++)
				if (fm.chatSessions.get(i) instanceof PrivateChat && ((PrivateChat) fm.chatSessions.get(i)).userID == carol.user.uid)
					cards++;
			assertEquals(1, cards);
			assertEquals(1, fm.privateChats.size());
		} finally {
			carol.close();
		}
	}

	@Test
	public void switchedCardStaysWhenTheChatComesBack() throws Exception {
		awaitCard("Bob online", new Callable<Boolean>() {
			public Boolean call() {
				return bobCard() != null && bobCard().state == 1 && FriendManager.getInstance().chatRooms.findByRoomID(1) != null;
			}
		});
		ChatRoom lobby = FriendManager.getInstance().chatRooms.findByRoomID(1);
		openScreen(lobby).pause().stop().destroy();
		ActivityController<PPYSocialChatActivity> screen = openScreen(bobCard());
		PPYSocialChatActivity chat = screen.get();
		// the top bar's left arrow goes from Bob's card to the lobby, then the screen is briefly covered
		((ViewGroup) chat.findViewById("chat_top")).getChildAt(0).performClick();
		assertTrue(lobby.isChatActive());
		screen.pause().resume();
		assertTrue(lobby.isChatActive());
		assertFalse(bobCard().isChatActive());
		assertTrue(findText(chat.findViewById("chat_top"), lobby.getTitle()));
	}
}
