/*
 * Turns a feed tab's server response into a list of cards and tracks whether the tab is shown.
 * parseData reads the response code and sets an expiry time. For each dataList item it picks a
 * card class from the numeric style and passes the card to addCard, which stores it in cardList
 * and cardMap. The hosting fragment, NativeFragmentOfFeedCommon, calls setVisible and exposeCards
 * as the user switches tabs and scrolls, so exposure reporting works over the card list that
 * parseData built.
 */
package com.qq.reader.module.feed.subtab;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.FeedEditorRecommend4BoyCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.feed.card.Feed1PlusHor4BookCard;
import com.qq.reader.module.feed.card.Feed2ThreeBooksCard;
import com.qq.reader.module.feed.card.FeedBannerCard;
import com.qq.reader.module.feed.card.FeedCpCard;
import com.qq.reader.module.feed.card.FeedEntranceCard;
import com.qq.reader.module.feed.card.FeedFirstColumn3VerListCard;
import com.qq.reader.module.feed.card.FeedGrid2x3VerBookCard;
import com.qq.reader.module.feed.card.FeedGrid3x2HorBookCard;
import com.qq.reader.module.feed.card.FeedHor3BookCard;
import com.qq.reader.module.feed.card.FeedHor4BookCard;
import com.qq.reader.module.feed.card.FeedHotTagCard;
import com.qq.reader.module.feed.card.FeedPenguinSelectBookCard;
import com.qq.reader.module.feed.card.FeedPublish2BigPictCard;
import com.qq.reader.module.feed.card.FeedPublishiHotAuthorCard;
import com.qq.reader.module.feed.card.FeedShareBookFreeDrawCard;
import com.qq.reader.module.feed.card.FeedTodayFlashSaleCard;
import com.qq.reader.module.feed.card.FeedWonderfulContentCard;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FeedSubtabPage extends NativePage {

    /**
     * Changed only through setVisible; it is false until the hosting fragment reports the tab as
     * shown.
     */
    private boolean visible = false;

    public FeedSubtabPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFeedCommon.class;
    }

    /**
     * Empty hook that receives two JSON objects; subclasses may override it.
     */
    protected void parseExtraData(JSONObject jsonObject, JSONObject jsonObject1) {

    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Each call with true runs reportStat, even if the tab was already visible; a call with false
     * only stores the flag.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (this.visible) {
            reportStat();
        }
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Calls cardExposure on cards from firstVisibleItem through lastVisibleItem inclusive,
     * stopping at the end of cardList. For example, with 4 cards and the range 2..5, only cards 2
     * and 3 are exposed. Null entries are skipped. The indexes are cardList positions, so callers
     * must subtract list header rows first.
     */
    public void exposeCards(int firstVisibleItem, int lastVisibleItem) {
        if (null != cardList) {
            int count = cardList.size();
            for (int i = firstVisibleItem; i < count && i <= lastVisibleItem; i++) {
                if (cardList.get(i) != null) {
                    cardList.get(i).cardExposure();
                }
            }
        }
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        super.parseData(jsonObject);

        // Any code other than 0, including a missing code read as -1, adds no cards beyond
        // whatever super.parseData did.
        int code = jsonObject.optInt("code",-1);
        if(code == 0){
            JSONArray itemsJson = jsonObject.optJSONArray("dataList");
            /// 获取后台返回的数据过期时间，转换成毫秒
            long expireTime = jsonObject.optLong("expireTime", 0) * 1000;

            // 过期时间不超过十分钟时采用后台的值，否则使用十分钟
            if (expireTime > 0 && (expireTime - System.currentTimeMillis()) < 600000L) {
                // The server time is kept when it is positive and less than ten minutes ahead of
                // now, which includes times already past. A zero, missing or further-off value
                // gives now plus 600,000 ms.
                setExpireTime(expireTime);
            } else {
                setExpireTime(System.currentTimeMillis() + 600000L);
            }

            // A missing dataList gives zero iterations rather than an error.
            int count = itemsJson != null ? itemsJson.length() : 0;
            for(int i = 0; i < count; i++){
                JSONObject itemJson = itemsJson.optJSONObject(i);
                String styleStr = itemJson.optString("style");

                if (TextUtils.isEmpty(styleStr))
                    continue;

                // style is either "main" or "main-sub". For example, "3-3" gives style 3 and
                // subStyle 3, while "3" gives subStyle 1. A non-numeric part makes
                // Integer.parseInt throw NumberFormatException out of parseData.
                String[] strArr = styleStr.split("-");
                int style = Integer.parseInt(strArr[0]);
                int subStyle = strArr.length > 1 ? Integer.parseInt(strArr[1]) : 1;

                JSONObject dataJson = itemJson.optJSONObject("data");
                if (dataJson != null) {
                    FeedBaseCard feedCard = null;
                    // Style numbers not listed here leave feedCard null, so the item is skipped.
                    // Style 1 is the only case that ignores style and subStyle and builds its card
                    // from the class name.
                    switch (style) {
                        case 16:
                            feedCard = new FeedBannerCard(this, style, subStyle);
                            break;
                        case 17:
                            feedCard = new FeedEntranceCard(this, style, subStyle);
                            break;
                        case 7:
                            feedCard = new FeedPenguinSelectBookCard(this, style, subStyle);
                            break;
                        case 1:
                            feedCard = new FeedEditorRecommend4BoyCard(this, FeedEditorRecommend4BoyCard.class.getSimpleName(), true);
                            break;
                        case 8:
                            feedCard = new FeedPublishiHotAuthorCard(this, style, subStyle);
                            break;
                        case 5:
                            feedCard = new FeedHor3BookCard(this, style, subStyle);
                            break;
                        case 3:
                            // Within style 3, subStyle 3 picks the flash-sale card; every other
                            // subStyle, including the default 1, picks the four-book horizontal
                            // card.
                            if (subStyle == 3){
                                feedCard = new FeedTodayFlashSaleCard(this, style, subStyle);
                            }else{
                                feedCard = new FeedHor4BookCard(this, style, subStyle);
                            }
                            break;
                        case 2:
                            feedCard = new Feed1PlusHor4BookCard(this, style, subStyle);
                            break;
                        case 6:
                            feedCard = new FeedGrid2x3VerBookCard(this, style, subStyle);
                            break;
                        case 9:
                            feedCard = new FeedGrid3x2HorBookCard(this, style, subStyle);
                            break;
                        case 11:
                            feedCard = new FeedPublish2BigPictCard(this, style, subStyle);
                            break;
                        case 10:
                            feedCard = new FeedWonderfulContentCard(this, style, subStyle);
                            break;
                        case 12:
                            feedCard = new Feed2ThreeBooksCard(this, style, subStyle);
                            break;
                        case 13:
                            feedCard = new FeedShareBookFreeDrawCard(this, style, subStyle);
                            break;
                        case 4:
                            feedCard = new FeedFirstColumn3VerListCard(this, style, subStyle);
                            break;
                        case 14:
                            feedCard = new FeedHotTagCard(this, style, subStyle);
                            break;
                        case 15:
                            feedCard = new FeedCpCard(this, style, subStyle);
                            break;
                    }
                    if (feedCard != null) {
                        addCard(feedCard, dataJson);
                    }
                }
            }
        }

    }

    /**
     * A card that fillData rejects is dropped and never reaches cardList or cardMap. An accepted
     * card gets the page's event listener before it is stored. cardMap is keyed by getType, so a
     * later card of the same type replaces the earlier map entry while both stay in cardList.
     */
    private boolean addCard(BaseCard card, JSONObject data) {
        boolean isSuccess = card.fillData(data);
        if (isSuccess) {
            card.setEventListener(getEventListener());
            cardList.add(card);
            cardMap.put(card.getType(), card);
        }
        return isSuccess;
    }

    /**
     * Empty, so merging another page into this one changes nothing here.
     */
    public void mergeFrom(NativePageBase nativePageBase, boolean isFirst) {

    }
}
