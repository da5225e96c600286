/*
 * Assembles a challenge request from three parts parsed out of one JSON object: the definition,
 * the challenge and the target user. The parts are parsed in that order, and each later parse runs
 * only if the earlier ones succeeded.
 */
package com.wiyun.game.model.dto;

import org.json.JSONObject;

public class ChallengeRequest {
    private ChallengeDefinition challengeDefinition;
    private Challenge challenge;
    private ChallengeToUser toUser;

    public static ChallengeRequest fromJson(JSONObject dict) {
        // Stays null if any of the three parsers returns null, so a request is built only when all
        // parts exist.
        ChallengeRequest r = null;

        ChallengeDefinition challengeDefinition = ChallengeDefinition.fromRequestJson(dict);
        if (challengeDefinition != null) {
            Challenge challenge = Challenge.fromRequestJson(dict);
            if (challenge != null) {
                ChallengeToUser challengeToUser = ChallengeToUser.fromRequestJson(dict);
                if (challengeToUser != null) {
                    r = new ChallengeRequest();
                    r.setChallengeDefinition(challengeDefinition);
                    r.setChallenge(challenge);
                    r.setChallengeToUser(challengeToUser);
                }
            }
        }

        return r;
    }

    public void setChallengeDefinition(ChallengeDefinition challengeDefinition) {
        this.challengeDefinition = challengeDefinition;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    public void setChallengeToUser(ChallengeToUser challengeToUser) {
        this.toUser = challengeToUser;
    }
}
