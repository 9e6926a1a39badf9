/*
 * Shows a time-limited crowdfunding advert. parseData accepts the card only while its time window
 * is still open. attachView then binds the image, description, progress bar and divider, and
 * starts a one-second countdown to the end time. Taps on the card or its join button open the
 * advert link. Both display and taps report a statistic chosen by the type of the bound page. The
 * countdown timer is replaced on every attach and cancelled when the card is destroyed.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.fansclub.page.FansTabPage;
import com.qq.reader.module.sns.fansclub.page.FansTaskPage;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 众筹广告卡
 */

public class CrowdfundingCard extends BaseCard{
    /**
     * Start and end of the window are in seconds, since parseData compares endTime with the
     * current time divided by 1000.
     */
    private long startTime;
    private long endTime;

    private long id;
    private String img;
    private String link;
    /**
     * Current and required supporter counts are read as ints but kept as floats, so the percentage
     * in attachView divides without integer truncation.
     */
    private float fanscur;
    private float fansdemand;
    private String desc;
    /**
     * Set from outside through setDividerVisible and read only in attachView, so it must be set
     * before the view is attached to take effect.
     */
    private boolean showDivider;

    private TextView crowdTimeView;
    private CountDownTimer mCountDownTimer;

    public CrowdfundingCard(BaseNativePage baseNativePage, String name) {
        super(baseNativePage, name);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fansclub_crowdfund_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Missing keys read as 0, so when both are absent startTime < endTime fails and the card
        // is rejected.
        startTime = jsonObject.optLong("starttime");
        endTime = jsonObject.optLong("endtime");
        // The card is kept only if the window is well formed and has not already ended; on
        // rejection the remaining fields are not read.
        if(startTime < endTime && endTime > System.currentTimeMillis()/1000) {
            id = jsonObject.optLong("id");
            img = jsonObject.optString("img");
            fanscur = jsonObject.optInt("fanscur");
            fansdemand = jsonObject.optInt("fansdemand");
            link = jsonObject.optString("link");
            desc = jsonObject.optString("desc");
            return true;
        }
        return false;
    }

    @Override
    public void attachView() {
        View cardRootView = getCardRootView();
        ImageView crowdImgView = (ImageView) ViewHolderUtils.findCachedView(cardRootView, R.id.crowdfund_img);
        crowdTimeView = (TextView) ViewHolderUtils.findCachedView(cardRootView, R.id.crowdfund_time);
        TextView crowdValuesView = (TextView) ViewHolderUtils.findCachedView(cardRootView, R.id.crowdfund_values);
        ProgressBar crowdProgress = (ProgressBar) ViewHolderUtils.findCachedView(cardRootView, R.id.crowdfund_pg);
        TextView crowdJoinView = (TextView) ViewHolderUtils.findCachedView(cardRootView, R.id.crowdfund_join);
        View dividerView = ViewHolderUtils.findCachedView(cardRootView, R.id.localstore_adv_divider);
        dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        ImageLoader.getInstance(this.getEvnetListener().getFromActivity())
                .displayImage(img, crowdImgView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        if(!TextUtils.isEmpty(desc)) {
            crowdValuesView.setText(Html.fromHtml(desc));
        }
        // A zero demand hides the bar, which also keeps the division below from dividing by zero.
        // Example: 30 of 120 gives 0.25 * 100 = 25; 150 of 120 gives 125, capped to 100.
        if(fansdemand > 0) {
            crowdProgress.setVisibility(View.VISIBLE);
            int progress = (int)(fanscur/fansdemand * 100);
            crowdProgress.setProgress(Math.min(progress, 100));
        } else {
            crowdProgress.setVisibility(View.GONE);
        }
        cardRootView.setOnClickListener(mOnClickListener);
        crowdJoinView.setOnClickListener(mOnClickListener);
        // Started only after crowdTimeView has been looked up above, because every tick writes
        // into it.
        startCountDown();
        BaseNativePage page = getBindPage();
        if(page != null) {
            // The exposure statistic carries the advert id; pages of any other type record
            // nothing.
            Map<String, String> statMap = new HashMap<>();
            statMap.put("origin", String.valueOf(id));
            if(page instanceof FansTaskPage) {
                RDM.stat("event_Z298", statMap, ReaderApplication.getApplicationImp());
            } else if(page instanceof FansTabPage) {
                RDM.stat("event_Z266", statMap, ReaderApplication.getApplicationImp());
            }
        }
    }

    public void setDividerVisible(boolean visible) {
        showDivider = visible;
    }

    /**
     * Shared by the root view and the join button. With no listener or an empty link, only the
     * click statistic runs. Errors from opening the link are printed and swallowed, so the
     * statistic still runs.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((getEvnetListener() != null) && !TextUtils.isEmpty(link)) {
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), link);
                    BaseNativePage page = getBindPage();
                    if(page != null) {
                        if(page instanceof FansTaskPage) {
                            RDM.stat("event_Z227", null, ReaderApplication.getApplicationImp());
                        } else if(page instanceof FansTabPage) {
                            RDM.stat("event_Z267", null, ReaderApplication.getApplicationImp());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            StatProxy.onClick(v);
        }
    };

    /**
     * 倒计时
     */
    private void startCountDown() {
        // Cancelling the earlier timer keeps a re-attached card from having two timers writing to
        // the same time view.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        long currTime = System.currentTimeMillis();
        // endTime is in seconds and the clock is in milliseconds, so the end is scaled by 1000
        // before subtracting; the result is the remaining time in milliseconds.
        long time = endTime*1000 -  currTime;
        mCountDownTimer = new CountDownTimer(time, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                String timeStr = formatLongToTimeStr(millisUntilFinished/1000);
                crowdTimeView.setText(timeStr);
            }

            @Override
            public void onFinish() {
                crowdTimeView.setText("00:00:00");
            }
        };
        mCountDownTimer.start();
    }

    /**
     * 取消倒计时
     */
    public void cancelCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Turns a count of seconds into hh:mm:ss with each part padded to two digits. Example: 3725
     * seconds gives 62 minutes 5 seconds, then 1 hour 2 minutes, so "01:02:05". Hours above 999
     * are shown as "999+".
     */
    private String formatLongToTimeStr(long times) {
        long hour = 0;
        long minute = 0;
        long second = times;
        if (second >= 60) {
            minute = second / 60;         //取整
            second = second % 60;         //取余
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }

        StringBuilder builder = new StringBuilder();
        String hourStr = null, minuteStr = null, secondStr = null;
        if (hour < 10) {
            hourStr = "0" + hour;
        } else if(hour <= 999) {
            hourStr = hour + "";
        } else {
            hourStr = "999+";
        }
        if (minute < 10) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = minute + "";
        }
        if (second < 10) {
            secondStr = "0" + second;
        } else {
            secondStr = second + "";
        }
        builder.append(hourStr).append(":").append(minuteStr).append(":").append(secondStr);
        return builder.toString();
    }

    @Override
    public void onCardShouldDestroy() {
        super.onCardShouldDestroy();
        // Stops the timer so it does not keep writing into the view after the card is gone.
        cancelCountDownTimer();
    }

}
