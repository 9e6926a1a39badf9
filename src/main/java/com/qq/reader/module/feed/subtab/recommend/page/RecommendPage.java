/*
 * Builds the recommend feed page from the infostream response. The URL carries the first-load flag
 * and, when one is saved, a gift book id. Parsing rebuilds the cards from scratch, puts an
 * optional fixed guess-like card first, then appends the cards made from cardlist. The fixed
 * card's JSON goes to preferences, and the list cards are queued as RecommendFlowItems for
 * FeedCacheDb in a background task. exposeCards reports exposure for the cards on screen.
 */
package com.qq.reader.module.feed.subtab.recommend.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.report.ChildCountReporter;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.feed.card.FeedRecommendGuessLikeCard;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.data.impl.FeedCardFactory;
import com.qq.reader.module.feed.subtab.recommend.model.RecommendFlowItem;
import com.qq.reader.module.feed.subtab.recommend.cache.FeedCacheDb;
import com.qq.reader.module.feed.subtab.recommend.fragment.FeedRecommendFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendPage extends NativePage {
    private boolean hasMore = false;
    private List<BaseCard> cardList;
    public RecommendPage(Bundle objBundle) {
        super(objBundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        int isFirstLoad = AppConfig.RecommendPrefs.getFirstLoad();
        String giftBid = AppConfig.RecommendPrefs.getGiftBookId();
        // nugiftbid is added only for a non-empty gift book id; otherwise only firstload is sent.
        if (!(TextUtils.isEmpty(giftBid)))
            return AppConfig3.baseUrl + "select/infostream?firstload=" + isFirstLoad + "&nugiftbid=" + giftBid;
        else
            return AppConfig3.baseUrl + "select/infostream?firstload=" + isFirstLoad;
    }

    public void applyPage(NativePageBase oldPage, boolean fromFinishPage) {
    }

    @Override
    public void parseData(JSONObject json) {
        ChildCountReporter.report(json.toString());
        // Clearing first makes each parse replace the page's cards rather than extend them.
        if (cards != null) {
            cards.clear();
            cardMap.clear();
        }
        jsonText = json.toString();
        jsonData = json;
        // This local shadows the jsonData field just set: the field keeps the whole response, the
        // local holds its content object.
        JSONObject jsonData = json.optJSONObject("content");
        if(jsonData != null) {
            JSONObject guesslike = jsonData.optJSONObject("fixedCard");
            if (guesslike != null) {
                FeedRecommendGuessLikeCard fixedCard = new FeedRecommendGuessLikeCard(this, "");
                fixedCard.fillData(guesslike);
                fixedCard.setEventListener(getEventListener());
                // The guess-like JSON is saved under the user id when logged in and under an empty
                // id when logged out; logged in with no user object saves nothing.
                if (LoginManager.isLoggedIn()) {
                    LoginUser user = LoginManager.getLoginUser();
                    if (user != null)
                        AppConfig.RecommendPrefs.saveGuessLikeCard(user.getUserId(), guesslike.toString());
                } else {
                    AppConfig.RecommendPrefs.saveGuessLikeCard("", guesslike.toString());
                }
                cards.add(fixedCard);
                cardMap.put(fixedCard.getCardId(), fixedCard);
            }

            JSONArray cardListObj = jsonData.optJSONArray("cardlist");
            if(cardListObj != null && cardListObj.length() > 0) {

                final ArrayList<RecommendFlowItem> feedRecommendInforFlows = new ArrayList<>();
                // Each card from the factory is cast to FeedBaseCard, so any other card type here
                // throws ClassCastException, which this method does not catch.
                cardList = FeedCardFactory.createCards(this, cardListObj);
                FeedBaseCard card;
                RecommendFlowItem item;
                for (BaseCard baseCard : cardList) {
                    card = (FeedBaseCard) baseCard;
                    card.setEventListener(getEventListener());
                    card.setShowDivider(false);
                    card.isClickEnable = true;
                    cards.add(card);
                    item = new RecommendFlowItem();
                    item.setItemId(card.getCardId());
                    // Each cached item keeps the card id and the card's source JSON as text, the
                    // two columns FeedCacheDb stores.
                    item.setItemData(card.getDataSourceObj().toString());
                    feedRecommendInforFlows.add(item);
                }
                if (feedRecommendInforFlows.size() > 0) {
                    // The list is final and built fresh on each parse, so the task captures a list
                    // that no later parse changes; the insert runs inside a task handed to
                    // TaskScheduler.
                    ReaderDBTask task = new ReaderDBTask() {
                        @Override
                        public void run() {
                            FeedCacheDb.getInstance().saveItems(feedRecommendInforFlows);
                        }
                    };
                    TaskScheduler.getInstance().addTask(task);
                }
            }
        }
    }

    protected void onExtraData(JSONObject jsonData, JSONObject json) {
    }

    @Override
    public Class getFragmentClass() {
        return FeedRecommendFragment.class;
    }


    @Override
    public void onError(String error) {
        super.onError(error);
    }

    public boolean getHasMore() {
        return hasMore;
    }
    public void setHasMore(boolean mHasMore) {
        hasMore = mHasMore;
    }

    public void exposeCards(int firstCompletelyVisiblePosition, int lastCompletelyVisiblePosition) {
        if (cards != null) {
            int totalSize = cards.size();
            // Visits indexes from the first to the last completely visible position, cut off at
            // the list end. Example: first 2, last 5 with 4 cards exposes indexes 2 and 3. Null
            // entries are skipped.
            for(int i = firstCompletelyVisiblePosition; i < totalSize; i++) {
                if (i > lastCompletelyVisiblePosition) {
                    break;
                } else {
                    if (cards.get(i) != null) {
                        (cards.get(i)).cardExposure();
                    }

                }
            }
        }
    }
}
