/*
 * Carries an invite summary on top of the base Result: an invite count, the remaining points, a
 * score and a rank string. makeError turns the base error into a CheckInvite.
 * makeUnity2018_2Friendly replaces a null message or rank with an empty string, so readers of
 * either getter never see null after that call.
 */
package com.zalsavik.vas3gapi.entity;

public class CheckInvite extends Result {
    private int inviteCount;
    private long remainedPoint;
    private long score;
    private String rank;

    public int getInviteCount() {
        return inviteCount;
    }

    public void setInviteCount(int inviteCount) {
        this.inviteCount = inviteCount;
    }

    public long getRemainedPoint() {
        return remainedPoint;
    }

    public void setRemainedPoint(long remainedPoint) {
        this.remainedPoint = remainedPoint;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    @Override
    public CheckInvite makeError(String errorMessage) {
        // Copies success, code and message from the base error result into a new instance, so the
        // caller gets this subtype. The count, points and score stay at 0.
        Result result = super.makeError(errorMessage);
        CheckInvite checkInvite = new CheckInvite();
        checkInvite.setSuccess(result.isSuccess());
        checkInvite.setCode(result.getCode());
        checkInvite.setMessage(result.getMessage());
        return checkInvite.makeUnity2018_2Friendly();
    }

    @Override
    public CheckInvite makeUnity2018_2Friendly() {
        // Changes this object in place and returns it, which lets makeError return the call
        // directly.
        if (getMessage() == null) {
            setMessage("");
        }
        if (rank == null) {
            rank = "";
        }
        return this;
    }
}
