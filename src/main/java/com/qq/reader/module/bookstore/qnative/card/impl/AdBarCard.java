/*
 * Rotates a list of advertisements in a bar card, swapping the icon and title every five seconds
 * and opening the current ad's link on click. parseData takes the list from
 * AdvertisementRedPointHandler rather than from the JSON. attachView installs the switcher
 * factories and the click handler, then starts the timer. The timer thread only posts message 0 to
 * a handler on the main looper; handleMessage then picks the next ad, loads its image with Glide,
 * sets its title and shows or hides the red dot. Timer and task are static, so all instances share
 * one schedule, and destroying any card stops it.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.tencent.util.WeakReferenceHandler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 广告动态
 */
public class AdBarCard extends BaseCard implements Handler.Callback
{
    private static final String TAG = AdBarCard.class.getSimpleName();
    public AdBarCard(BaseNativePage page, String sourceTag)
    {
        super(page, sourceTag);
    }

    /**
     * Count of ticks handled so far; taken modulo the list size, it picks the ad to show.
     */
    private int advIndex = 0;
    private ImageSwitcher adIcon;
    private TextSwitcher adbtn;
    /**
     * Ad currently shown; the click handler, red-tip clearing and stats all use it.
     */
    private AdvItem mAdv;
    private List<AdvItem> advList;
    private ImageView redDot;
    private boolean isShowRedDot = false;
    private Context mContext;
    /**
     * Dispatches handleMessage on the main thread, so view updates from timer ticks happen on the
     * UI thread.
     */
    private WeakReferenceHandler mHandler = new WeakReferenceHandler(
            Looper.getMainLooper(), this);
    /**
     * Static and so shared by every AdBarCard; startTimer on one card cancels any other card's
     * running task.
     */
    private static Timer mTimer;
    private static TimerTask mTimerTask;

    @Override
    public int getResLayoutId()
    {
        return R.layout.qr_card_layout_ad_bar;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception
    {
        // The JSON is ignored. The card is complete only when the shared ad list is non-empty, and
        // its stat info uses the first ad's id.
        boolean isComplete = false;
        advList = AdvertisementRedPointHandler.getAdvList();
        if (advList!=null&&advList.size()>0)
        {
            mAdv = advList.get(0);
            mCardStatInfo = new ClassStatInfo(String.valueOf(mAdv.getId()));
            isComplete = true;
        }

        return isComplete;
    }

    @Override
    public void attachView()
    {
        adIcon = (ImageSwitcher) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.ad_bar_icon);
        adbtn = (TextSwitcher) ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.ad_bar_btn);
        redDot = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.red_dot);
        mContext = getEvnetListener().getFromActivity();
        // getNextView is null only before a factory has filled the switcher, so each factory is
        // installed once even when attachView runs again on a reused view.
        if (adbtn.getNextView() == null)
        {

            adbtn.setFactory(new ViewSwitcher.ViewFactory()
            {
                @Override
                @SuppressLint("ResourceAsColor")
                public View makeView()
                {
                    TextView text = new TextView(mContext);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    text.setLayoutParams(lp);
                    text.setSingleLine();
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext
                            .getResources().getDimension(R.dimen.text_size_class_3));
                    text.setTextColor(mContext.getResources().getColor(R.color.text_color_c301));
                    return text;
                }
            });
        }

        if (adIcon.getNextView() == null)
        {
            adIcon.setFactory(new ViewSwitcher.ViewFactory()
            {

                @Override
                public View makeView()
                {

                    // Each icon view starts with the avatar drawable until Glide delivers the ad
                    // image.
                    ImageView img = new ImageView(mContext);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    img.setLayoutParams(lp);
                    img.setImageResource(R.drawable.avatar);
                    return img;
                }

            });
        }

        adbtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // QURL links run inside the app. If that throws, the click ends without clearing
                // the red tip or counting the click.
                if (URLCenter.isMatchQURL(mAdv.getActionUrl()))
                {
                    try
                    {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), mAdv.getActionUrl());
                    }catch (Exception e){
                        e.printStackTrace();
                        return;
                    }

                } else
                {
                    // Appends origin with "&", or "?" when the url has no query. Example: url "p?id=1"
                    // with origin 7 gives "p?id=1&origin=7". A null url yields "" and opens nothing.
                    String actionUrl = mAdv.getActionUrl();
                    String url = actionUrl != null ? actionUrl + (actionUrl.contains("?") ? "&" : "?") + "origin=" + String.valueOf(mAdv.getId()) : "";
                    // url is non-empty whenever the action url is non-null, so only a null action
                    // url skips opening the web page. The red tip and stat below still run in
                    // either case.
                    if (url != null && url.length() > 0)
                    {
                        Intent intent = new Intent();
                        intent.setClass(getEvnetListener().getFromActivity(),
                                WebBrowserForContents.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("com.qq.reader.WebContent", url);
                        getEvnetListener().getFromActivity().startActivity(intent);
                    }
                }
                closeTextRedTip();
                statItemClick("jump", "aid", String.valueOf(mAdv.getId()),-1);
            }
        });

        // Rotation starts immediately because the task has zero delay, so the first ad is drawn on
        // the first tick after attach.
        startTimer();
        statItemExposure("jump", "aid", String.valueOf(mAdv.getId()),-1);
    }

    public void startTimer()
    {
        // Any running timer is cancelled first, because a cancelled Timer cannot be scheduled
        // again. stopTimer nulls both fields, so a fresh Timer and TimerTask are always built
        // here.
        stopTimer();
        if (mTimer == null)
        {
            mTimer = new Timer();
        }
        if (mTimerTask == null)
        {
            mTimerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    mHandler.sendEmptyMessage(0);
                }
            };
        }
        // Fires at once and then every 5000 ms.
        mTimer.schedule(mTimerTask, 0, 1000 * 5);
    }

    /**
     * Repeated calls do nothing once both fields are null.
     */
    public static void stopTimer()
    {
        if (mTimerTask != null)
        {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }
    /**
     * Clears the red point of the ad shown at click time in its own state, in AdvManager's saved
     * state and in the handler, then hides the dot.
     */
    private void closeTextRedTip()
    {
        if (mAdv != null)
        {
            mAdv.setRedPointState(0);
                AdvManager.getInstance(ReaderApplication.getApplicationImp()).saveRedPoint(mAdv, false );
                AdvertisementRedPointHandler.setShowRedPoint(mAdv, false);
            MonitorLog.d(TAG, "mAdv="+mAdv.getTitle()+"dissredtip=true");
            redDot.setVisibility(View.GONE);
        }
    }
    @Override
    public void onCardShouldDestroy()
    {
        super.onCardShouldDestroy();
        // Stops the shared timer so ticks no longer reach this card's handler after it is
        // destroyed.
        stopTimer();
    }

    /**
     * Runs on the main looper for each tick. With a single ad, the first tick draws it and sets
     * advIndex to 1, and later ticks change nothing. With 3 ads, the fifth tick has advIndex 4 and
     * shows ad 4 % 3 = 1.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        // 只有一条广告时，展示过一次后不再轮播
        if (advList.size()==1&&advIndex==1)
        {

        }else
        {
            // An empty list keeps the previous mAdv.
            if (advList.size() != 0)
            {
                mAdv = advList.get(advIndex % advList.size());
            }
            if (mAdv != null)
            {
                EventListener eventListener = getEvnetListener();
                if (eventListener != null)
                {
                    Activity activity = eventListener.getFromActivity();
                    if (activity != null)
                    {
                        // Glide loads the bitmap asynchronously and onResourceReady replaces the
                        // icon when it arrives; the title below is set at once.
                        Glide.with(activity).load(mAdv.getImageUrl())
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap
                                                                        resource, GlideAnimation<? super Bitmap> glideAnimation)
                                    {

                                        adIcon.setImageDrawable(new BitmapDrawable(resource));

                                    }
                                });

                        // The title is run through EmotionParser at the title text size and set as
                        // plain text.
                        adbtn.setText(EmotionParser.parse(activity, mAdv.getTitle(),
                                activity.getResources().getDimension(R.dimen.text_size_class_3)).toString());

                    }
                }
                MonitorLog.d(TAG, "mAdvId=" + mAdv.getId() + "---mAdvTitle=" +mAdv.getTitle()+
                        "---isShowRedDot=" +AdvertisementRedPointHandler.isShowRedPoint(mAdv));
                // The red dot follows the handler's stored state for the ad now shown.
                isShowRedDot = AdvertisementRedPointHandler.isShowRedPoint(mAdv);
                if (isShowRedDot)
                {
                    redDot.setVisibility(View.VISIBLE);
                }else
                {
                    redDot.setVisibility(View.GONE);
                }
            }
            // Advances even when no activity is available, so the rotation still moves on.
            advIndex++;
        }
        return true;

    }

}
