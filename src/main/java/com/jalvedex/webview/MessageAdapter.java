package com.jalvedex.webview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The messages of the shown card: system messages (type 0) centred in grey, the user's own
 * (type 1) in a bubble on the right, the others' (type 2) in a bubble on the left. Tapping a
 * picture message opens its picture.
 */
public final class MessageAdapter extends PausableAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	private BaseItem card;

	public MessageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public final int getCount() {
		return this.card == null ? 0 : this.card.messages.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.card.messages.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		TextView text;
		if (convertView instanceof LinearLayout) {
			row = (LinearLayout) convertView;
			text = (TextView) row.getChildAt(0);
		} else {
			row = new LinearLayout(this.context);
			row.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
			row.setPadding(ViewUtils.rp(5), 0, ViewUtils.rp(5), 0);
			text = new TextView(this.context);
			row.addView(text, new LinearLayout.LayoutParams(-2, -2));
		}
		ChatMessage message = (ChatMessage) getItem(position);
		text.setText(message.text);
		if (message.type == 0) {
			row.setGravity(Gravity.CENTER_HORIZONTAL);
			text.setBackgroundDrawable(null);
			text.setPadding(0, 0, 0, 0);
			text.setTextColor(Color.GRAY);
			text.setTextSize(12.0F);
		} else {
			row.setGravity(message.type == 1 ? Gravity.RIGHT : Gravity.LEFT);
			text.setBackgroundDrawable(ResourceUtils.drawable(message.type == 1 ? "bubble_self" : "bubble_friend"));
			text.setTextColor(Color.BLACK);
			text.setTextSize(16.0F);
		}
		return row;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatMessage message = (ChatMessage) getItem(position);
		if (message.uri != null)
			ViewUtils.openExternal(this.context, message.uri);
	}

	public final void refreshWithCard(BaseItem card) {
		this.card = card;
		notifyDataSetChanged();
	}
}
