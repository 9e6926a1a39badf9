/*
 * The recommend subtab of the dynamic page. It builds a select URL that carries a first-load flag,
 * then turns the response into a card list headed by an ad banner built from image URLs passed in
 * the bundle. Cards from content.cardlist are appended after the banner. Guess-like cards are
 * saved in preferences per user and page; the other cards become RecommendFlowItem rows, written
 * to DynamicRecommendCache by a background DB task. A guess-like first card drops the banner;
 * otherwise the stored guess-like data for the page is reset to empty before the loop.
 */
package com.qq.reader.module.feed.subtab.dynamic;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.report.ChildCountReporter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.feed.card.FeedBannerCard;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.data.impl.FeedCardFactory;
import com.qq.reader.module.feed.subtab.recommend.model.RecommendFlowItem;
import com.qq.reader.module.feed.subtab.recommend.page.RecommendPage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *关注页【推荐】子tab
 */

public class DynamicRecommendPage extends RecommendPage {

    private String pageId;

    /**
     * Holds the cards created from the most recent non-empty cardlist.
     */
    private List<BaseCard> cardList2;

    private String adPicUrl, adPicQUrl;

    public DynamicRecommendPage(Bundle bundle) {
        super(bundle);
        // The ad URLs are saved under the user id, or under an empty id when logged out, together
        // with pageId. If a login is reported but no user object is returned, nothing is saved.
        if (bundle != null) {
            pageId = bundle.getString("KEY_JUMP_PAGEDID");
            adPicUrl = bundle.getString("KEY_JUMP_TAB_ADPICURL");
            adPicQUrl = bundle.getString("KEY_JUMP_TAB_ADPICQURL");

            if (LoginManager.isLoggedIn()) {
                LoginUser loginUser = LoginManager.getLoginState();
                if (loginUser != null) {
                    String userId = loginUser.getUserId();
                    AppConfig.RecommendPrefs.saveAdPicUrl(userId, pageId, adPicUrl);
                    AppConfig.RecommendPrefs.saveAdPicQUrl(userId, pageId, adPicQUrl);
                }
            } else {
                AppConfig.RecommendPrefs.saveAdPicUrl("", pageId, adPicUrl);
                AppConfig.RecommendPrefs.saveAdPicQUrl("", pageId, adPicQUrl);
            }
        }
    }

    @Override
    public String buildUrl(Bundle bundle) {
        String url = null;
        String pageUrl = bundle.getString("KEY_JUMP_PAGE_URL");
        int firstLoad = AppConfig.RecommendPrefs.getFirstLoad(bundle.getString("KEY_JUMP_PAGEDID"));
        // Without a page URL the result is null. For example, page URL abc with first-load value 1
        // gives readerUrls + select/abc?firstload=1.
        if(bundle != null && !TextUtils.isEmpty(pageUrl)) {
            url = AppConfig3.readerUrls + "select/" + pageUrl +"?firstload=" + firstLoad;
        }
        return url;
    }

    @Override
    public void parseData(JSONObject jsonObject) {

        ChildCountReporter.report(jsonObject.toString());
        // Clearing the inherited collections makes each parse rebuild from the banner onward, so
        // repeated parses do not stack cards.
        if (cards != null) {
            cards.clear();
            cardsById.clear();
        }

        // The banner is added on every parse, with an empty adList when no ad image URL is set.
        // The ad's click target is adPicQUrl, and its stat params tag it with this pageId.
        BaseCard banner = new FeedBannerCard(this);
        try {
            JSONArray jsonBanner = new JSONArray();
            if(!TextUtils.isEmpty(adPicUrl)) {
                JSONObject adItem = new JSONObject();
                adItem.put("imageUrl", adPicUrl);
                adItem.put("url", adPicQUrl);
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("dataType", "aid");
                jsonObject2.put("origin", pageId);
                jsonObject2.put("dynamicPositionId", "103964");
                adItem.put("stat_params", jsonObject2);
                jsonBanner.put(adItem);
            }
            JSONObject data = new JSONObject();
            data.put("adList", jsonBanner);
            banner.fillData(data);
            banner.setEventListener(getEventListener());
            cards.add(0, banner);
            cardsById.put(banner.getType(), banner);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The raw response is kept in the inherited fields before the cards are built.
        jsonText = jsonObject.toString();
        jsonData = jsonObject;

        JSONObject dataJson = jsonObject.optJSONObject("content");
        if (dataJson != null) {
            JSONArray cardArray = dataJson.optJSONArray("cardlist");
            ArrayList<RecommendFlowItem> feedRecommendInforFlows = new ArrayList<RecommendFlowItem>();
            if (cardArray != null && cardArray.length() > 0) {
                 cardList2 = FeedCardFactory.createCards(this, cardArray);

                // Only the first created card decides this branch. A guess-like first card removes
                // the banner added above, so that page shows no banner; the guess-like card itself
                // is added again in the loop below.
                if(cardList2.get(0).getType().equals("GUESS_LIKE_COMMON")) {
                    if (cards != null) {
                        cards.clear();
                        cardsById.clear();
                    }
                }else {
                    // The page's stored guess-like data is reset to empty here. A guess-like card
                    // later in the list still overwrites it inside the loop.
                    if (LoginManager.isLoggedIn()) {
                        LoginUser loginUser = LoginManager.getLoginState();
                        if (loginUser != null) {
                            String userId = loginUser.getUserId();
                            AppConfig.RecommendPrefs.saveCardData(userId, pageId, "");
                        }
                    } else {
                        AppConfig.RecommendPrefs.saveCardData("", pageId, "");
                    }
                }

                for(BaseCard baseCard : cardList2)
                {
                    // The cast requires each factory card to be a FeedBaseCard. Every card gets
                    // dividers off and clicks enabled before it is added after the banner.
                    FeedBaseCard feedBaseCardtemp = (FeedBaseCard) baseCard;
                    feedBaseCardtemp.setEventListener(getEventListener());
                    feedBaseCardtemp.setShowDivider(false);
                    feedBaseCardtemp.isClickEnable = true;
                    cards.add(feedBaseCardtemp);
                    // Guess-like cards go to prefs, not the db, and what is stored is the card's
                    // own element of cardArray, the json it was built from.
                    if(baseCard.getType().equals("GUESS_LIKE_COMMON")) {
                        try {
                            JSONObject json1;
                            json1 = feedBaseCardtemp.getDataSourceObj();
                            if(json1!=null) {
                                if (LoginManager.isLoggedIn()) {
                                    LoginUser loginUser = LoginManager.getLoginState();
                                    if (loginUser != null) {
                                        String userId = loginUser.getUserId();
                                        AppConfig.RecommendPrefs.saveCardData(userId, pageId, json1.toString());
                                    }
                                } else {
                                    AppConfig.RecommendPrefs.saveCardData("", pageId, json1.toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        // Non-guess cards become cache rows that hold the card id and the card's
                        // source JSON as text.
                        RecommendFlowItem recommendFlowItem = new RecommendFlowItem();
                        recommendFlowItem.setCardId(feedBaseCardtemp.getCardId());
                        recommendFlowItem.setDataSource(feedBaseCardtemp.getDataSourceObj().toString());
                        feedRecommendInforFlows.add(recommendFlowItem);
                    }
                }


                //保存动态页【推荐】子tab数据到db
                if (feedRecommendInforFlows.size() > 0) {
                    ReaderDBTask readerDBTask = new ReaderDBTask() {
                        @Override
                        public void run() {
                            DynamicRecommendCache dynamicRecommendCache = DynamicRecommendCache.getInstance2();
                            dynamicRecommendCache.createTable(DynamicRecommendCache.tablePrefix +"_"+pageId);
                            dynamicRecommendCache.saveRecommendList(pageId, feedRecommendInforFlows);
                        }
                    };
                    // The task captures the list built during this parse, and the list is not
                    // changed after this point.
                    TaskScheduler.getInstance().addTask(readerDBTask);
                }
            }

        }
    }

    public String getPageId() {
        return pageId;
    }
}
