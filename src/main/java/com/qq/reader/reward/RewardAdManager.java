/*
 * Creates, loads and shows reward-video ads through one shared manager. loadRewardAd wraps a new
 * IEGRewardVideoAD in a RewardVideoAd and attaches a listener that turns SDK events into state
 * changes on that wrapper and into RewardAdCallback calls, then starts loading. showRewardAd
 * either plays an ad that is already cached, or shows progress and starts a fresh load when one is
 * needed, so the caller must keep the returned wrapper for the next attempt.
 */
package com.qq.reader.reward;

import android.util.Log;

import com.qq.e.ads.rewardvideo.IEGRewardVideoAD;
import com.qq.e.ads.rewardvideo.IEGRewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.view.ProgressListener;

import java.util.HashMap;
import java.util.Map;

public class RewardAdManager {
    private static RewardAdManager instance;

    private RewardAdManager() {

    }

    /**
     * Synchronized lazy creation, so concurrent first calls cannot produce two managers.
     */
    public synchronized static RewardAdManager getInstance() {
        if (instance == null) {
            instance = new RewardAdManager();
        }
        return instance;
    }

    public RewardVideoAd loadRewardAd(String posId, RewardAdCallback callback) {
        return loadRewardAd(posId,callback,null);
    }
    /**
     * The listener is created before the wrapper is filled in, but it reads the wrapper only when
     * SDK events arrive, so posId is already set by the time onError reports it. extra is only
     * stored on the wrapper and is not passed to the SDK object.
     */
    public RewardVideoAd loadRewardAd(String posId, RewardAdCallback callback,String extra) {
        RewardVideoAd rewardVideoAd = new RewardVideoAd();
        Log.e("RewardVideoAdListener","loadRewardAd: "+ posId);
        IEGRewardVideoAD videoAd = new IEGRewardVideoAD(ReaderApplication.getApplicationImp(), "YOUR_APP_ID",
                posId, createListener(rewardVideoAd, callback));
        rewardVideoAd.setRewardAd(videoAd);
        rewardVideoAd.setPosId(posId);
        rewardVideoAd.setExtra(extra);
        // load sets state 1 (loading) before asking the SDK to fetch.
        rewardVideoAd.load();
        return rewardVideoAd;
    }

    /**
     * Runs just before each show. Any exception from the SDK setters is printed and swallowed, so
     * showAD is still called afterwards.
     */
    public void configureAd(IEGRewardVideoAD rewardVideoAD) {
        try {
            rewardVideoAD.setCloseDialogTips("观看视频%d秒，才能获得奖励", "继续观看", "放弃奖励");
            rewardVideoAD.setLeftTopTips("看视频得奖励", "看视频得奖励");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each load gets its own listener, bound to one wrapper and one callback. The callback may be
     * null, and then only the wrapper's state is updated.
     */
    private IEGRewardVideoADListener createListener(final RewardVideoAd rewardVideoAd, final RewardAdCallback callback) {
        return new IEGRewardVideoADListener() {
            @Override
            public void onADLoad() {
                Logger.e("RewardVideoAdListener","onADLoad");
            }

            @Override
            public void onVideoCached() {
                Logger.e("RewardVideoAdListener","onVideoCached");
                // State 2 (cached) is required by isReadyToShow.
                rewardVideoAd.setState(2);
                if (callback != null) {
                    callback.onVideoCached();
                }
            }

            @Override
            public void onADShow() {
                if (callback != null) {
                    callback.onShow();
                }
            }

            @Override
            public void onADExpose() {

            }

            @Override
            public void onReward() {
                Logger.e("RewardVideoAdListener","onReward"+callback);
                // State 3 makes isRewarded true. The later close callback receives the same
                // wrapper, so callers can check it there.
                rewardVideoAd.setState(3);
                if (callback != null) {
                    callback.onReward(rewardVideoAd);
                }
            }

            @Override
            public void onADClick() {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onADClose() {
                Logger.e("RewardVideoAdListener","onADClose"+callback);
                if (callback != null) {
                    callback.onClose(rewardVideoAd);
                }
            }

            @Override
            public void onError(AdError adError) {
                // State -1 makes isExpired true, so the next showRewardAd reloads instead of
                // reusing this wrapper. A null AdError is passed on as a null message.
                rewardVideoAd.setState(-1);

                if (callback != null) {
                    if (adError != null) {
                        callback.onError(adError.getErrorMsg());
                    } else {
                        callback.onError(null);
                    }
                }
                // Failure is reported after the callback, with the position id as aid.
                RewardAdManager.this.reportEvent("event_B468", rewardVideoAd.getPosId());
            }
        };
    }

    protected void reportEvent(String event, String aid) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        RDM.stat(event, params, ReaderApplication.getApplicationImp());
    }

    public RewardVideoAd showRewardAd(ProgressListener progressListener, RewardVideoAd loadAd, String posId, RewardAdCallback callback) {
        return showRewardAd(progressListener,loadAd,posId,callback,null);
    }

    /**
     * Three outcomes. A cached, unexpired, unshown ad is played at once. A null, failed, expired
     * or already shown ad starts a new load, and that new wrapper is returned. An ad still loading
     * (state 1) only shows progress and is returned unchanged, so the new callback and extra are
     * not attached to it. Example: an ad in state 2 that has already been shown gives
     * isReadyToShow false and isExpired true, so a new load starts. progressListener must be
     * non-null whenever the ad is not ready.
     */
    public RewardVideoAd showRewardAd(ProgressListener progressListener, RewardVideoAd loadAd, String posId, RewardAdCallback callback,String extra) {
        if (loadAd != null && loadAd.isReadyToShow()) {
            loadAd.show();
        } else {
            //如果视频不能立即播放，显示加载进度
            progressListener.showPorgress("正在加载...");
            if (loadAd == null || loadAd.isExpired()) {
                // The new ad is not shown here; it plays only on a later showRewardAd once it is
                // cached.
                loadAd = getInstance().loadRewardAd(posId, callback,extra);
            }
        }
        return loadAd;
    }
}
