package com.jalvedex.social;

/**
 * Challenge events for the game; delegates register with ChallengeDispatcher.
 */
public final class PPYSocialChallengeService {
	private PPYSocialChallengeService() {
	}

	public interface Delegate {
		void onChallengeAccepted(PPYSocialChallengeRecord record);
	}
}
