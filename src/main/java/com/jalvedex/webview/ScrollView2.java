package com.jalvedex.webview;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that tells a delegate each time its scroll position changes.
 */
public final class ScrollView2 extends HorizontalScrollView {
	private ScrollDelegate delegate;

	public ScrollView2(Context context) {
		super(context);
	}

	@Override
	protected final void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		if (this.delegate != null)
			this.delegate.scrollChanged(left, top, oldLeft, oldTop);
	}

	public final void setDelegate(ScrollDelegate delegate) {
		this.delegate = delegate;
	}

	public static interface ScrollDelegate {
		void scrollChanged(int left, int top, int oldLeft, int oldTop);
	}
}
