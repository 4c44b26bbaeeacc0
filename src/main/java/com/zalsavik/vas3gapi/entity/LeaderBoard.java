/*
 * Holds a ranked list of leaderboard items plus the caller's own rank and score on top of Result.
 * makeError copies the base error fields into a LeaderBoard. makeUnity2018_2Friendly swaps a null
 * message for "" and a null item list for an empty list.
 */
package com.zalsavik.vas3gapi.entity;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoard extends Result {
    private List<LeaderBoardItem> leaderboardItems;
    private int myRank;
    private long myScore;

    public List<LeaderBoardItem> getLeaderboardItems() {
        return leaderboardItems;
    }

    public void setLeaderboardItems(List<LeaderBoardItem> leaderboardItems) {
        this.leaderboardItems = leaderboardItems;
    }

    public int getMyRank() {
        return myRank;
    }

    public void setMyRank(int myRank) {
        this.myRank = myRank;
    }

    public long getMyScore() {
        return myScore;
    }

    public void setMyScore(long myScore) {
        this.myScore = myScore;
    }

    @Override
    public LeaderBoard makeError(String errorMessage) {
        // On this error path the item list ends up empty after the final call, and the rank and
        // score stay 0.
        Result result = super.makeError(errorMessage);
        LeaderBoard leaderBoard = new LeaderBoard();
        leaderBoard.setSuccess(result.isSuccess());
        leaderBoard.setCode(result.getCode());
        leaderBoard.setMessage(result.getMessage());
        return leaderBoard.makeUnity2018_2Friendly();
    }

    @Override
    public LeaderBoard makeUnity2018_2Friendly() {
        if (getMessage() == null) {
            setMessage("");
        }
        if (leaderboardItems == null) {
            // A fresh empty list means callers can iterate the result with no null check, even on
            // an error.
            leaderboardItems = new ArrayList<>();
        }
        return this;
    }
}
