/*
 * Friend list screen: an ExpandableListView backed by ChatListAdapter, which also handles child
 * clicks, with the user group expanded at start. Connection callbacks drive one reused
 * FloatingToast: connecting and connection-lost show text, and a session update with a non-null
 * sid hides it. onCreate registrations are undone in onDestroy, while notification consumption and
 * adapter pausing follow onPause and onResume. Menu building and item handling are passed to
 * MenuHelper and SocialManager.
 */
package com.jalvedex.social;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.jalvedex.webview.BaseActivity;
import com.jalvedex.webview.ChatListAdapter;
import com.jalvedex.webview.ConnectionThread;
import com.jalvedex.webview.ConnectionCallback;
import com.jalvedex.webview.ConnectionManager;
import com.jalvedex.webview.FloatingToast;
import com.jalvedex.webview.LocalStrings;
import com.jalvedex.webview.MenuHelper;
import com.jalvedex.webview.PageListener;
import com.jalvedex.webview.ResourceUtils;
import com.jalvedex.webview.SocialManager;
import com.jalvedex.webview.UnreadNotifier;
import com.jalvedex.webview.ViewUtils;

public class PPYSocialFriendsActivity extends BaseActivity implements PageListener, ConnectionCallback {
	private ChatListAdapter friendAdapter;
	/**
	 * Created in onCreate and set to null in onDestroy. The show and hide helpers check for null,
	 * so callbacks before or after that do nothing.
	 */
	private FloatingToast connectionToast;

	void hideConnectionToast() {
		if (connectionToast != null) {
			connectionToast.cancel();
		}
	}

	@Override
	public boolean isRunInMainThread() {
		return true;
	}

	@Override
	protected View myLayout() {
		return ResourceUtils.layout(this, "friend");
	}

	@Override
	public void onChatSessionIDUpdated(String chatSessionID, String sid) {
		if (sid != null) {
			hideConnectionToast();
		}
	}

	@Override
	public void onConnecting() {
		showConnectionToast(LocalStrings.getString("tip.connecting"));
	}

	@Override
	public void onConnectionEstablished() {
	}

	@Override
	public void onConnectionLost() {
		showConnectionToast(LocalStrings.getString("tip.connection.lost"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the manager is not initialized, the screen closes before the toast exists, so later
		// toast calls do nothing.
		if (!SocialManager.getInstance().isInitialized()) {
			ViewUtils.toast(this, LocalStrings.getString("tip.sdk.not.initialized"), false);
			finish();
			return;
		}
		connectionToast = new FloatingToast(this, "", 0);
		ConnectionThread.addConnectionDelegate(this);
		SocialManager.getInstance().getWebCache().registerResourceConsumer(this);
		ConnectionManager.getInstance().registerResourceConsumer(this);

		ExpandableListView friendList = (ExpandableListView) findViewById("friendlist");

		friendList.setDivider(ResourceUtils.drawable("line"));
		friendList.setChildDivider(ResourceUtils.drawable("line"));
		friendList.setDividerHeight(1);

		this.friendAdapter = new ChatListAdapter(this);
		friendList.setAdapter(friendAdapter);
		friendList.setGroupIndicator(null);
		friendList.setOnChildClickListener(friendAdapter);

		// If the adapter's user group index cannot be expanded, the exception is ignored and the
		// list stays collapsed.
		try {
			friendList.expandGroup(friendAdapter.userGroupIndex());
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuHelper.createOptionsMenu(menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Errors during teardown are printed so that super.onDestroy still runs.
		try {
			ConnectionThread.removeConnectionDelegate(this);
			SocialManager.getInstance().getWebCache().unregisterResourceConsumer(this);
			ConnectionManager.getInstance().unregisterResourceConsumer(this);
			hideConnectionToast();
			connectionToast = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		SocialManager.getInstance().onMenuItemSelected(this, item);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		UnreadNotifier.pendingNotifications.unregisterResourceConsumer(this);
		friendAdapter.setPaused(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UnreadNotifier.pendingNotifications.registerResourceConsumer(this);
		friendAdapter.setPaused(false);
	}

	void showConnectionToast(String text) {
		if (connectionToast != null) {
			connectionToast.setText(text);
			connectionToast.show();
		}
	}
}
