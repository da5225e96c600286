/*
 * Builds the outcome of a challenge from JSON: a definition and a challenge parsed from the same
 * object, plus a user count, username, numeric result and avatar. The setters only store values;
 * fromJson wires them together.
 */
package com.wiyun.game.model.dto;

import org.json.JSONObject;

public class ChallengeResult {
    private ChallengeDefinition challengeDefinition;
    private Challenge challenge;
    private int userCount;
    private String username;
    private int result;
    private String avatar;

    public static ChallengeResult fromJson(JSONObject dict) {
        // Null is returned unless both fromResultJson calls yield objects. The definition is
        // parsed first, and the challenge only if that succeeded.
        ChallengeResult r = null;

        ChallengeDefinition challengeDefinition = ChallengeDefinition.fromResultJson(dict);
        if (challengeDefinition != null) {
            Challenge challenge = Challenge.fromResultJson(dict);
            if (challenge != null) {
                r = new ChallengeResult();
                r.setChallengeDefinition(challengeDefinition);
                r.setChallenge(challenge);
                // Missing keys give 0 for the numbers and an empty string for username and avatar.
                r.setUserCount(dict.optInt("user_count"));
                r.setUsername(dict.optString("username"));
                r.setResult(dict.optInt("result"));
                r.setAvatar(dict.optString("avatar"));
            }
        }

        return r;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setChallengeDefinition(ChallengeDefinition challengeDefinition) {
        this.challengeDefinition = challengeDefinition;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setAvatar(String avatarUrl) {
        this.avatar = avatarUrl;
    }
}
