/*
 * Reads a game's startup settings from JSON: two registration flags and lists of achievements and
 * leaderboards. Each list element is converted by that type's own fromJson. Both lists are created
 * fresh on every parse and handed to the setters, so the getters return the very lists the parse
 * built.
 */
package com.wiyun.game.model.dto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameConfig {
    private boolean hintRegister;
    private boolean registerCancelable;
    private List<Achievement> achievements;
    private List<Leaderboard> leaderboards;

    public static GameConfig fromJson(JSONObject dict) {
        GameConfig config = new GameConfig();

        // When the keys are absent, the registration hint defaults to on and cancelling defaults
        // to off.
        config.setHintRegister(dict.optBoolean("hint_register", true));
        config.setRegisterCancelable(dict.optBoolean("register_cancelable", false));
        List<Achievement> achievements = new ArrayList<Achievement>();
        JSONArray achs = dict.optJSONArray("achievements");
        // A missing or non-array "achievements" value leaves the list empty rather than null.
        if (achs != null) {
            for (int i = 0, size = achs.length(); i < size; ++i) {
                JSONObject ach = achs.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array; three entries of which one is a plain string give two achievements.
                if (ach != null) {
                    achievements.add(Achievement.fromJson(ach));
                }
            }
        }
        config.setAchievements(achievements);

        List<Leaderboard> leaderboards = new ArrayList<Leaderboard>();
        JSONArray lbs = dict.optJSONArray("leaderboards");
        // Leaderboards follow the same rules as achievements: an empty list when the key is
        // absent, and non-object entries skipped.
        if (lbs != null) {
            for (int i = 0, size = lbs.length(); i < size; ++i) {
                JSONObject lb = lbs.optJSONObject(i);
                if (lb != null) {
                    leaderboards.add(Leaderboard.fromJson(lb));
                }
            }
        }
        config.setLeaderboards(leaderboards);

        return config;
    }

    public void setAchievements(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public void setHintRegister(boolean hintRegister) {
        this.hintRegister = hintRegister;
    }

    public boolean isHintRegister() {
        return hintRegister;
    }

    public void setLeaderboards(List<Leaderboard> leaderboards) {
        this.leaderboards = leaderboards;
    }

    public void setRegisterCancelable(boolean registerCancelable) {
        this.registerCancelable = registerCancelable;
    }

    public boolean isRegisterCancelable() {
        return registerCancelable;
    }

    public List<Achievement> getAchievements() {
        return achievements;
    }

    public List<Leaderboard> getLeaderboards() {
        return leaderboards;
    }
}
