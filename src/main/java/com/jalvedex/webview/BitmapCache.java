/*
 * Caches bitmaps by key through soft references, so the garbage collector can reclaim them under
 * memory pressure. A parallel map keeps an optional bounds Rect for each key. Entries whose bitmap
 * has been collected or recycled are removed lazily by get and in bulk by refresh. size calls
 * refresh first, so it counts only live bitmaps.
 */
package com.jalvedex.webview;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class BitmapCache {
	private HashMap<String, SoftReference<Bitmap>> softBitmaps;
	private HashMap<String, Rect> bitmapRects;

	public BitmapCache() {
		this(10);
	}

	public BitmapCache(int initialSize) {
		softBitmaps = new HashMap<String, SoftReference<Bitmap>>(initialSize);
		bitmapRects = new HashMap<String, Rect>(initialSize);
	}

	public final Bitmap get(String key) {
		return get(key, null);
	}

	/**
	 * On a hit, the stored bounds are copied into the caller's rect. On a miss, or when no bounds
	 * were stored, rect is left untouched.
	 */
	public final Bitmap get(String key, Rect rect) {
		SoftReference<Bitmap> ref = softBitmaps.get(key);
    	Bitmap bitmap = null;
		if (ref != null) {
			bitmap = ref.get();
			if (bitmap == null || bitmap.isRecycled()) {
				softBitmaps.remove(key);
				bitmapRects.remove(key);
				bitmap = null;
			}
		}
		if (bitmap != null && rect != null) {
			Rect bRect = bitmapRects.get(key);
			if (bRect != null) rect.set(bRect);
		}
		return bitmap;
	}

	public final void put(String key, Bitmap bitmap) {
		put(key, bitmap, null);
	}

	/**
	 * A null key or bitmap is ignored. A null bounds removes any earlier Rect, so stale bounds
	 * never outlive a replaced bitmap.
	 */
	public final void put(String key, Bitmap bitmap, Rect bounds) {
		if (key != null && bitmap != null) {
			softBitmaps.put(key, new SoftReference<Bitmap>(bitmap));
			if (bounds != null) {
				bitmapRects.put(key, bounds);
			} else {
				bitmapRects.remove(key);
			}
		}
	}

	public final void refresh() {
		// Removal goes through the iterator, so the map can be pruned while it is being traversed.
		Iterator<Map.Entry<String, SoftReference<Bitmap>>> iterator = softBitmaps.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, SoftReference<Bitmap>> entry = iterator.next();
			Bitmap bitmap = null;
			if (entry.getValue() != null) bitmap = entry.getValue().get();
			if (bitmap == null || bitmap.isRecycled()) {
				bitmapRects.remove(entry.getKey());
				iterator.remove();
			}
		}
	}

	public final int size() {
		refresh();
		return softBitmaps.size();
	}

}
