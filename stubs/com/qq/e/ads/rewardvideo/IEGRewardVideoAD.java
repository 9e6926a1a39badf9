/*
 * Stand-in for the GDT ad SDK's reward video (com.qq.e.ads.rewardvideo.IEGRewardVideoAD), an ad service
 * that no registry serves: a load answers "no ad" on the main thread, so no video is shown and no
 * reward given.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class IEGRewardVideoAD {
    private final IEGRewardVideoADListener listener;
    private String[] closeDialogTips;
    private String[] leftTopTips;

    public IEGRewardVideoAD(Context context, String appId, String posId, IEGRewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(AdError.noFill());
                }
            });
        }
    }

    /** Never loaded, so never shown. */
    public void showAD() {
    }

    public boolean hasShown() {
        return false;
    }

    /** No ad was loaded, so it expired from the start. */
    public long getExpireTimestamp() {
        return 0;
    }

    public void setCloseDialogTips(String message, String continueText, String closeText) {
        closeDialogTips = new String[]{message, continueText, closeText};
    }

    public void setLeftTopTips(String before, String after) {
        leftTopTips = new String[]{before, after};
    }
}
