package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.RewardList;

/**
 * Callback that receives a RewardList on success, otherwise an error through UnifiedCallback.
 */
public interface RewardListCallback extends UnifiedCallback<RewardList> {

    void success(RewardList rewardList);
}
