package com.jalvedex.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

/**
 * A list of actions on target, offered in a dialog when the menu is clicked. The chosen action
 * goes to the delegate.
 */
public final class ActionMenu extends View implements View.OnClickListener, DialogInterface.OnClickListener {
	public Object target;
	private ArrayList<Action> actions = new ArrayList<Action>(4);
	private ActionDelegate delegate;

	public ActionMenu(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public final void addAction(Action action) {
		this.actions.add(action);
	}

	public final void clearActions() {
		this.actions.clear();
	}

	@Override
	public final void onClick(View v) {
		CharSequence[] titles = new CharSequence[this.actions.size()];
		for (int i = 0; i < titles.length; i++) {
			Action action = this.actions.get(i);
			titles[i] = action.icon == null ? action.title : ViewUtils.prefixWithDrawable(action.icon, action.title, ViewUtils.rp(24), ViewUtils.rp(24));
		}
		BaseDialog dialog = new BaseDialog.Builder(getContext()).setItems(titles, this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// BaseDialog has already dismissed itself.
		if (this.delegate != null)
			this.delegate.onActionSelected(this, this.actions.get(which));
	}

	public final void setActionDelegate(ActionDelegate delegate) {
		this.delegate = delegate;
	}

	public static final class Action {
		public int id;
		public Drawable icon;
		public String title;

		public Action(int id, Drawable icon, String title) {
			this.id = id;
			this.icon = icon;
			this.title = title;
		}
	}

	public static interface ActionDelegate {
		void onActionSelected(ActionMenu sender, Action action);
	}
}
