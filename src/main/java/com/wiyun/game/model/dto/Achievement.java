package com.wiyun.game.model.dto;

import android.text.TextUtils;

import org.json.JSONObject;

public class Achievement {
    private String id;
    private String name;
    private String description;
    private String iconUrl;
    private int point;
    private boolean secret;
    private boolean unlocked;

    /**
     * Returns null when the id is empty.
     */
    public static Achievement fromJson(JSONObject dict) {
        String id = dict.optString("id");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Achievement a = new Achievement();
        a.id = id;
        a.name = dict.optString("name");
        a.description = dict.optString("description");
        a.iconUrl = dict.optString("icon");
        a.point = dict.optInt("point");
        a.secret = dict.optBoolean("secret");
        a.unlocked = dict.optBoolean("unlocked");
        return a;
    }
}
