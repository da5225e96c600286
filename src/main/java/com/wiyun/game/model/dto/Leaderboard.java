package com.wiyun.game.model.dto;

import android.text.TextUtils;

import org.json.JSONObject;

public class Leaderboard {
    private String id;
    private String name;
    private String iconUrl;
    /** True when a lower score ranks higher. */
    private boolean ascending;

    /**
     * Returns null when the id is empty.
     */
    public static Leaderboard fromJson(JSONObject dict) {
        String id = dict.optString("id");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Leaderboard l = new Leaderboard();
        l.id = id;
        l.name = dict.optString("name");
        l.iconUrl = dict.optString("icon");
        l.ascending = dict.optBoolean("ascending");
        return l;
    }
}
