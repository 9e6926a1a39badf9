/*
 * Shows a single gift banner built from a "giftList" entry and reports its exposure. parseItem
 * turns each JSON entry into a GiftItem and returns null when the item's free period has ended or
 * it has no gift id. showItems binds the first item to the GiftGuideBarView, tags it "newbie" for
 * gift id 31 and "openvip" otherwise, and makes a tap open the item's qurl through
 * RookiePresenter. refreshLoopInterval returns the first item's countdown, and refresh redraws the
 * card through attachView.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.GiftGuideBarView;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.view.StatisticsSource;

import java.util.List;

import org.json.JSONObject;

public class FeedGiftGuideBarCard extends FeedCommonBaseCard {

    public static final String TAG = "FeedGiftGuideBarCard";
    public static final String LIST_NAME = "giftList";
    public static final String KEY_GIFT_ID = "giftId";
    public static final String KEY_TITLE = "title";
    public static final String KEY_BIG_TITLE = "bigTitle";
    public static final String KEY_BTN_TITLE = "btnTitle";
    public static final String KEY_FREE_END_TIME = "freeEndTime";
    public static final String KEY_JUMP_QURL = "qurl";

    public FeedGiftGuideBarCard(BaseNativePage baseNativePage) {
        super(baseNativePage, TAG, 19, 1);
    }
    public FeedGiftGuideBarCard(BaseNativePage baseNativePage, int minShowCount, int maxShowCount) {
        super(baseNativePage, TAG, minShowCount, maxShowCount);
    }


    @Override
    protected void itemsExposure() {

    }

    @Override
    protected void showItems(List<CardItem> items) {
        // Only the first item is used, so items must not be empty here.
        final GiftItem item = (GiftItem)items.get(0);
        boolean isOpenVip = true;
        // gift id 31 is the newbie gift
        if (31 == Integer.valueOf(item.getGiftId()).intValue()) {
            isOpenVip = false;
        }
        // Copied into a final local so the click listener can capture it.
        final boolean openVip = isOpenVip;

        GiftGuideBarView giftGuideBarView = (GiftGuideBarView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_gift_guide_bar);
        giftGuideBarView.setViewData(item);
        giftGuideBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap reports through statItemExposure with the same tag as the exposure call
                // below.
                statItemExposure(openVip ? "openvip" : "newbie", null, null, 0);
                RookiePresenter.getInstance().execute(getEvnetListener().getFromActivity(), item.getJumpQurl());
                StatProxy.onClick(v);
            }
        });
        // countdown is written only in getTimeLeftText, which resets it to -2 and overwrites it
        // only when freeEndTime is positive, so this branch depends on that last computation.
        if(item.getCountdown()==-1){
            RookiePresenter.getInstance().setState(false, false);
        }
        statItemExposure(openVip ? "openvip" : "newbie", null, null, 0);
    }

    @Override
    protected String getListName() {
        return LIST_NAME;
    }

    @Override
    protected int getMinShowItemCount() {
        return 1;
    }

    public class GiftItem extends CardItem implements StatisticsSource {
        private String giftId;
        private String title;
        private String bigTitle;
        private String btnTitle;
        private long freeEndTime;
        private String qurl;
        /**
         * -2 marks that no countdown has been computed; getTimeLeftText resets it to this on every
         * call.
         */
        private long countdown = -2;

        @Override
        public void parseData(JSONObject json) {
            giftId = json.optString(KEY_GIFT_ID, "");
            title = json.optString(KEY_TITLE, "");
            bigTitle = json.optString(KEY_BIG_TITLE, "");
            btnTitle = json.optString(KEY_BTN_TITLE, "");
            // A missing freeEndTime becomes -1, which isValid and getTimeLeftText both treat as
            // having no end time.
            freeEndTime = json.optLong(KEY_FREE_END_TIME, -1);
            qurl = json.optString(KEY_JUMP_QURL, "");
        }

        @Override
        public void write(ParamMap map) {
        }

        public String getGiftId() {
            return giftId;
        }

        /**
         * An item with a positive freeEndTime is valid only before that time: with freeEndTime one
         * minute ahead, diff is -60000 and the item is kept. Every item also needs a non-empty
         * giftId.
         */
        boolean isValid() {
            boolean valid = true;
            if (freeEndTime > 0) {
                long diff = System.currentTimeMillis() - freeEndTime;
                valid = diff < 0;
            }
            valid = valid && !TextUtils.isEmpty(giftId);
            return valid;
        }

        /**
         * With no end time the plain title is returned. Otherwise elements 0 to 2 of calcDiff fill
         * the day, hour and minute parts of the text, and elements 3 and 4 combine as [3]*1000+[4]
         * into countdown.
         */
        public String getTimeLeftText(){
            String result = title;
            countdown = -2;
            if (freeEndTime > 0) {
                int [] timeStrArray = DisplayUtils.timeHelper.calcDiff(System.currentTimeMillis(),freeEndTime);
                result = "还剩" + timeStrArray[0] + "天" + timeStrArray[1] + "小时" + timeStrArray[2] + "分钟";
                countdown = timeStrArray[3]*1000+timeStrArray[4];
            }
            return result;
        }

        public String getBigTitle() {
            return bigTitle;
        }

        public String getBtnTitle() {
            return btnTitle;
        }

        public String getJumpQurl() {
            return qurl;
        }

        public long getCountdown() {
            return countdown;
        }


    }

    @Override
    protected CardItem parseItem(int index, JSONObject jsonObject) {
        GiftItem item = new GiftItem();
        item.parseData(jsonObject);
        if (item.isValid()) {
            return item;
        } else {
            // A null result marks an entry that failed isValid.
            return null;
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_gift_guide_bar;
    }

    @Override
    public void refresh() {
        attachView();
    }

    @Override
    protected long refreshLoopInterval(List<CardItem> validItems){
        // The first item's countdown is returned unchanged, so it stays -2 until getTimeLeftText
        // has run with an end time.
        long second = ((GiftItem)validItems.get(0)).getCountdown();
        return second;
    }
}
