package com.obmerel.core.common;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

/**
 * Short sounds from the app's assets, played through one SoundPool.
 */
public class RokonAudio {
	private static final String TAG = "RokonAudio";
	private static final int MAX_STREAMS = 8;

	public static RokonAudio singleton = null;
	private SoundPool mSoundPool = null;

	public RokonAudio() {
		singleton = this;
		mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
	}

	public SoundPool getSoundPool() {
		return mSoundPool;
	}

	/**
	 * Loads the asset file into the pool; null when it cannot be read.
	 */
	public SoundFile createSoundFile(String filename) {
		try {
			AssetFileDescriptor afd = CPluginManager.getInstance().getMainContext()
					.getAssets().openFd(filename);
			int id = mSoundPool.load(afd, 1);
			afd.close();
			return new SoundFile(id);
		} catch (IOException e) {
			MyLog.e(TAG, "cannot load sound " + filename);
			return null;
		}
	}
}
