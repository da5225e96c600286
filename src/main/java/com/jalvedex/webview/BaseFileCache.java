package com.jalvedex.webview;

import android.content.Context;

import java.io.File;

/**
 * A cache of files in one directory (cacheDir), each stored under the name keyToStoreName gives
 * its key. Subclasses choose the directory (prepareCacheDir) and add their own start-up and
 * clean-up (doInitCache, doDispose).
 */
public abstract class BaseFileCache {
	protected final String cacheName;
	protected final Context context;
	protected File cacheDir;

	public BaseFileCache(String cacheName, Context context) {
		this.cacheName = cacheName;
		this.context = context.getApplicationContext();
	}

	/**
	 * Prepares the directory, creating it when missing, then runs the subclass's start-up.
	 */
	public final boolean initCache() {
		prepareCacheDir();
		if (this.cacheDir != null && !this.cacheDir.exists()) {
			this.cacheDir.mkdirs();
		}
		return doInitCache();
	}

	protected void prepareCacheDir() {
		this.cacheDir = new File(this.context.getCacheDir(), this.cacheName);
	}

	protected boolean doInitCache() {
		return true;
	}

	public final void dispose() {
		doDispose();
	}

	protected void doDispose() {
	}

	/**
	 * Deletes every file in the cache directory; the directory stays.
	 */
	public void clearCache() {
		if (this.cacheDir != null) {
			Codec.clearDir(this.cacheDir);
		}
	}

	public final File getCacheDir() {
		return this.cacheDir;
	}

	protected String keyToStoreName(String key) {
		return Codec.md5(key);
	}

	public final boolean saveBytesWithKey(String key, byte[] data) {
		return Codec.writeBytesToFile(new File(this.cacheDir, keyToStoreName(key)), data);
	}
}
