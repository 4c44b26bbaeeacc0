/*
 * Wraps a list of Reward items in a Result. On errors, and after the null-filling step, the
 * message is a string and the list is never null.
 */
package com.zalsavik.vas3gapi.entity;

import java.util.ArrayList;
import java.util.List;

public class RewardList extends Result {
    private List<Reward> rewardDTOList;

    public List<Reward> getRewardDTOList() {
        return rewardDTOList;
    }

    public void setRewardDTOList(List<Reward> rewardDTOList) {
        this.rewardDTOList = rewardDTOList;
    }

    @Override
    public RewardList makeError(String errorMessage) {
        Result result = super.makeError(errorMessage);
        RewardList rewardList = new RewardList();
        rewardList.setSuccess(result.isSuccess());
        rewardList.setCode(result.getCode());
        rewardList.setMessage(result.getMessage());
        return rewardList.makeUnity2018_2Friendly();
    }

    @Override
    public RewardList makeUnity2018_2Friendly() {
        if (getMessage() == null) {
            setMessage("");
        }
        if (rewardDTOList == null) {
            // An empty list replaces null, so an error result reads as zero rewards and not as a
            // missing field.
            rewardDTOList = new ArrayList<>();
        }
        return this;
    }
}
