/*
 * Loads a Drawable for a URL, serving it from a memory cache of soft references when possible and
 * otherwise fetching it on a pool of five threads. A fetch that yields nothing is retried once
 * after half a second. A successful fetch is cached and delivered through a Handler, so the
 * callback runs on the thread that called loadDrawable.
 */
package com.pelmebex.banner.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.pelmebex.banner.animation.BannerHelper;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {
	
	private static ImageLoader instance = null;
	
	private ExecutorService executor = null;
	private Map<String, SoftReference<Drawable>> drawableCache;
	private FileManager cacheHelper;
	
	private ImageLoader() {
		executor = Executors.newFixedThreadPool(5);
		// Synchronized because worker threads add entries while callers look them up.
		drawableCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		new ConcurrentLinkedQueue<SoftReference<Drawable>>();
	}
	
	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		
		return instance;
	}
	
	public final Drawable loadDrawable(final Context context, final String imageUrl,
			final DrawableCallback callback) {
		
		if (cacheHelper == null) {
			cacheHelper = FileManager.getInstance(context);
		}
		
		if (drawableCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = drawableCache.get(imageUrl);
			
			if (softReference.get() != null) {
				callback.onLoaded(softReference.get());
				return softReference.get();
			}
		}
		
		// A Handler built with no arguments binds to the calling thread's Looper, so loadDrawable
		// must be called from a thread that has one.
		final Handler handler = new Handler() {
			@Override
			public final void handleMessage(Message message) {
				if (message.obj != null) {
					callback.onLoaded((Drawable) message.obj);
				}
			}
		};
		
		executor.submit(new Runnable() {
			@Override
			public final void run() {
				Drawable drawable = BannerHelper.loadDrawableFromUrl(context, imageUrl);
				
				if (drawable == null) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					drawable = BannerHelper.loadDrawableFromUrl(context, imageUrl);
				}
				
				if (drawable != null) {
					drawableCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					handler.sendMessage(handler.obtainMessage(0, drawable));
				}
			}
		});
		
		// On a miss the caller gets null now and the drawable later through the callback. If both
		// attempts fail, the callback never fires.
		return null;
	}
	
	public interface DrawableCallback {
		public abstract void onLoaded(Drawable drawable);
	}
	
}
