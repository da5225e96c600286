package com.jalvedex.webview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Grid of the 42 chat emoticons (images e0..e41). A tap hands the emoticon's index and its text
 * code (ChatMessage.getEmoticonString) to the delegate.
 */
public final class EmoticonGridView extends GridView implements AdapterView.OnItemClickListener {
	private static final int EMOTICON_COUNT = 42;
	private EmoticonSelectListener delegate;

	public EmoticonGridView(Context context) {
		super(context);
		setNumColumns(7);
		setGravity(android.view.Gravity.CENTER);
		setAdapter(new EmoticonAdapter());
		setOnItemClickListener(this);
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.delegate != null)
			this.delegate.onEmoticonSelected(this, position, ChatMessage.getEmoticonString(position));
	}

	public final void setDelegate(EmoticonSelectListener delegate) {
		this.delegate = delegate;
	}

	public static interface EmoticonSelectListener {
		void onEmoticonSelected(EmoticonGridView view, int index, String emoticon);
	}

	final class EmoticonAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			return EMOTICON_COUNT;
		}

		@Override
		public final Object getItem(int position) {
			return ChatMessage.getEmoticonString(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(parent.getContext());
				view.setLayoutParams(new AbsListView.LayoutParams(ViewUtils.rp(36), ViewUtils.rp(36)));
				view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			view.setImageDrawable(ResourceUtils.drawable("e" + position, true));
			return view;
		}
	}
}
