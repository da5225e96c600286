/*
 * A TextView that switches itself to a custom font loaded from the app's assets. The font is
 * applied in a runnable posted from each constructor, not during construction. The loaded Typeface
 * is cached in a static field, so all instances share one copy.
 */
package com.obmerel.facade;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class DZTextView extends TextView {
	private static Typeface mTypeface = null;
	
	public DZTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		post(new InitRunnable(this, context));
	}

	public DZTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		post(new InitRunnable(this, context));
	}

	public DZTextView(Context context) {
		super(context);
		post(new InitRunnable(this, context));
	}

	/**
	 * Loads the font only when the static cache is empty; every later call reuses the cached
	 * Typeface and just applies it.
	 */
	private void initTypeface(Context context) {
		if (mTypeface==null) {
			mTypeface = Typeface.createFromAsset(context.getAssets(), Constant.V_DZ_TYPEFACE);
		}
		setTypeface(mTypeface);
	}
	
	/**
	 * Holds the view through a WeakReference so a pending post does not keep a discarded view
	 * alive; if the view is gone, run does nothing.
	 */
	private static class InitRunnable implements Runnable {
		private WeakReference<DZTextView> initViewRef;
		private Context initContext;
		public InitRunnable(DZTextView dzView, Context context) {
			initViewRef=new WeakReference<DZTextView>( dzView );
			initContext = context;
		}
		@Override
		public void run() {
			DZTextView dzView = initViewRef.get();
			if (dzView!=null) {
				dzView.initTypeface(initContext);
			}
		}
	}
}
