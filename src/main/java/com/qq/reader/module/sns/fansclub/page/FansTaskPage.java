/*
 * Builds the fan-task page for a book. The URL carries the book id and, for CTYPE 9, a comic flag.
 * setJsonData adds cards in a fixed order: user info, optional crowdfunding, gift, then the daily
 * and advanced task sections. Every card goes through addCard, which keeps it only if fillData
 * accepts its JSON, then stamps it with the book id and listener and indexes it by type.
 */
package com.qq.reader.module.sns.fansclub.page;

import android.os.Bundle;

import com.qq.reader.appconfig.ServerUrl;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.fansclub.cards.CrowdfundingCard;
import com.qq.reader.module.sns.fansclub.cards.FansTaskGiftCard;
import com.qq.reader.module.sns.fansclub.cards.FansTaskItemCard;
import com.qq.reader.module.sns.fansclub.cards.FansTaskTitleCard;
import com.qq.reader.module.sns.fansclub.cards.FansTaskUserCard;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansTaskPage extends NativePage {
    private long bookId;
    private int cType;


    public FansTaskPage(Bundle data) {
        super(data);
        cType = data.getInt("CTYPE", 0);
    }

    @Override
    public String buildUrl(Bundle data) {
        // bookId is stored here and later stamped onto each card by addCard, so buildUrl must run
        // before setJsonData.
        bookId = data.getLong("URL_BUILD_PERE_BOOK_ID", 0);
        String url = ServerUrl.FansClub.TASK_URL;
        StringBuilder builder = new StringBuilder(url);
        if (bookId != 0) {
            builder.append("?bid=").append(bookId);
        }
        cType = data.getInt("CTYPE", 0);
        // Example: book 0 with CTYPE 9 gives TASK_URL?isComic=1, while book 7 gives
        // TASK_URL?bid=7&isComic=1.
        if (cType == 9) {
            builder.append(bookId != 0 ? "&isComic=1" : "?isComic=1");
        }
        return builder.toString();
    }

    /** The page's fragment has its own title bar. */
    @Override
    public boolean isTitleBarVisible() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansTask.class;
    }

    @Override
    public void setJsonData(JSONObject obj) {
        // The base class handles the response first, and the cards below are added after whatever
        // it produced.
        super.setJsonData(obj);

        // 粉丝信息
        JSONObject userJo = obj.optJSONObject("user");
        // Added even when "user" is missing, and kept only if fillData accepts the null or partial
        // object.
        addCard(new FansTaskUserCard(this, "user", cType), userJo);

        //众筹
        JSONObject crowdfundingJo = obj.optJSONObject("crowdfunding");
        if (crowdfundingJo != null) {
            CrowdfundingCard crowdfundingCard =
                    new CrowdfundingCard(this, "crowdfunding");
            // The crowdfunding card is added only when its object exists, and its divider is
            // hidden.
            crowdfundingCard.setDividerVisible(false);
            addCard(crowdfundingCard, crowdfundingJo);
        }

        //赠送礼物
        addCard(new FansTaskGiftCard(this, "fansgift", cType),
                obj.optJSONObject("fansgift"));

        // 每日任务
        addTaskSection(obj.optJSONObject("daytask"), "daytask");

        // 尊享任务章节、对应的Item卡片
        addTaskSection(obj.optJSONObject("advancetask"), "advancetask");
    }

    /**
     * A section appears only when its tasklist has at least one entry. A title card filled with
     * the whole section object comes first, then one item card per non-null entry, and each card
     * uses the section name as its type.
     */
    private void addTaskSection(JSONObject sectionTask, String sTask) {
        if (sectionTask == null) {
            return;
        }

        JSONArray tasklist = sectionTask.optJSONArray("tasklist");
        if (tasklist == null || tasklist.length() <= 0) {
            return;
        }

        //sectionTitle
        addCard(new FansTaskTitleCard(this, sTask), sectionTask);

        //子任务卡片
        for (int i = 0; i < tasklist.length(); i++) {
            JSONObject item = tasklist.optJSONObject(i);
            if (item == null) continue;
            addCard(new FansTaskItemCard(this, sTask, cType), item);
        }
    }

    @Override
    public boolean isRefreshable() {
        return true;
    }

    protected void addCard(BaseCard card, JSONObject jsonObj) {
        // A card is kept only if fillData returns true; it is then tagged with the book id, given
        // the listener, appended, and stored in cardsById under its type, where a later card of
        // the same type replaces it.
        if (card != null && card.fillData(jsonObj)) {
            card.mFromBid = bookId;
            card.setEventListener(this.getListener());
            this.cards.add(card);
            this.cardsById.put(card.getType(), card);
        }
    }

    public void copyPreloadedPage(NativePageBase preLoadInstance, boolean isReUseCard) {
    }

    protected void mergeJson(JSONObject oldjson, JSONObject newjson) {

    }
}
