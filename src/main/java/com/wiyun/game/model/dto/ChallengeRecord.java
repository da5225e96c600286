/*
 * Turns a JSON object into one challenge's tallies of wins, losses, ties, rejections and points,
 * tied to a challenge definition read from the same object. fromJson is the entry point; the
 * setters only store values.
 */
package com.wiyun.game.model.dto;

import org.json.JSONObject;

public class ChallengeRecord {
    private ChallengeDefinition challengeDefinition;
    private int winCount;
    private int lossCount;
    private int tieCount;
    private int rejectCount;
    private int winPoints;
    private int lossPoints;

    public static ChallengeRecord fromJson(JSONObject dict) {
        // The result stays null unless ChallengeDefinition.fromRecordJson yields a definition, so
        // callers must check for null.
        ChallengeRecord r = null;
        ChallengeDefinition challengeDefinition = ChallengeDefinition.fromRecordJson(dict);
        if (challengeDefinition != null) {
            r = new ChallengeRecord();
            r.setChallengeDefinition(challengeDefinition);
            // Each count read with optInt falls back to 0 when its key is missing or not numeric.
            // The point keys are "win_point" and "loss_point", with no final s.
            r.setWinCount(dict.optInt("win_count"));
            r.setLossCount(dict.optInt("loss_count"));
            r.setTieCount(dict.optInt("tie_count"));
            r.setRejectCount(dict.optInt("reject_count"));
            r.setWinPoints(dict.optInt("win_point"));
            r.setLossPoints(dict.optInt("loss_point"));
        }

        return r;
    }

    public void setWinCount(int winCount) {
        this.winCount = winCount;
    }

    public void setChallengeDefinition(ChallengeDefinition challengeDefinition) {
        this.challengeDefinition = challengeDefinition;
    }

    public void setLossCount(int lossCount) {
        this.lossCount = lossCount;
    }

    public void setTieCount(int tieCount) {
        this.tieCount = tieCount;
    }

    public void setRejectCount(int rejectCount) {
        this.rejectCount = rejectCount;
    }

    public void setWinPoints(int winPoints) {
        this.winPoints = winPoints;
    }

    public void setLossPoints(int lossPoints) {
        this.lossPoints = lossPoints;
    }
}
