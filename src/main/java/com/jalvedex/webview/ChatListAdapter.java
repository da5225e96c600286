package com.jalvedex.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalvedex.social.PPYSocialChatActivity;

import java.util.ArrayList;

/**
 * The friends screen's list: the groups of FriendManager.groups whose header is visible, each
 * card with its avatar (grey while offline), title, unread count and subtitle. It follows
 * FriendManager's changes unless paused. A tap on a card opens it in the chat screen.
 */
public final class ChatListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener, DataMonitor {
	private Context context;
	private ArrayList<ChatTargetGroup> groups = new ArrayList<ChatTargetGroup>();
	private boolean paused;

	public ChatListAdapter(Context context) {
		this.context = context;
		refreshGroups();
		FriendManager.getInstance().registerMonitor(this);
	}

	private void refreshGroups() {
		this.groups.clear();
		for (ChatTargetGroup group : FriendManager.getInstance().groups) {
			if (group.headerVisible())
				this.groups.add(group);
		}
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		return this.groups.get(groupPosition).get(childPosition);
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		return this.groups.get(groupPosition).size();
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ListRowView row = convertView instanceof ListRowView ? (ListRowView) convertView : new ListRowView(this.context);
		BaseItem card = (BaseItem) getChild(groupPosition, childPosition);
		row.icon.setDefaultDrawable(card.getDefaultDrawable());
		row.icon.setImageUrl(card.getImageUrl());
		row.icon.setGrayScaled(card.isGrayScaled());
		int unread = card.messages.unreadCount;
		row.titleView.setText(unread > 0 ? card.getTitle() + " (" + unread + ")" : card.getTitle());
		CharSequence subtitle = card.getSubtitle();
		String time = card.getTimeLabel();
		if (time != null)
			subtitle = subtitle == null ? time : subtitle + " - " + time;
		row.subtitleView.setText(subtitle);
		return row;
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public final int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView header = convertView instanceof TextView ? (TextView) convertView : null;
		if (header == null) {
			header = new TextView(this.context);
			header.setLayoutParams(new AbsListView.LayoutParams(-1, ViewUtils.rp(32)));
			header.setBackgroundDrawable(ResourceUtils.drawable("grouptop"));
			header.setGravity(Gravity.CENTER_VERTICAL);
			header.setPadding(ViewUtils.rp(8), 0, 0, 0);
			header.setCompoundDrawablePadding(ViewUtils.rp(5));
			header.setTextColor(Color.BLACK);
			header.setTypeface(Typeface.DEFAULT_BOLD);
		}
		ChatTargetGroup group = this.groups.get(groupPosition);
		header.setCompoundDrawablesWithIntrinsicBounds(group.getIcon(), null, null, null);
		header.setText(group.getLabel());
		return header;
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The card joins the chat sessions (a room is entered there) and the chat screen opens on it,
	 * found by its place in FriendManager.groups.
	 */
	@Override
	public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		FriendManager fm = FriendManager.getInstance();
		BaseItem card = (BaseItem) getChild(groupPosition, childPosition);
		fm.chatSessions.add(card);
		fm.fireDataStateChanged();
		Intent intent = new Intent(this.context, PPYSocialChatActivity.class);
		intent.putExtra("listIdx", fm.groups.indexOf(fm.chatSessions));
		intent.putExtra("cardIdx", fm.chatSessions.indexOf(card));
		this.context.startActivity(intent);
		return true;
	}

	@Override
	public final boolean onDataStateChanged(DataSource ds) {
		if (!this.paused) {
			refreshGroups();
			notifyDataSetChanged();
		}
		return false;
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			refreshGroups();
			notifyDataSetChanged();
		}
	}

	/**
	 * Position of the friends group among the groups shown, or -1.
	 */
	public final int userGroupIndex() {
		return this.groups.indexOf(FriendManager.getInstance().friends);
	}
}
