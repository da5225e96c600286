package com.wiyun.game.model.dto;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A kind of challenge the game offers. Records, requests and results carry its fields beside
 * their own, under the "cd_" keys.
 */
public class ChallengeDefinition {
    private String id;
    private String name;
    private String description;
    private String iconUrl;

    private static ChallengeDefinition read(JSONObject dict) {
        String id = dict.optString("cd_id");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        ChallengeDefinition d = new ChallengeDefinition();
        d.id = id;
        d.name = dict.optString("cd_name");
        d.description = dict.optString("cd_description");
        d.iconUrl = dict.optString("cd_icon");
        return d;
    }

    public static ChallengeDefinition fromRecordJson(JSONObject dict) {
        return read(dict);
    }

    public static ChallengeDefinition fromRequestJson(JSONObject dict) {
        return read(dict);
    }

    public static ChallengeDefinition fromResultJson(JSONObject dict) {
        return read(dict);
    }
}
