package com.wiyun.game.model.dto;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The player a challenge request is sent to.
 */
public class ChallengeToUser {
    private String userId;
    private String username;
    private String avatarUrl;

    /**
     * Returns null when the request names no receiver.
     */
    public static ChallengeToUser fromRequestJson(JSONObject dict) {
        String userId = dict.optString("to_user_id");
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        ChallengeToUser u = new ChallengeToUser();
        u.userId = userId;
        u.username = dict.optString("to_username");
        u.avatarUrl = dict.optString("to_avatar");
        return u;
    }
}
