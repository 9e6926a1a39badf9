/*
 * Builds a fan ranking page for one book from a server response and keeps its card list in step
 * with later ranking refreshes. buildUrl reads the rank tag, book id and page index from the
 * bundle, and it must run before setJsonData, which uses them. On the first page setJsonData
 * places a top-three card first, then item cards for the records from the fourth on. On a later
 * page every record becomes an item card. The third record of the first page is held back and is
 * added only when refreshCards sees the top-three card report a successful refresh.
 */
package com.qq.reader.module.sns.fansclub.page;

import android.os.Bundle;

import com.qq.reader.appconfig.ServerUrl;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.AppConfigStore;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.fansclub.cards.FansRankItemCard;
import com.qq.reader.module.sns.fansclub.cards.FansRankTop3Card;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansRank;
import com.qq.reader.module.sns.fansclub.item.FansMemberItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansRankPage extends NativePageBase {
    private String actionTag;
    private FansMemberItem myUserInfo;
    private long bookId;
    //第三条数据
    private JSONObject thirdRecord;
    /**
     * Read from the CTYPE argument, default 0, and only passed on to the top-three card.
     */
    private int cType = 0;
    //是否插入过thirdRecord卡片
    boolean inserted = false;
    /**
     * Set by buildUrl from KEY_PAGEINDEX, default 1; the value 1 marks the first page, which
     * clears the cards and adds the top-three card.
     */
    private long pageIndex;

    public FansRankPage(Bundle bundle) {
        super(bundle);
        cType = bundle.getInt("CTYPE", 0);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        NativeUrlBuilder urlBuilder = new NativeUrlBuilder(bundle);
        // All three fields are assigned here, so setJsonData depends on buildUrl having run first;
        // a missing action_tag becomes "0" and a missing book id becomes 0.
        actionTag = bundle.getString("action_tag", "0");
        bookId = bundle.getLong("action_bid", 0);
        pageIndex = bundle.getLong("KEY_PAGEINDEX", 1);
        // For tag "2" and book 123 the query is ?rt=2&bid=123; the page index is not sent.
        StringBuilder builder = new StringBuilder("?");
        builder.append("rt=")
                .append(actionTag)
                .append("&");
        builder.append("bid=").append(bookId);
        return urlBuilder.build(ServerUrl.FansClub.RANK_URL, builder.toString());
    }

    @Override
    public void setJsonData(JSONObject obj) {
        if (obj != null) {
            if (obj == null) return;
            JSONObject datas = obj.optJSONObject("page");
            if (datas == null) return;
            // The stamp is read from the top-level object, not from the page object.
            this.version = obj.optLong("pagestamp");
            JSONObject myRecord = datas.optJSONObject("myRecord");
            // When myRecord is absent, myUserInfo keeps whatever an earlier call or copyFrom left
            // in it.
            if (myRecord != null) {
                myUserInfo = new FansMemberItem();
                myUserInfo.parseData(myRecord);
                myUserInfo.updateTopState(actionTag);
            }

            // Clearing first means a reload of page 1 does not duplicate cards; the top-three card
            // is filled from the whole response, not only from the page object.
            if (pageIndex == 1) {
                cards.clear();
                BaseCard top3 = new FansRankTop3Card(this, "FansRankUserTopCard", bookId, actionTag, myUserInfo, cType);
                top3.fillData(obj);
                top3.setEventListener(this.getListener());
                cards.add(top3);
            }

            JSONArray records = datas.optJSONArray("record");
            if (records != null) {
                int length = records.length();
                //前三数据过滤调
                if (pageIndex == 1) {
                    // Example: with 10 records, index 2 is kept as thirdRecord and indices 3 to 9
                    // become seven item cards, while indices 0 and 1 get no item card here; with
                    // fewer than 3 records thirdRecord keeps its earlier value.
                    if (length >= 3) {
                        thirdRecord = records.optJSONObject(2);
                    }
                    if (length > 3) {
                        for (int i = 3; i < length; i++) {
                            BaseCard rankItem = new FansRankItemCard(this, "FansRankItemCard", actionTag);
                            rankItem.fillData(records.optJSONObject(i));
                            rankItem.setEventListener(this.getListener());
                            cards.add(rankItem);
                        }

                    }
                } else {
                    // Later pages append one item card per record after the existing cards,
                    // without clearing.
                    for (int i = 0; i < length; i++) {
                        BaseCard rankItem = new FansRankItemCard(this, "FansRankItemCard", actionTag);
                        rankItem.fillData(records.optJSONObject(i));
                        rankItem.setEventListener(this.getListener());
                        cards.add(rankItem);
                    }
                }
            }
        }
        // Runs even when obj is null, so tab selection is still refreshed.
        loadTabs();
    }

    private void loadTabs() {
        try {
            // Config 24 is parsed only while pageData is null; a parse failure is logged and
            // leaves pageData unset, which skips the selection step below.
            if (this.pageData == null) {
                JSONObject tabJO = new JSONObject(
                        AppConfigStore.getInstance().getConfig(24));
                pageData = new NativePageConfig();
                pageData.parse(tabJO);
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }

        // Exactly the tabs whose tag equals the action_tag argument are marked selected, and all
        // others are unmarked.
        if (arguments != null && pageData != null) {
            String mActionTag = this.arguments.getString("action_tag");
            List<NativePageConfig.NativePageConfigItem> tabs = pageData.getItems();
            for (int i = 0; i < tabs.size(); ++i) {
                NativePageConfig.NativePageConfigItem conf = tabs.get(i);
                if (conf != null) {
                    boolean ischeck = conf.tag.equals(mActionTag);
                    conf.selected = ischeck;
                }
            }
        }
    }

    public FansMemberItem getMyUserInfo() {
        return myUserInfo;
    }

    /**
     * inserted is cleared first and becomes true only inside the success callback, after
     * insertThirdRecordCard adds the held-back record. Item cards are checked against that flag as
     * the loop reaches them. While it is true, the card carrying the user's own uid is removed,
     * and cards ranked ahead of the user by display ranking get updateIndex.
     */
    public void refreshCards(int pos) {
        inserted = false;
        List<BaseCard> cards = getCards();
        if (cards != null && cards.size() > 0) {
            for (int i = 0; i < cards.size(); i++) {
                BaseCard card = cards.get(i);
                if (card instanceof FansRankTop3Card) {
                    FansRankTop3Card topCard = (FansRankTop3Card) card;
                    // Only a top-three card that holds data is refreshed, and pos is passed to it
                    // unchanged.
                    if (topCard.getCardDataSize() > 0) {
                        topCard.refreshData(pos, new FansRankTop3Card.RefreshCallback() {
                            @Override
                            public void onSuccess() {
                                insertThirdRecordCard();
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    }
                } else if (card instanceof FansRankItemCard) {
                    FansRankItemCard itemCard = (FansRankItemCard) card;
                    FansMemberItem myInfo = itemCard.getItemUserInfo();
                    if (myInfo != null) {
                        if (inserted) {
                            if (myInfo.getUid() == this.myUserInfo.getUid()) {
                                this.cards.remove(i);
                            } else if (myInfo.getDisplayRanking() < this.myUserInfo.getDisplayRanking()) {
                                itemCard.updateIndex();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void copyFrom(BaseNativePage page) {
        super.copyFrom(page);
        // Carries over the user's own record and the held-back third record, so a refresh on the
        // copied page can still insert that record.
        this.myUserInfo = ((FansRankPage) page).myUserInfo;
        this.thirdRecord = ((FansRankPage) page).thirdRecord;
    }

    @Override
    public boolean isRefreshable() {
        return true;
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansRank.class;
    }

    /**
     * Index 1 puts the card directly after the top-three card, which setJsonData places first on
     * page 1. Nothing is added when no third record was captured or the list is empty, and any
     * exception is swallowed.
     */
    private void insertThirdRecordCard() {
        try {
            if (thirdRecord != null) {
                FansRankItemCard itemCard = new FansRankItemCard(this, "FansRankItemCard", actionTag);
                itemCard.fillData(thirdRecord);
                itemCard.setEventListener(this.getListener());
                if (cards.size() > 0) {
                    this.cards.add(1, itemCard);
                    inserted = true;
                }
            }
        } catch (Exception e) {
        }
    }

    public Bundle getArgs() {
        return arguments;
    }

}
