/*
 * Wraps one SDK reward-video ad with a small state machine (see state), plus the position id, a
 * tag, an extra string and a sign-up task carried for callers. RewardAdManager's listener advances
 * the state. load, show and the readiness checks read that state together with the SDK ad's expiry
 * and shown flag.
 */
package com.qq.reader.reward;

import android.os.SystemClock;

import com.qq.e.ads.rewardvideo.IEGRewardVideoAD;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookshelf.signup.model.bean.SignupTask;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAd {
    private int state = 0;//-1 失败  0 无 1加载中 2缓存完成 3播放完成
    private String tag;
    private IEGRewardVideoAD rewardAd;
    private SignupTask signupTask;
    private String posId;
    private String extra;

    public SignupTask getSignupTask() {
        return signupTask;
    }
    public void setSignupTask(SignupTask signupTask) {
        this.signupTask = signupTask;
    }

    public void setState(int state){
        this.state = state;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setRewardAd(IEGRewardVideoAD rewardAd) {
        this.rewardAd = rewardAd;
    }

    public boolean isRewarded(){
        //播放完成获得奖励
        return state == 3;
    }

    //是否可立即播放
    public boolean isReadyToShow(){
        // The ad counts as valid only while the clock is more than 10000 ms before the SDK expiry
        // timestamp. Example: with expiry 50000, now 39000 is valid and now 41000 is not.
        boolean valid = rewardAd != null && SystemClock.elapsedRealtime() < (rewardAd.getExpireTimestamp() - 10000L);
        return state == 2 && valid && !rewardAd.hasShown();
    }

    public boolean isExpired(){
        // Uses the same 10000 ms margin but is not the exact inverse of isReadyToShow. A wrapper
        // in state 0 or 1 with a live ad is neither ready nor expired, and exactly at the margin
        // both checks are false.
        boolean expired = rewardAd != null && SystemClock.elapsedRealtime() > (rewardAd.getExpireTimestamp() - 10000L);
        return state == -1 || rewardAd == null || expired || rewardAd.hasShown();
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    /**
     * Without an SDK ad nothing happens and the state is unchanged. Otherwise the load event is
     * reported before the fetch starts.
     */
    public void load(){
        if (rewardAd != null) {
            state = 1;
            reportEvent("event_B467", posId);
            rewardAd.loadAD();
        }
    }

    protected void reportEvent(String event, String aid) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        RDM.stat(event, params, ReaderApplication.getApplicationImp());
    }

    /**
     * Does no readiness check of its own; showRewardAd checks isReadyToShow before calling it.
     */
    public void show(){
        if (rewardAd != null) {
            RewardAdManager.getInstance().configureAd(rewardAd);
            rewardAd.showAD();
        }
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }
}
