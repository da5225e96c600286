package com.obmerel.facade;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DZButton extends Button {
	private final ScheduledExecutorService scheduler = Executors
			.newScheduledThreadPool(1);
	private static Typeface mTypeface = null;

	// applies the shared typeface to the button from the scheduler thread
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
			dzView.initTypeface(initContext);
		}
	}

	public DZButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scheduler.schedule(new InitRunnable(this, context), 0,
				TimeUnit.SECONDS);
	}

	public DZButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		scheduler.schedule(new InitRunnable(this, context), 0,
				TimeUnit.SECONDS);
	}

	public DZButton(Context context) {
		super(context);
		scheduler.schedule(new InitRunnable(this, context), 0,
				TimeUnit.SECONDS);
	}

	private void initTypeface(Context context) {
		if (mTypeface == null) {

			mTypeface = Typeface.createFromAsset(context.getAssets(),
					Constant.V_DZ_TYPEFACE);
		}
		setTypeface(mTypeface);
	}
}
