/*
 * Tracks one sound pool stream by its id, keeping local copies of its paused, looping, volume and
 * rate state and forwarding each change to the pool held by RokonAudio.singleton. Getters return
 * the local copies, and the constructor only records its arguments without touching the pool.
 */
package com.obmerel.core.common;

public class AudioStream {

	private int id; //Sound id
	private boolean paused;
	private boolean continuous;
	private float volume;
	private float rate;
	
	public AudioStream(int id, boolean continuous, float volume) {
		this.id = id;
		this.continuous = continuous;
		this.volume = volume;
		this.rate = 1.0f;
	}
	
	public boolean isPaused() {
		return paused;
	}
	
	public int getId(){
		return this.id;
	}
	

	public void pause() {
		paused = true;
		RokonAudio.singleton.getSoundPool().pause(id);
	}


	public void resume() {
		paused = false;
		RokonAudio.singleton.getSoundPool().resume(id);
	}

	public void stop() {
		RokonAudio.singleton.getSoundPool().stop(id);
	}

	public void setContinuous(boolean continuous) {
		// A loop count of -1 makes the pool repeat the stream until stopped, while 0 plays it
		// once.
		if (continuous)
			RokonAudio.singleton.getSoundPool().setLoop(id, -1);
		else
			RokonAudio.singleton.getSoundPool().setLoop(id, 0);
		this.continuous = continuous;
	}
	
	public boolean isContinuous() {
		return continuous;
	}
	
	public void setVolume(float volume) {
		this.volume = volume;
		RokonAudio.singleton.getSoundPool().setVolume(id, volume, volume);
	}

	public float getVolume() {
		return volume;
	}

	public void setRate(float rate) {
		this.rate = rate;
		RokonAudio.singleton.getSoundPool().setRate(id, rate);
	}

	public float getRate() {
		return rate;
	}
}
