/*
 * Stand-in for the GDT ad SDK's reward video listener (com.qq.e.ads.rewardvideo.IEGRewardVideoADListener).
 */
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

public interface IEGRewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward();

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError error);
}
