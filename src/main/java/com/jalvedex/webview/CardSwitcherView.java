package com.jalvedex.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The chat screen's top bar: the shown card's avatar, title and subtitle between two arrows that
 * step to the previous or next card of FriendManager.chatSessions. A step tells the delegate.
 */
public final class CardSwitcherView extends LinearLayout implements View.OnClickListener {
	private ImageButton leftArrow;
	private ImageButton rightArrow;
	private NetworkImageView avatar;
	private TextView titleView;
	private TextView subtitleView;
	private BaseItem card;
	private CardSwitchListener delegate;

	public CardSwitcherView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundDrawable(ResourceUtils.drawable("friendtop"));

		this.leftArrow = new ImageButton(context);
		this.leftArrow.setImageDrawable(ResourceUtils.drawable("hori_arrow_l"));
		this.leftArrow.setBackgroundColor(0);
		this.leftArrow.setOnClickListener(this);
		addView(this.leftArrow, new LayoutParams(-2, -1));

		this.avatar = new NetworkImageView(context);
		LayoutParams avatarParams = new LayoutParams(ViewUtils.rp(40), ViewUtils.rp(40));
		avatarParams.rightMargin = ViewUtils.rp(5);
		addView(this.avatar, avatarParams);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		this.titleView = new TextView(context);
		this.titleView.setTextColor(Color.BLACK);
		this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
		this.titleView.setSingleLine(true);
		texts.addView(this.titleView);
		this.subtitleView = new TextView(context);
		this.subtitleView.setTextColor(Color.DKGRAY);
		this.subtitleView.setSingleLine(true);
		texts.addView(this.subtitleView);
		addView(texts, new LayoutParams(0, -2, 1.0F));

		this.rightArrow = new ImageButton(context);
		this.rightArrow.setImageDrawable(ResourceUtils.drawable("hori_arrow_r"));
		this.rightArrow.setBackgroundColor(0);
		this.rightArrow.setOnClickListener(this);
		addView(this.rightArrow, new LayoutParams(-2, -1));
	}

	@Override
	public final void onClick(View v) {
		ChatSessionGroup sessions = FriendManager.getInstance().chatSessions;
		int idx = sessions.indexOf(this.card);
		if (v == this.leftArrow)
			idx--;
		else if (v == this.rightArrow)
			idx++;
		else
			return;
		if (idx >= 0 && idx < sessions.size()) {
			BaseItem next = sessions.get(idx);
			refreshWithCard(next);
			if (this.delegate != null)
				this.delegate.onCardSwitched(next);
		}
	}

	public final void refreshWithCard(BaseItem card) {
		this.card = card;
		if (card == null)
			return;
		this.avatar.setDefaultDrawable(card.getDefaultDrawable());
		this.avatar.setImageUrl(card.getImageUrl());
		this.avatar.setGrayScaled(card.isGrayScaled());
		this.titleView.setText(card.getTitle());
		CharSequence subtitle = card.getSubtitle();
		this.subtitleView.setText(subtitle);
		this.subtitleView.setVisibility(subtitle == null ? GONE : VISIBLE);
		ChatSessionGroup sessions = FriendManager.getInstance().chatSessions;
		int idx = sessions.indexOf(card);
		this.leftArrow.setVisibility(idx > 0 ? VISIBLE : INVISIBLE);
		this.rightArrow.setVisibility(idx >= 0 && idx < sessions.size() - 1 ? VISIBLE : INVISIBLE);
	}

	public final void setDelegate(CardSwitchListener delegate) {
		this.delegate = delegate;
	}

	public static interface CardSwitchListener {
		void onCardSwitched(BaseItem card);
	}
}
