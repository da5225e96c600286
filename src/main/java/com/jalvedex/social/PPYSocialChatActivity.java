/*
 * Chat screen that shows one chat card at a time: a friend (SocialUser), a PrivateChat or a
 * ChatRoom. refreshWithCard is the hub: it moves this activity's monitor registration to the new
 * card, rebuilds the room action menu, and pushes the card to the top bar and the message adapter.
 * onResume picks the first card from the launch intent, and later switches come from the card
 * switcher, the private-chat action and friend deletion. Text, emoticons and photos are sent
 * through ConnectionManager for currentCard, and a lost connection closes the screen. Dialog ids 0
 * to 3 and menu item ids 1 to 7 are plain numbers that must match between the create, prepare and
 * select methods.
 */
package com.jalvedex.social;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvedex.webview.ActionMenu;
import com.jalvedex.webview.BaseActivity;
import com.jalvedex.webview.BaseDialog;
import com.jalvedex.webview.BaseItem;
import com.jalvedex.webview.ChatInputEditText;
import com.jalvedex.webview.ChatRoom;
import com.jalvedex.webview.ChatRoomUser;
import com.jalvedex.webview.CardSwitcherView;
import com.jalvedex.webview.ChatroomUserListView;
import com.jalvedex.webview.ConnectionCallback;
import com.jalvedex.webview.ConnectionManager;
import com.jalvedex.webview.ConnectionThread;
import com.jalvedex.webview.DataMonitor;
import com.jalvedex.webview.DataSource;
import com.jalvedex.webview.EmoticonGridView;
import com.jalvedex.webview.FriendManager;
import com.jalvedex.webview.LocalStrings;
import com.jalvedex.webview.Codec;
import com.jalvedex.webview.MessageAdapter;
import com.jalvedex.webview.PageListener;
import com.jalvedex.webview.PrivateChat;
import com.jalvedex.webview.ResourceUtils;
import com.jalvedex.webview.SocialManager;
import com.jalvedex.webview.SocialUser;
import com.jalvedex.webview.StringUtils;
import com.jalvedex.webview.UnreadNotifier;
import com.jalvedex.webview.ViewUtils;

public final class PPYSocialChatActivity extends BaseActivity implements DialogInterface.OnClickListener, ActionMenu.ActionDelegate, DataMonitor, PageListener,
		CardSwitcherView.CardSwitchListener, ChatroomUserListView.ChatroomUserSelectListener, EmoticonGridView.EmoticonSelectListener, ConnectionCallback {
	/**
	 * Popup of actions for a chat room user. Its target is set just before it opens, and its
	 * action list is rebuilt for each new card in refreshWithCard.
	 */
	private ActionMenu actionMenu;
	private ListView messageList;
	private ChatInputEditText chatInput;
	private CardSwitcherView chatTopBar;
	private ImageButton emoticonButton;
	/**
	 * The card on screen, null until the first refreshWithCard. The activity is registered as the
	 * monitor of this card only, so the card's changes reach onDataStateChanged.
	 */
	private BaseItem currentCard;
	private MessageAdapter messageAdapter;

	@Override
	public final boolean isRunInMainThread() {
		return true;
	}

	@Override
	protected final View myLayout() {
		return ResourceUtils.layout(this, "imchat");
	}

	@Override
	public final void onActionSelected(ActionMenu sender, ActionMenu.Action action) {
		// The target is the ChatRoomUser set in onChatroomUserSelected. Action ids 1 and 2 are the
		// visit-home and private-chat actions added in refreshWithCard.
		ChatRoomUser user = (ChatRoomUser) sender.target;
		FriendManager fm = FriendManager.getInstance();
		if (user != null) {
			switch (action.id) {
			case 1:
				SocialManager.getInstance().showHome(this, user.userID);
				break;
			case 2:
				// Closes the room user list (dialog 1) before the screen switches to the private
				// card.
				dismissDialog(1);
				// Adds the user to the same allowedUserIds set that menu items 5 and 6 edit.
				fm.allowedUserIds.add(user.userID);
				// Reuses the friend's card or the user's private chat when there is one. Otherwise a
				// new PrivateChat card is created and kept in privateChats.
				BaseItem card = fm.friends.findByUID(user.userID);
				if (card == null)
					card = fm.privateChats.findBySID(user.sid);
				if (card == null) {
					PrivateChat chat = new PrivateChat();
					chat.userID = user.userID;
					chat.nickname = user.nickname;
					chat.sid = user.sid;
					fm.privateChats.add(chat);
					card = chat;
				}
				// Adds the card to the open sessions, the list the delete-friend handler walks to
				// pick the next card.
				fm.chatSessions.add(card);
				refreshWithCard(card);
				// Notifies monitors, this activity included, so both the card and the friend lists
				// redraw.
				card.fireDataStateChanged();
				fm.fireDataStateChanged();
				break;
			}
		}
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Bitmap theImage = null;
			// Request code 2 is the gallery pick and 1 the camera capture, as started in onClick.
			// Any other result leaves theImage null, so nothing is sent.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case 2:
					Uri selectedImage = data.getData();
					// The gallery image is read through the content resolver and scaled by
					// ViewUtils to 240 by 240.
					theImage = ViewUtils.createScaledBitmap(getContentResolver(), selectedImage, 240, 240, true);
					break;
				case 1:
					Bundle extras = data.getExtras();
					// The camera returns its bitmap in the "data" extra.
					theImage = (Bitmap) extras.get("data");
					break;
				}
			}
			if (theImage != null) {
				// Compresses to JPEG at quality 35. A null or empty result sends nothing, and the
				// bitmap is recycled either way.
				byte[] compressedData = ViewUtils.compressBitmap(theImage, Bitmap.CompressFormat.JPEG, 35);
				if (compressedData != null && compressedData.length > 0) {
					ConnectionManager.getInstance().sendPhoto(currentCard, compressedData, "jpg");
				}
				theImage.recycle();
			}
		} catch (Exception e) {
			// Any failure, including a null intent or null extras, ends in this single failure
			// toast.
			ViewUtils.toast(LocalStrings.getString("tip.fail.send.photo"), false);
		}
	}

	@Override
	public final void onCardSwitched(BaseItem card) {
		// The switcher already shows the card, so the top bar refresh is skipped.
		refreshWithCard(card, true);
	}

	@Override
	public final void onChatSessionIDUpdated(String chatSessionID, String sid) {
	}

	@Override
	public final void onChatroomUserSelected(ChatroomUserListView lv, ChatRoomUser user) {
		// Opens the action menu for the picked user. onActionSelected reads the user back from
		// target.
		actionMenu.target = user;
		actionMenu.onClick(actionMenu);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is the item index in dialog 2: 0 is the camera item and any other index is the
		// gallery.
		if (which == 0) {
			// take photo
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, 1);
		} else {
			// choose from gallery
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(photoPickerIntent, 2);
		}
	}

	@Override
	public final void onConnecting() {
	}

	@Override
	public final void onConnectionEstablished() {
	}

	@Override
	public final void onConnectionLost() {
		// Without a connection the chat cannot send, so the screen closes.
		finish();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the manager is not initialized, the screen closes before anything is registered or
		// any view is built.
		if (!SocialManager.getInstance().isInitialized()) {
			ViewUtils.toast(this, LocalStrings.getString("tip.sdk.not.initialized"), false);
			finish();
			return;
		}
		// Registers for connection callbacks and as a resource consumer of three sources.
		// onDestroy undoes the first three, and onPause and onResume handle pendingNotifications.
		ConnectionThread.addConnectionDelegate(this);
		SocialManager.getInstance().getWebCache().registerResourceConsumer(this);
		ConnectionManager.getInstance().registerResourceConsumer(this);
		UnreadNotifier.pendingNotifications.registerResourceConsumer(this);

		chatTopBar = (CardSwitcherView) findViewById("chat_top");
		chatTopBar.setDelegate(this);

		actionMenu = new ActionMenu(this);
		actionMenu.setActionDelegate(this);

		messageList = (ListView) findViewById("messagelist");
		messageAdapter = new MessageAdapter(this);
		messageList.setAdapter(messageAdapter);
		messageList.setOnItemClickListener(messageAdapter);

		chatInput = (ChatInputEditText) findViewById("chatinput");
		// Captured so the anonymous listeners below can call back into the activity.
		final PPYSocialChatActivity activity = this;
		chatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Every editor action is consumed by returning true, but only IME_ACTION_SEND
				// sends.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					activity.sendText();
				}
				return true;
			}
		});
		chatInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public final boolean onKey(View v, int keyCode, KeyEvent event) {
				// A hardware Enter or D-pad center key also sends. Returning false leaves the key
				// to default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					activity.sendText();
				}
				return false;
			}
		});
		emoticonButton = (ImageButton) findViewById("emoticon_btn");
		emoticonButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				// Dialog 0 is the emoticon panel, and onEmoticonSelected closes it.
				activity.showDialog(0);
			}
		});
	}

	@Override
	protected final Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			EmoticonGridView emoticon = (EmoticonGridView) ResourceUtils.layout(this, "emoticon_panel");
			emoticon.setDelegate(this);
			dialog = new BaseDialog.Builder(this).setView(emoticon).create();
			dialog.setCanceledOnTouchOutside(true);
			break;
		case 1:
			ChatroomUserListView chatroomUsers = new ChatroomUserListView(this);
			// The fixed id 100 lets onPrepareDialog find this list and refresh it with the current
			// room.
			chatroomUsers.setId(100);
			chatroomUsers.setDelegate(this);
			dialog = new BaseDialog.Builder(this).setView(chatroomUsers).create();
			dialog.setCanceledOnTouchOutside(true);
			break;
		case 2:
			dialog = new BaseDialog.Builder(this).setItems(new CharSequence[] { ResourceUtils.string("web_up_photo_camera"), ResourceUtils.string("web_up_photo_pictures") }, this).create();
			dialog.setCanceledOnTouchOutside(true);
			break;
		case 3:
			// Only a friend card gets the delete confirmation. Other cards fall back to the
			// superclass.
			if (currentCard instanceof SocialUser) {
				final PPYSocialChatActivity activity = this;
				dialog = new BaseDialog.Builder(this).setIcon(ResourceUtils.drawable("alert_icon_warning")).setTitle(LocalStrings.getString("dlg.title.delete.friend")).setMessage(
						LocalStrings.getString("dialog.msg.delete")).setPositiveButton(LocalStrings.getString("button.delete"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Rechecked because the card on screen may have changed since the dialog
						// was built.
						if (activity.currentCard instanceof SocialUser) {
							FriendManager fm = FriendManager.getInstance();
							// Picks the previous session to show after removal. For example,
							// removing index 2 shows index 1 of the shortened list, while removing
							// index 0, or a card not in the list (-1 minus 1 is -2), clamps to 0.
							int idx = fm.chatSessions.indexOf(activity.currentCard);
							idx = idx - 1;
							if (idx < 0) {
								idx = 0;
							}
							fm.chatSessions.remove(activity.currentCard);
							fm.friends.remove((SocialUser) activity.currentCard);
							// Sends code 601 with the friend's userId through ConnectionManager.
							ConnectionManager.getInstance().send(601, ((SocialUser) activity.currentCard).userId);
							// With no sessions left there is nothing to show, so the screen
							// closes.
							if (fm.chatSessions.size() == 0) {
								activity.finish();
							} else {
								activity.refreshWithCard(fm.chatSessions.get(idx));
							}
						}
					}
				}).setNegativeButton(LocalStrings.getString("button.cancel"), null).create();
				dialog.setCanceledOnTouchOutside(true);
			} else {
				dialog = super.onCreateDialog(id);
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Returns true so the menu can open. The items themselves are built in
		// onPrepareOptionsMenu.
		return true;
	}

	@Override
	public final boolean onDataStateChanged(DataSource ds) {
		// Re-renders the same card. Because the card does not change, only setChatActive, the top
		// bar and the adapter run.
		refreshWithCard(currentCard);
		return false;
	}

	@Override
	protected final void onDestroy() {
		// Detaches from the card so it stops reporting to this activity and is marked inactive.
		if (currentCard != null) {
			currentCard.setChatActive(false);
			currentCard.unregisterMonitor(this);
		}
		ConnectionThread.removeConnectionDelegate(this);
		SocialManager.getInstance().getWebCache().unregisterResourceConsumer(this);
		ConnectionManager.getInstance().unregisterResourceConsumer(this);
		super.onDestroy();
	}

	@Override
	public final void onEmoticonSelected(EmoticonGridView view, int index, String emoticon) {
		chatInput.append(emoticon);
		// Appends the emoticon text at the input and closes the panel (dialog 0).
		dismissDialog(0);
	}

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		FriendManager fm = FriendManager.getInstance();
		// Item ids come from onPrepareOptionsMenu: 1 send photo, 2 visit home, 3 close, 4 room
		// users, 5 disallow, 6 allow, 7 delete friend.
		switch (item.getItemId()) {
		case 1:
			showDialog(2);
			break;
		case 2:
			// visit home
			int uid = 0;
			if (currentCard instanceof SocialUser) {
				uid = ((SocialUser) currentCard).userId;
			} else if (currentCard instanceof PrivateChat) {
				uid = ((PrivateChat) currentCard).userID;
			} else if (currentCard instanceof ChatRoomUser) {
				uid = ((ChatRoomUser) currentCard).userID;
			}
			if (uid != 0) {
				SocialManager.getInstance().showHome(this, uid);
			}
			break;
		case 3:
			fm.closeChat(currentCard);
			finish();
			break;
		case 4:
			showDialog(1);
			break;
		case 5:
			// For a room, disallowing marks it not joined and removes every current room user from
			// allowedUserIds. For a private chat, only that one user is removed.
			if (currentCard instanceof ChatRoom) {
				ChatRoom room = (ChatRoom) currentCard;
				room.addSystemMessage(ResourceUtils.string("privateoff_info"));
				room.joined = false;
				for (int i = 0; i < room.users.size(); i++) {
					ChatRoomUser user = room.users.get(i);
					fm.allowedUserIds.remove(user.userID);
				}
				currentCard.fireDataStateChanged();
			} else if (currentCard instanceof PrivateChat) {
				PrivateChat chat = (PrivateChat) currentCard;
				chat.addSystemMessage(ResourceUtils.string("chat.msg.sys.private.chat.off"));
				fm.allowedUserIds.remove(chat.userID);
				currentCard.fireDataStateChanged();
			}
			break;
		case 6:
			// Mirror of case 5: marks the room joined or adds the users back to allowedUserIds,
			// then posts a system message.
			if (currentCard instanceof ChatRoom) {
				ChatRoom room = (ChatRoom) currentCard;
				room.addSystemMessage(ResourceUtils.string("privateon_info"));
				room.joined = true;
				for (int i = 0; i < room.users.size(); i++) {
					ChatRoomUser user = room.users.get(i);
					fm.allowedUserIds.add(user.userID);
				}
				currentCard.fireDataStateChanged();
			} else if (currentCard instanceof PrivateChat) {
				PrivateChat chat = (PrivateChat) currentCard;
				chat.addSystemMessage(ResourceUtils.string("chat.msg.sys.private.chat.on"));
				fm.allowedUserIds.add(chat.userID);
				currentCard.fireDataStateChanged();
			}
			break;
		case 7:
			showDialog(3);
			break;
		}
		return true;
	}

	@Override
	protected final void onPause() {
		super.onPause();
		// While hidden, the screen stops consuming pending notifications and pauses the adapter.
		// onResume reverses both.
		UnreadNotifier.pendingNotifications.unregisterResourceConsumer(this);
		messageAdapter.setPaused(true);
	}

	@Override
	protected final void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 1 opens only from menu item 4, which is added only for ChatRoom cards, so the
		// cast matches. The list is refreshed on every open.
		if (id == 1) {
			ChatroomUserListView chatroomUsers = (ChatroomUserListView) dialog.findViewById(100);
			chatroomUsers.refreshWithCard((ChatRoom) currentCard);
		} else if (id == 3) {
			if (currentCard instanceof SocialUser) {
				BaseDialog bd = (BaseDialog) dialog;
				// Replaces the dialog message with one that names the friend on screen.
				bd.setMessage("Are you sure you want to remove " + ((SocialUser) currentCard).nickname + " from your friend list?");
			}
		}
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every open so its items match the current card's type and state.
		menu.clear();

		if (currentCard instanceof SocialUser) {
			menu.add(0, 1, 0, LocalStrings.getString("menu.send.photo")).setIcon(ResourceUtils.drawable("ic_menu_send", true));
			menu.add(0, 2, 0, ((SocialUser) currentCard).nickname + LocalStrings.getString("menu.home.suffix")).setIcon(ResourceUtils.drawable("ic_menu_home", true));
			// Removing a friend is not offered on the card for the signed-in user.
			if (((SocialUser) currentCard).userId != FriendManager.getInstance().selfUser.userId) {
				menu.add(0, 7, 0, LocalStrings.getString("menu.delete")).setIcon(ResourceUtils.drawable("ic_menu_delete", true));
			}
		} else if (currentCard instanceof ChatRoom) {
			menu.add(0, 4, 0, LocalStrings.getString("menu.users")).setIcon(ResourceUtils.drawable("ic_menu_allfriends", true));
			if (((ChatRoom) currentCard).joined) {
				menu.add(0, 5, 0, LocalStrings.getString("menu.disallow")).setIcon(ResourceUtils.drawable("ic_menu_block", true));
			} else {
				menu.add(0, 6, 0, LocalStrings.getString("menu.allow")).setIcon(ResourceUtils.drawable("ic_menu_unblock", true));
			}
		} else if (currentCard instanceof PrivateChat) {
			PrivateChat chat = (PrivateChat) currentCard;
			menu.add(0, 2, 0, chat.nickname + LocalStrings.getString("menu.home.suffix")).setIcon(ResourceUtils.drawable("ic_menu_home", true));
			if (FriendManager.getInstance().allowedUserIds.contains(chat.userID)) {
				menu.add(0, 5, 0, LocalStrings.getString("menu.disallow")).setIcon(ResourceUtils.drawable("ic_menu_block", true));
			} else {
				menu.add(0, 6, 0, LocalStrings.getString("menu.allow")).setIcon(ResourceUtils.drawable("ic_menu_unblock", true));
			}
		}
		// The close item is added for every card type.
		menu.add(0, 3, 0, LocalStrings.getString("menu.close")).setIcon(ResourceUtils.drawable("ic_menu_end_conversation", true));

		return true;
	}

	@Override
	protected final void onResume() {
		boolean error = true;
		// The launch intent indexes FriendManager.groups. For example, listIdx 1 and cardIdx 3
		// selects groups.get(1).get(3). A missing extra reads as -1, which leaves error true.
		int listIdx = getIntent().getIntExtra("listIdx", -1);
		int cardIdx = getIntent().getIntExtra("cardIdx", -1);

		if (listIdx != -1 && cardIdx != -1) {
			try {
				// The launch card only until the user switches; a switched card stays on resume.
				BaseItem currentCard = this.currentCard != null ? this.currentCard : FriendManager.getInstance().groups.get(listIdx).get(cardIdx);
				refreshWithCard(currentCard);
				error = false;
			} catch (Exception e) {
			}
		}
		super.onResume();
		UnreadNotifier.pendingNotifications.registerResourceConsumer(this);
		messageAdapter.setPaused(false);
		// The finish call is posted to run after this method returns.
		if (error) {
			final PPYSocialChatActivity activity = this;
			ViewUtils.post(new Runnable() {
				@Override
				public final void run() {
					activity.finish();
				}
			});
		}
	}

	public final void refreshWithCard(BaseItem card) {
		refreshWithCard(card, false);
	}

	/**
	 * Only a different card moves the monitor registration and rebuilds the action menu, which
	 * gets items only for a ChatRoom, with kick-out only when the room is locked. Any card is then
	 * marked active and re-rendered. Failures are logged, not thrown.
	 */
	public final void refreshWithCard(BaseItem card, boolean skipTopBar) {
		try {
			if (currentCard != card) {
				if (currentCard != null) {
					currentCard.unregisterMonitor(this);
					currentCard.setChatActive(false);
				}
				currentCard = card;
				currentCard.registerMonitor(this);
				actionMenu.clearActions();
				if (currentCard instanceof ChatRoom) {
					ChatRoom room = (ChatRoom) currentCard;
					actionMenu.addAction(new ActionMenu.Action(1, null, LocalStrings.getString("action.visit.home")));
					actionMenu.addAction(new ActionMenu.Action(2, null, LocalStrings.getString("action.private.chat")));
					if (room.locked) {
						actionMenu.addAction(new ActionMenu.Action(3, null, LocalStrings.getString("action.kick.out")));
					}
				}
			}
			currentCard.setChatActive(true);
			// skipTopBar is true only from onCardSwitched, where the switcher already shows the
			// card.
			if (!skipTopBar) {
				chatTopBar.refreshWithCard(card);
			}
			messageAdapter.refreshWithCard(currentCard);
		} catch (Exception e) {
			Codec.Logger.e(e, "Failed to refresh chat with card: " + e);
		}
	}

	/**
	 * Null or empty input does nothing. A card with state 0 sends nothing; if it is a friend card,
	 * it shows a system line of the nickname followed by the offline string. The input is cleared
	 * only after a message is sent.
	 */
	protected final void sendText() {
		Editable editable = chatInput.getText();
		String msg = editable == null ? null : editable.toString();
		if (StringUtils.isNotEmpty(msg)) {
			if (currentCard.state != 0) {
				currentCard.addSelfMessage(msg);
				ConnectionManager.getInstance().sendChatMessage(currentCard, msg);
				currentCard.fireDataStateChanged();
				chatInput.setText(null);
			} else if (currentCard instanceof SocialUser) {
				currentCard.addSystemMessage(((SocialUser) currentCard).nickname + ResourceUtils.string("base_status_offline"));
				currentCard.fireDataStateChanged();
			}
		}
	}

}
