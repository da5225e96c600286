package com.obmerel.core.common;

/**
 * A sound loaded into RokonAudio's pool; play() starts a new stream of it.
 */
public class SoundFile {
	private int id;
	private AudioStream mAudioStream = null;

	public SoundFile(int id) {
		this.id = id;
	}

	public AudioStream play() {
		int streamId = RokonAudio.singleton.getSoundPool().play(id, 1.0f, 1.0f, 1, 0, 1.0f);
		mAudioStream = new AudioStream(streamId, false, 1.0f);
		return mAudioStream;
	}

	public AudioStream getAudioStream() {
		return mAudioStream;
	}
}
