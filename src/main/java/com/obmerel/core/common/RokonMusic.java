package com.obmerel.core.common;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Background music from the app's assets: one MediaPlayer at a time.
 */
public class RokonMusic {
	private static final String TAG = "RokonMusic";
	private static MediaPlayer mPlayer = null;

	public static void play(String filename, boolean loop) {
		stop();
		try {
			AssetFileDescriptor afd = CPluginManager.getInstance().getMainContext()
					.getAssets().openFd(filename);
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.setLooping(loop);
			player.prepare();
			player.start();
			mPlayer = player;
		} catch (Exception e) {
			MyLog.e(TAG, "cannot play music " + filename + ": " + e);
		}
	}

	public static void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
}
