package com.obmerel.facade;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DZTextView extends TextView {
	private final ScheduledExecutorService scheduler =Executors.newScheduledThreadPool(1);
	private static Typeface mTypeface = null;
	
	public DZTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scheduler.schedule(new InitRunnable(this, context), 0, TimeUnit.SECONDS);
	}

	public DZTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scheduler.schedule(new InitRunnable(this, context), 0, TimeUnit.SECONDS);
	}

	public DZTextView(Context context) {
		super(context);
		scheduler.schedule(new InitRunnable(this, context), 0, TimeUnit.SECONDS);
	}

	private void initTypeface(Context context) {
		if (mTypeface==null) {
			mTypeface = Typeface.createFromAsset(context.getAssets(), "dz_font.ttf");
		}
		setTypeface(mTypeface);
	}
	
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
			dzView.initTypeface(initContext);
		}
	}
}
