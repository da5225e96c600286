package com.jalvedex.webview;

import com.jalvedex.achievement.PPYAchievementDelegate;
import com.jalvedex.social.PPYSocialQuery;

import org.json.JSONObject;

/**
 * Asks the social service for the game's achievements, or for one of them, as a social query, and
 * hands the answer to the delegate.
 */
public final class AchievementRequest implements PPYSocialQuery.QueryDelegate {
	private final PPYAchievementDelegate delegate;

	public AchievementRequest(PPYAchievementDelegate delegate) {
		this.delegate = delegate;
	}

	public final void getAchievementList() {
		SocialManager.getInstance().submitQuery(new PPYSocialQuery("w_list_achievements", this));
	}

	public final void loadAchievement(int achievementId) {
		SocialManager.getInstance().submitQuery(new PPYSocialQuery("w_load_achievement", this).put("aid", achievementId));
	}

	@Override
	public final void onQueryResponse(PPYSocialQuery query, JSONObject response) {
		this.delegate.onAchievementResponse(response);
	}

	@Override
	public final void onQueryFailed(PPYSocialQuery query, String error) {
		this.delegate.onAchievementFailed(error);
	}
}
