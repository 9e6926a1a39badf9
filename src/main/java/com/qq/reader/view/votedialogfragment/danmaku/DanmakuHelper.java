/*
 * Holds a fixed table of vote gift items and the helpers that turn vote danmaku into display data.
 * fillFromJson copies one JSON record into a VoteDanmaku. getBackgroundRes picks the bubble
 * drawable from the item's levels and the theme, and findVoteItem matches the rank level to a gift
 * amount. buildDanmakuObservables loads images on the given executor and hands the items that
 * survive to the callback on the main thread.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.content.Context;
import android.graphics.Bitmap;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.danmaku.model.DanmakuItem;
import com.qq.reader.view.votedialogfragment.VoteItemBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;

public class DanmakuHelper {

    /**
     * The static block fills this list in display order, not by amount: the 200 entry comes after
     * the 500000 one. Every money string must parse as an int, because findVoteItem runs
     * Integer.parseInt on each entry it passes.
     */
    public static List<VoteItemBean> voteItems = new ArrayList<>();
    /**
     * Indexes 0 to 4 are day drawables and 5 to 9 are their night versions in the same color
     * order, so a night index is always the day index plus 5.
     */
    private static int[] backgroundResIds = new int[]{
            R.drawable.danmaku_bg_gray, R.drawable.danmaku_bg_blue, R.drawable.danmaku_bg_yellow,
            R.drawable.danmaku_bg_pink, R.drawable.danmaku_bg_purple,
            R.drawable.night_danmaku_bg_gray, R.drawable.night_danmaku_bg_blue,
            R.drawable.night_danmaku_bg_yellow, R.drawable.night_danmaku_bg_pink,
            R.drawable.night_danmaku_bg_purple};

    static {
        // In this table ticketCount and ticketLimit take drawable resource ids and rank takes a
        // string resource id, so these fields hold resources, not counts. Each entry reuses the
        // variable but gets a new object.
        VoteItemBean bean = new VoteItemBean();
        bean.ticketCount = R.drawable.btn_100yuedian_vote;
        bean.ticketLimit = R.drawable.night_btn_100yuedian_vote;
        bean.name = "鲜花";
        bean.money = "100";
        bean.rank = R.string.danmaku_def_content_100;
        voteItems.add(bean);

        bean = new VoteItemBean();
        bean.ticketCount = R.drawable.btn_588yuedian_vote;
        bean.ticketLimit = R.drawable.night_btn_588yuedian_vote;
        bean.name = "催更符";
        bean.money = "588";
        bean.rank = R.string.danmaku_def_content_588;
        voteItems.add(bean);

        bean = new VoteItemBean();
        bean.ticketCount = R.drawable.btn_999yuedian_vote;
        bean.ticketLimit = R.drawable.night_btn_999yuedian_vote;
        bean.name = "递刀片";
        bean.money = "999";
        bean.rank = R.string.danmaku_def_content_999;
        voteItems.add(bean);

        bean = new VoteItemBean();
        bean.ticketCount = R.drawable.btn_1888yuedian_vote;
        bean.ticketLimit = R.drawable.night_btn_1888yuedian_vote;
        bean.name = "灵感药丸";
        bean.money = "1888";
        bean.rank = R.string.danmaku_def_content_1888;
        voteItems.add(bean);

        bean = new VoteItemBean();
        bean.ticketCount = R.drawable.btn_1wyuedian_vote;
        bean.ticketLimit = R.drawable.night_btn_1wyuedian_vote;
        bean.name = "填坑铲";
        bean.money = "10000";
        bean.rank = R.string.danmaku_def_content_10000;
        bean.activityContent = "赠投1月票";
        voteItems.add(bean);

        bean = new VoteItemBean();
        bean.ticketCount = R.drawable.btn_50wyuedian_vote;
        bean.ticketLimit = R.drawable.night_btn_50wyuedian_vote;
        bean.name = "榜上有名";
        bean.money = "500000";
        bean.rank = R.string.danmaku_def_content_500000;
        bean.activityContent = "赠投50月票";
        bean.description = "+1世界消息";
        voteItems.add(bean);

        bean = new VoteItemBean();
        bean.ticketCount = R.drawable.btn_200yuedian_vote;
        bean.ticketLimit = R.drawable.night_btn_200yuedian_vote;
        bean.name ="能量饮料";
        bean.money = "200";
        bean.rank = R.string.danmaku_def_content_200;
        voteItems.add(bean);

        bean = new VoteItemBean();
        bean.ticketCount = R.drawable.btn_1108yuedian_vote;
        bean.ticketLimit = R.drawable.night_btn_1108yuedian_vote;
        bean.name = "汤圆";
        bean.money = "1108";
        bean.rank = R.string.danmaku_def_content_1108;
        voteItems.add(bean);

        bean = new VoteItemBean();
        bean.ticketCount = R.drawable.btn_6666yuedian_vote;
        bean.ticketLimit = R.drawable.night_btn_6666yuedian_vote;
        bean.name = "打电话";
        bean.money = "6666";
        bean.rank = R.string.danmaku_def_content_6666;
        voteItems.add(bean);

        bean = new VoteItemBean();
        bean.ticketCount = R.drawable.btn_5wyuedian_vote;
        bean.ticketLimit = R.drawable.night_btn_5wyuedian_vote;
        bean.name = "码字神器";
        bean.money = "50000";
        bean.rank = R.string.danmaku_def_content_50000;
        bean.activityContent = "赠投5月票";
        voteItems.add(bean);

        bean = new VoteItemBean();
        bean.ticketCount = R.drawable.btn_10wyuedian_vote;
        bean.ticketLimit = R.drawable.night_btn_10wyuedian_vote;
        bean.name = "按摩椅";
        bean.money = "100000";
        bean.rank = R.string.danmaku_def_content_100000;
        bean.activityContent = "赠投10月票";
        voteItems.add(bean);

        bean = new VoteItemBean();
        bean.ticketCount = R.drawable.btn_100wyuedian_vote;
        bean.ticketLimit = R.drawable.night_btn_100wyuedian_vote;
        bean.name = "奖杯";
        bean.money = "1000000";
        bean.rank = R.string.danmaku_def_content_1000000;
        bean.activityContent = "赠投100月票";
        bean.description = "+1世界消息";
        voteItems.add(bean);
    }

    /**
     * Tiers are tested from lowest to highest and the first match wins. Example: monthTicketLevel
     * 5 with rankLevel 200 meets 0 < 200 < 1000 in the first test and returns gray, not purple.
     * Rank bands are (0,1000), [1000,10000), [10000,500000) and 500000 or more.
     */
    public static int getBackgroundRes(VoteDanmaku voteDanmaku) {
        int monthTicketLevel = voteDanmaku.getMonthTicketLevel();
        int rankLevel = voteDanmaku.getRankLevel();
        int recommendTicketLevel = voteDanmaku.getRecommendTicketLevel();

        if (monthTicketLevel == 1 || recommendTicketLevel == 1 || (rankLevel > 0 && rankLevel < 1000)) {
            return !AppConfig.ThemeConfig.nightMode ? backgroundResIds[0] : backgroundResIds[5];
        }

        if (monthTicketLevel == 2 || recommendTicketLevel == 2 || (rankLevel >= 1000 && rankLevel < 10000)) {
            return !AppConfig.ThemeConfig.nightMode ? backgroundResIds[1] : backgroundResIds[6];
        }

        if (monthTicketLevel == 3 || recommendTicketLevel == 3 || (rankLevel >= 10000 && rankLevel < 500000)) {
            return !AppConfig.ThemeConfig.nightMode ? backgroundResIds[2] : backgroundResIds[7];
        }

        if (monthTicketLevel == 4 || recommendTicketLevel == 4 || rankLevel >= 500000) {
            return !AppConfig.ThemeConfig.nightMode ? backgroundResIds[3] : backgroundResIds[8];
        }

        if (monthTicketLevel >= 5 || recommendTicketLevel >= 5) {
            return !AppConfig.ThemeConfig.nightMode ? backgroundResIds[4] : backgroundResIds[9];
        }

        // Reached when all three levels are 0 or negative. Unlike the tiers above, this returns
        // the day drawable whatever the theme.
        return backgroundResIds[0];
    }

    /**
     * Linear search for the first entry whose money equals the rank level. For example, 588
     * returns the second entry, while 0 matches nothing and returns null.
     */
    public static VoteItemBean findVoteItem(VoteDanmaku voteDanmaku) {
        VoteItemBean item = null;
        for (int i = 0; i < voteItems.size(); i++) {
            if (voteDanmaku.getRankLevel() == Integer.parseInt(voteItems.get(i).money)) {
                item = voteItems.get(i);
                break;
            }
        }
        return item;
    }

    /**
     * The constructor sets only text, so title stays null until it is assigned.
     */
    public static class DanmakuText {
        public String text;
        public String title;
        public DanmakuText(String text) {
            this.text = text;
        }
    }

    /**
     * Missing keys fall back to the opt defaults instead of throwing, so a record with no id
     * stores the extra as "0". The type value is used both as the priority and as an argument to
     * setLevel.
     */
    public static <T extends VoteDanmaku> void fillFromJson(T item, JSONObject jsonObject, int time) {
        item.setTime(time);
        final int type = jsonObject.optInt("type");
        item.setPriority(type);
        String content = DisplayUtils.sanitize(jsonObject.optString("content"));
        String userName = jsonObject.optString("userName");
        item.setReaderName(userName);
        // Only a default branch exists, so every type gets the same assignments.
        switch (type) {
            default:
                item.setText(content);
                item.setLevel(jsonObject.optInt("count"), type);
                item.setAvatarUrl(jsonObject.optString("userIcon"));
                item.setAvatarKey(jsonObject.optString("qurl"));
                item.setExtra(String.valueOf(jsonObject.optInt("id")));
                break;
        }
    }

    /**
     * isFiltered is called twice per item: on an executor thread before the images load, and on
     * the main thread before delivery.
     */
    public interface DanmakuCallback {

        void onItem(DanmakuItem danmakuItem);

        boolean isFiltered(DanmakuItem danmakuItem);
    }

    /**
     * Returns a list holding one subscription, which callers can unsubscribe to stop pending work.
     * If building the chain throws, the list comes back empty. The callback must be non-null,
     * because prepare calls it unguarded.
     */
    public static List<Subscription> buildDanmakuObservables(final Context context,
                                                            final List<DanmakuItem> danmakuItems,
                                                            final DanmakuCallback callback,
                                                            final Executor executor, final Map<String, Bitmap> images) {
        List<Subscription> subscriptions = new ArrayList<>();
        try {
            // Raw Func1 and Subscriber types force casts back to DanmakuItem. Because of
            // subscribeOn and observeOn, prepare runs on the executor and onItem runs on the
            // Android main thread.
            subscriptions.add(rx.Observable.from(danmakuItems)
                                    .map(new rx.functions.Func1() {
                                        @Override
                                        public Object call(Object o) {
                                            return prepare((DanmakuItem) o);
                                        }

                                        // Filtered items skip image loading, so nothing is put
                                        // into the shared images map for them.
                                        public DanmakuItem prepare(DanmakuItem item) {
                                            if (!callback.isFiltered(item)) {
                                                if (item instanceof VoteDanmaku) {
                                                    ((VoteDanmaku) item).loadImages(context, images);
                                                }
                                            }
                                            return item;
                                        }
                                    })
                    .subscribeOn(rx.schedulers.Schedulers.from(executor))
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        // An exception in prepare or dispatch ends the stream here, and later
                        // items are never delivered.
                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Object o) {
                            dispatch((DanmakuItem) o);
                        }

                        public void dispatch(DanmakuItem item) {
                            // Filtering is checked again on the main thread. Items that are not
                            // VoteDanmaku, or whose image load failed, are dropped silently.
                            if (callback != null && !callback.isFiltered(item) && item instanceof VoteDanmaku && !((VoteDanmaku) item).isLoadFailed()) {
                                callback.onItem(item);
                            }
                        }
                    }));
        } catch (Exception e) {

        }
        return subscriptions;
    }
}
