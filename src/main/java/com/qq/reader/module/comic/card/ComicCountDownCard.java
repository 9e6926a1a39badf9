/*
 * Shows a limited-time comic column with a live hour/minute/second count-down. parseData maps the
 * JSON with Gson into comicColumnInfo and reads its end time and column id. attachView then fills
 * the title, swaps in one ComicCountDownItemView per book, and calls startCountDown.
 * startCountDown uses the three count-down TextViews that attachView found, so it does nothing
 * before a bind. A CountDownTimer rewrites those views each second and, when time runs out, asks
 * the event listener to refresh the feed. onCardShouldDestroy cancels the timer.
 */
package com.qq.reader.module.comic.card;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.entity.ComicBook;
import com.qq.reader.module.comic.entity.ComicColumnInfo;
import com.qq.reader.module.comic.entity.ComicPriceBook;
import com.qq.reader.module.comic.views.ComicCountDownItemView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.StatTags;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ComicCountDownCard extends FeedComicTabBaseCard<ComicBook> {
    /**
     * Tag put on every row added by addItemView, so removeItemView can find those rows again on
     * the next bind.
     */
    private static final String COMIC_COUNT_DOWN_ITEM = "COMIC_COUNT_DOWN_ITEM";

    /**
     * End of the offer in epoch milliseconds, compared with System.currentTimeMillis. It stays 0
     * if the first parse fails, which hides the count-down.
     */
    private long mEndTime;
    private CountDownTimer mCountDownTimer;
    private Handler handler;
    private TextView mTvCountDownHour;
    private TextView mTvCountDownMin;
    private TextView mTvCountDownSec;
    /**
     * Two-digit pieces written by formatLongToTimeStr and copied into the TextViews on each tick.
     */
    private String mHourString, mMinString, mSecString;
    private View mCountDownll;
    /**
     * Set only by parseData. attachView returns early while it is null.
     */
    private ComicColumnInfo<ComicPriceBook> comicColumnInfo;

    public ComicCountDownCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_limit_free_card_layout;
    }

    /**
     * If endTime is null or not numeric, Long.parseLong throws NumberFormatException. That is
     * logged and mEndTime keeps its earlier value. The result is true only when the column's count
     * is above zero.
     */
    @Override
    protected boolean parseData(JSONObject obj) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ComicColumnInfo<ComicPriceBook>>() {}.getType();
        comicColumnInfo = gson.fromJson(obj.toString(), type);
        try {
            mEndTime = Long.parseLong(comicColumnInfo.getEndTime());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        setColumnId(String.valueOf(comicColumnInfo.getId()));
        return comicColumnInfo.getCount() > 0;
    }

    /**
     * Returns null. This card keeps its own typed data in comicColumnInfo, filled by its parseData
     * override.
     */
    @Override
    ComicColumnInfo<ComicBook> getComicColumnInfo(JSONObject obj) {
        return null;
    }

    @Override
    public void attachView() {
        attachView(getCardRootView());
    }

    /**
     * The root must be a LinearLayout because the book rows are appended to it directly. Any other
     * view type leaves the card unbound.
     */
    public void attachView(View view) {
        if (comicColumnInfo == null || !(view instanceof LinearLayout)) {
            return;
        }

        TextView tvTitle = ViewHolderUtils.findCachedView(view, R.id.tv_comic_card_title_name);
        tvTitle.setText(comicColumnInfo.getTitle());
        ImageView iconIv = ViewHolderUtils.findCachedView(view, R.id.title_icon_iv);
        if (!TextUtils.isEmpty(comicColumnInfo.getIconUrl())) {
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(comicColumnInfo.getIconUrl(), iconIv, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        } else {
            iconIv.setVisibility(View.GONE);
        }
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.text_size_class_6));
        tvTitle.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c101));
        ((TextView) ViewHolderUtils.findCachedView(view, R.id.tv_comic_card_title_face)).setText(comicColumnInfo.getTitleFace());

        mTvCountDownHour = ViewHolderUtils.findCachedView(view, R.id.feed_countdown_hour);
        mTvCountDownMin = ViewHolderUtils.findCachedView(view, R.id.feed_countdown_minute);
        mTvCountDownSec = ViewHolderUtils.findCachedView(view, R.id.feed_countdown_second);
        mCountDownll = ViewHolderUtils.findCachedView(view, R.id.feed_countdown_ll);
        final LinearLayout gifContainer = (LinearLayout) view;
        // Old rows are removed before new ones are added, so binding the same view twice does not
        // duplicate the books.
        removeItemView(gifContainer);
        addItemView(gifContainer);
        // Runs after the TextView lookups above, because startCountDown checks those fields for
        // null.
        startCountDown();
        StatTags.setColumnTag(view, getColumnId());
    }

    /**
     * Matching children are collected first and removed afterwards. Removing inside the index loop
     * would shift the later children down and skip the one after each removal.
     */
    private void removeItemView(LinearLayout gifContainer) {
        View view = null;
        List<View> removeChildList = new ArrayList<View>();
        for (int i = 0; i < gifContainer.getChildCount(); i++) {
            view = gifContainer.getChildAt(i);
            if (view != null && view.getTag() instanceof String && COMIC_COUNT_DOWN_ITEM.equals(view.getTag()))
                removeChildList.add(view);
        }
        if (!removeChildList.isEmpty()) {
            for (View removeView : removeChildList) {
                gifContainer.removeView(removeView);
            }
        }
    }

    private void setMoreView(LinearLayout view) {
        View rlMore = ViewHolderUtils.findCachedView(view, R.id.rl_click_for_more);
        if (this.comicColumnInfo.hasMore() && !TextUtils.isEmpty(this.comicColumnInfo.getMoreUrl())) {
            rlMore.setVisibility(View.VISIBLE);
            TextView tvTitle = ViewHolderUtils.findCachedView(view, R.id.tv_click_for_more);
            if (!TextUtils.isEmpty(this.comicColumnInfo.getMoreText())) {
                tvTitle.setText(this.comicColumnInfo.getMoreText());
            }
            final String moreUrl = this.comicColumnInfo.getMoreUrl();
            rlMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ComicCountDownCard.this.doMoreClick(moreUrl);
                    StatProxy.onClick(v);
                }
            });
        } else {
            rlMore.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one clickable row per ComicPriceBook. A row opens the book's qurl when it has one,
     * and otherwise the comic detail page for its book id.
     */
    private void addItemView(LinearLayout linLayout) {
        for (final ComicPriceBook priceBook : this.comicColumnInfo.getItems()) {
            ComicCountDownItemView countDownItem = new ComicCountDownItemView(this.getEvnetListener().getFromActivity());
            countDownItem.setViewData(priceBook);
            countDownItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(priceBook.getQurl())) {
                        try {
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), priceBook.getQurl());
                        } catch (Exception e) {
                            e.printStackTrace();
                            //异常的时候，保证可以进入书籍详情页
                            JumpUtil.goComicDetail(getEvnetListener().getFromActivity(), String.valueOf(priceBook.getBookId()), null, null);
                        }
                    } else {
                        JumpUtil.goComicDetail(getEvnetListener().getFromActivity(), String.valueOf(priceBook.getBookId()), null, null);
                    }
                    StatProxy.onClick(v);
                }
            });
            countDownItem.setTag(COMIC_COUNT_DOWN_ITEM);
            // Rows are appended at the end, after the existing title views, and only if the layout
            // already has children. An empty layout gets no rows.
            if (linLayout.getChildCount() > 0) {
                linLayout.addView(countDownItem, linLayout.getChildCount());
            }
        }
    }

    /**
     * Runs the given URL from the host activity. Any failure is printed and swallowed.
     */
    @Override
    public void doMoreClick(String code) {
        try {
            URLCenter.excuteURL(this.getEvnetListener().getFromActivity(), code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any running timer is cancelled first, so repeated binds never leave two timers writing to
     * the same views.
     */
    public synchronized void startCountDown() {
        if (mTvCountDownHour != null && mTvCountDownMin != null && mTvCountDownSec != null) {
            long tempTime;
            if (mCountDownTimer != null) mCountDownTimer.cancel();
            long currentTime = System.currentTimeMillis();
            tempTime = mEndTime - currentTime;
            // Less than one second left hides the count-down row and starts no timer. For example,
            // an end time 90,500 ms away starts a 90,500 ms timer ticking every 1000 ms. Its tick
            // at about 90 s shows "00", "01", "30".
            if (tempTime < 1000) {
                if (mCountDownll != null) {
                    mCountDownll.setVisibility(View.GONE);
                }
            } else {
                if (mCountDownll != null) {
                    mCountDownll.setVisibility(View.VISIBLE);
                }
                mCountDownTimer = new CountDownTimer(tempTime, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        formatLongToTimeStr(millisUntilFinished / 1000);
                        mTvCountDownHour.setText(mHourString);
                        mTvCountDownMin.setText(mMinString);
                        mTvCountDownSec.setText(mSecString);
                    }

                    @Override
                    public void onFinish() {
                        // On expiry, a Bundle with feedNeedRefresh set to true goes to the
                        // listener's doFunction.
                        Bundle refreshBundle = new Bundle();
                        refreshBundle.putBoolean("feedNeedRefresh", true);
                        getEvnetListener().doFunction(refreshBundle);
                    }
                };
                mCountDownTimer.start();
            }
        }
    }

    /**
     * Splits whole seconds into hours, minutes and seconds, each zero-padded to two digits. For
     * example, 3725 s gives minute 62 and second 5, then hour 1 and minute 2, shown as "01", "02",
     * "05". Hours of 100 or more (360000 s and up) show "...". Minutes and seconds stay below 60
     * after the modulo, so they never need more than two digits.
     */
    private void formatLongToTimeStr(long time) {
        long hour = 0;
        long minute = 0;
        long second = time;
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        if (hour < 10) {
            mHourString = "0" + hour;
        } else if (hour < 100) {
            mHourString = "" + hour;
        } else {
            mHourString = "...";
        }
        if (minute < 10) {
            mMinString = "0" + minute;
        } else {
            mMinString = "" + minute;
        }
        if (second < 10) {
            mSecString = "0" + second;
        } else {
            mSecString = "" + second;
        }
    }

    public void removeHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void cancelCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Cancelling here stops the ticks from updating views of a destroyed card, and keeps onFinish
     * from asking for a feed refresh afterwards.
     */
    @Override
    public void onCardShouldDestroy() {
        super.onCardShouldDestroy();
        cancelCountDownTimer();
    }
}
