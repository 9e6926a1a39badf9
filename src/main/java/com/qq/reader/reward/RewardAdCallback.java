/*
 * Receives reward-video lifecycle events: caching, showing, reward earned, close and failure.
 */
package com.qq.reader.reward;

public interface RewardAdCallback {
    void onVideoCached();
    void onShow();
    void onReward(RewardVideoAd rewardVideoAd);
    void onClose(RewardVideoAd rewardVideoAd);
    void onError(String error);
}
