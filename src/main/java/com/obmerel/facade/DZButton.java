/*
 * Button that draws its text in the font from the asset named by Constant.V_DZ_TYPEFACE. Each
 * constructor posts an InitRunnable to the view's queue, so the font is applied after construction
 * finishes. The runnable holds the button weakly and skips it if it has been collected. The
 * Typeface is loaded on first use and shared by every instance through a static field.
 */
package com.obmerel.facade;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import java.lang.ref.WeakReference;

public class DZButton extends Button {
	private static Typeface mTypeface = null;

	// applies the shared typeface to the button on the UI thread, posted to the button
	private static class InitRunnable implements Runnable {
		private WeakReference<DZButton> initViewRef;
		private Context initContext;

		public InitRunnable(DZButton dzView, Context context) {
			initViewRef = new WeakReference<DZButton>(dzView);
			initContext = context;
		}

		@Override
		public void run() {
			DZButton dzView = initViewRef.get();
			if (dzView != null) {
				dzView.initTypeface(initContext);
			}
		}
	}

	public DZButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		post(new InitRunnable(this, context));
	}

	public DZButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		post(new InitRunnable(this, context));
	}

	public DZButton(Context context) {
		super(context);
		post(new InitRunnable(this, context));
	}

	private void initTypeface(Context context) {
		// Only the first button to run this reads the asset; later buttons reuse the cached
		// Typeface.
		if (mTypeface == null) {

			mTypeface = Typeface.createFromAsset(context.getAssets(),
					Constant.V_DZ_TYPEFACE);
		}
		setTypeface(mTypeface);
	}
}
