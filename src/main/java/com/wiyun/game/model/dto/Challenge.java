package com.wiyun.game.model.dto;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One challenge sent by a player: its score to beat, bid and message.
 */
public class Challenge {
    private String id;
    private String fromUserId;
    private String fromUsername;
    private int score;
    private int bid;
    private String message;

    private static Challenge read(JSONObject dict) {
        String id = dict.optString("challenge_id");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Challenge c = new Challenge();
        c.id = id;
        c.fromUserId = dict.optString("from_user_id");
        c.fromUsername = dict.optString("from_username");
        c.score = dict.optInt("score");
        c.bid = dict.optInt("bid");
        c.message = dict.optString("message");
        return c;
    }

    public static Challenge fromRequestJson(JSONObject dict) {
        return read(dict);
    }

    public static Challenge fromResultJson(JSONObject dict) {
        return read(dict);
    }
}
