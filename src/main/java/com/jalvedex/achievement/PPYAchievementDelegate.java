package com.jalvedex.achievement;

import org.json.JSONObject;

/**
 * Told the outcome of an achievement request (the list, or one achievement).
 */
public interface PPYAchievementDelegate {
	void onAchievementResponse(JSONObject response);

	void onAchievementFailed(String error);
}
