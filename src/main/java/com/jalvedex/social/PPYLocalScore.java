package com.jalvedex.social;

/**
 * A score kept on the device and the epoch second it was made.
 */
public final class PPYLocalScore {
	public int score;
	public int time;

	public PPYLocalScore(int score, int time) {
		this.score = score;
		this.time = time;
	}
}
