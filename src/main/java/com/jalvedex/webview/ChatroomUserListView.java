package com.jalvedex.webview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the users of a chat room, each with its avatar and whether private chat with it is
 * allowed. A tap hands the user to the delegate.
 */
public final class ChatroomUserListView extends ListView implements AdapterView.OnItemClickListener {
	private ArrayList<ChatRoomUser> users = new ArrayList<ChatRoomUser>();
	private ChatroomUserSelectListener delegate;
	private UserAdapter adapter = new UserAdapter();

	public ChatroomUserListView(Context context) {
		super(context);
		setCacheColorHint(0);
		setDivider(ResourceUtils.drawable("line"));
		setDividerHeight(1);
		setAdapter(this.adapter);
		setOnItemClickListener(this);
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.delegate != null)
			this.delegate.onChatroomUserSelected(this, this.users.get(position));
	}

	/**
	 * Shows the room's current users.
	 */
	public final void refreshWithCard(ChatRoom room) {
		this.users = room.users.toList();
		this.adapter.notifyDataSetChanged();
	}

	public final void setDelegate(ChatroomUserSelectListener delegate) {
		this.delegate = delegate;
	}

	public static interface ChatroomUserSelectListener {
		void onChatroomUserSelected(ChatroomUserListView lv, ChatRoomUser user);
	}

	final class UserAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			return users.size();
		}

		@Override
		public final Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ListRowView row = convertView instanceof ListRowView ? (ListRowView) convertView : new ListRowView(parent.getContext());
			ChatRoomUser user = users.get(position);
			row.icon.setDefaultDrawable(ResourceUtils.drawable("avatar_default"));
			row.icon.setImageUrl(user.getImageUrl());
			row.titleView.setText(user.getTitle());
			row.subtitleView.setText(user.getSubtitle());
			return row;
		}
	}
}
