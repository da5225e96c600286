package com.jalvedex.social;

/**
 * The game's side of the social SDK: the configuration it hands to SocialManager.init and the
 * delegate it registers for session and score events.
 */
public final class PPYSocial {
	private PPYSocial() {
	}

	/**
	 * Supplied by the game at start-up.
	 */
	public interface Config {
		/** The game's key; one starting with "dev-" turns on dev mode. */
		String getApiKey();

		/** A language such as "en" or "zh_CN"; null or "auto" follows the device. */
		String getPreferredLanguage();
	}

	public interface Delegate {
		void onAccountChanged(int oldUid, int newUid);

		void onScoreUpdated();

		void onSessionUpdated();
	}
}
