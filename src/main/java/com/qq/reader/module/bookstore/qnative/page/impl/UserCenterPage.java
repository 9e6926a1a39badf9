/*
 * Builds the user-centre card list from the "personal" object of a server answer. It first adds
 * four header cards, all filled with that same object. Then each "commonitemList" entry becomes a
 * medal card when it holds "medalInfos", or a list-item card chosen by its "type". The
 * become-author card is inserted before the first item of type 14, or at the end if there is none.
 * A separately cached default list gives a fixed layout without server data. The page key mixes
 * userId with pageKey, and copyFrom carries background and personal across.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.activity.UserCenterFragment;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.stat.newstat.card.JumpStatInfo;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.AccountCard;
import com.qq.reader.module.bookstore.qnative.card.impl.AdBarCard;
import com.qq.reader.module.bookstore.qnative.card.impl.HostUserCenterInfoCard;
import com.qq.reader.module.bookstore.qnative.card.impl.HostUserCenterMedalCard;
import com.qq.reader.module.bookstore.qnative.card.impl.TobeAuthorCard;
import com.qq.reader.module.bookstore.qnative.card.impl.UserCenterAuthorInfoCard;
import com.qq.reader.module.bookstore.qnative.card.impl.UsercenterListItemCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.RebindNativePage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterPage extends RebindNativePage {
    /**
     * Set from personal.userInfo.background in setJsonData, and copied across by copyFrom.
     */
    public String background;
    private List<BaseCard> defaultCards;
    /**
     * The raw "personal" object from the last answer; every header card is filled from it.
     */
    public JSONObject personal;
    public String userId;
    public int pageType;

    public UserCenterPage(Bundle bundle) {
        super(bundle);
        this.arguments = bundle;
        // If the bundle has no "userId", this is null, and getKeyHash then hashes text starting
        // with "null".
        this.userId = this.arguments.getString("userId");
        // 1: the page of the user who is logged in here (the home screen's user centre tab).
        this.pageType = this.arguments.getInt("pageType");
        // 1002: a user centre page, as its presenter tells the pages it shows from others.
        this.maxCount = 1002;
    }

    // Builds the default card list once and caches it. (It is not the page's card list: that
    // one holds the cards of the server's answer.)
    public List<BaseCard> getDefaultCards() {
        // The listener is attached only on the first build, so a listener changed later never
        // reaches the cached cards.
        if (this.defaultCards != null) {
            return this.defaultCards;
        }
        // Order: account, ad bar, author info, items 1–6, medal, items 7–11, become-author (12),
        // item 14; there is no info card and no item 13.
        this.defaultCards = new ArrayList();
        this.defaultCards.add(new AccountCard(this, ""));
        this.defaultCards.add(new AdBarCard(this, ""));
        this.defaultCards.add(new UserCenterAuthorInfoCard(this, ""));
        this.defaultCards.add(new UsercenterListItemCard(this, 1));
        this.defaultCards.add(new UsercenterListItemCard(this, 2));
        this.defaultCards.add(new UsercenterListItemCard(this, 3));
        this.defaultCards.add(new UsercenterListItemCard(this, 4));
        this.defaultCards.add(new UsercenterListItemCard(this, 5));
        this.defaultCards.add(new UsercenterListItemCard(this, 6));
        this.defaultCards.add(new HostUserCenterMedalCard(this, ""));
        this.defaultCards.add(new UsercenterListItemCard(this, 7));
        this.defaultCards.add(new UsercenterListItemCard(this, 8));
        this.defaultCards.add(new UsercenterListItemCard(this, 9));
        this.defaultCards.add(new UsercenterListItemCard(this, 10));
        this.defaultCards.add(new UsercenterListItemCard(this, 11));
        this.defaultCards.add(new TobeAuthorCard(this, 12));
        this.defaultCards.add(new UsercenterListItemCard(this, 14));
        for (BaseCard card : this.defaultCards) {
            card.setEventListener(this.getListener());
        }
        return this.defaultCards;
    }

    @Override
    public int computeKeyHash() {
        // Only delegates; the page's own key comes from getKeyHash below.
        return super.computeKeyHash();
    }

    @Override
    public void copyFrom(BaseNativePage page) {
        super.copyFrom(page);
        // The cast assumes the source is a UserCenterPage; the cards themselves are handled by
        // super.copyFrom.
        this.background = ((UserCenterPage) page).background;
        this.personal = ((UserCenterPage) page).personal;
    }

    @Override
    public void applyPage(NativePageBase page, boolean loadMore) {
    }

    @Override
    public int getKeyHash() {
        // For example, userId "42" and pageKey "abc" hash the string "42abc", so pages for
        // different users get different keys.
        return (this.userId + this.pageKey).hashCode();
    }

    @Override
    public void setJsonData(JSONObject data) {
        // Both collections are cleared first, so each answer rebuilds the list rather than
        // appending to it. super.setJsonData is not called, so jsonText and json are set here
        // instead.
        this.cards.clear();
        this.cardsById.clear();
        this.jsonText = data.toString();
        this.json = data;
        // Acts as a flag: it stays null until an item of type 14 has had the become-author card
        // placed before it.
        Object tobeAuthorAdded = null;
        this.personal = data.optJSONObject("personal");
        HostUserCenterInfoCard infoCard = new HostUserCenterInfoCard(this, "");
        // The info card heads the list built from the answer; the default list has no such card.
        infoCard.fillData(this.personal);
        infoCard.setEventListener(this.getListener());
        // Requires "personal": an answer without it, such as an error answer, throws here and so
        // fails the load, whose code the presenter reads. A missing "userInfo" leaves the
        // background empty; personal is also handed to every header card.
        JSONObject userInfo = this.personal.optJSONObject("userInfo");
        this.background = userInfo != null ? userInfo.optString("background") : "";
        this.cards.add(infoCard);
        AccountCard accountCard = new AccountCard(this, "");
        accountCard.setEventListener(this.getListener());
        accountCard.fillData(this.personal);
        this.cards.add(accountCard);
        AdBarCard adBarCard = new AdBarCard(this, "");
        adBarCard.fillData(this.personal);
        adBarCard.setEventListener(this.getListener());
        this.cards.add(adBarCard);
        UserCenterAuthorInfoCard authorInfoCard = new UserCenterAuthorInfoCard(this, "");
        authorInfoCard.setEventListener(this.getListener());
        authorInfoCard.fillData(this.personal);
        this.cards.add(authorInfoCard);
        // A missing "commonitemList" is read as an empty list.
        JSONArray itemList = this.personal.optJSONArray("commonitemList");
        if (itemList == null) {
            itemList = new JSONArray();
        }
        int i;
        for(i = 0; i < itemList.length(); ++i) {
            JSONObject item = itemList.optJSONObject(i);
            if(item != null) {
                // An entry holding a "medalInfos" object becomes a medal card whatever its type.
                if(item.optJSONObject("medalInfos") != null) {
                    HostUserCenterMedalCard medalCard = new HostUserCenterMedalCard(this, "");
                    medalCard.fillData(item);
                    medalCard.setEventListener(this.getListener());
                    this.cards.add(medalCard);
                }
                else {
                    // An entry without "type" reads as 0.
                    int type = item.optInt("type");
                    // The become-author card goes right before the item of type 14, or last when there is none.
                    if(type == 14) {
                        // This runs for every type-14 entry, so types [1,14,14] give item 1,
                        // become-author, item 14, become-author, item 14.
                        this.addTobeAuthorCard();
                        tobeAuthorAdded = Integer.valueOf(1);
                    }
                    UsercenterListItemCard listItemCard = new UsercenterListItemCard(this, type);
                    listItemCard.fillData(item);
                    listItemCard.setEventListener(this.getListener());
                    this.cards.add(listItemCard);
                }
            }
        }

        // For example, types [1,2] give item 1, item 2, then the become-author card last.
        if(tobeAuthorAdded == null) {
            this.addTobeAuthorCard();
        }
    }

    private void addTobeAuthorCard() {
        // It always uses type 12 and is filled with an empty object rather than data from the
        // answer.
        Object card = new TobeAuthorCard(this, 12);
        ((BaseCard) card).setEventListener(this.getListener());
        ((BaseCard) card).fillData(new JSONObject());
        this.cards.add(((BaseCard)card));
    }

    @Override
    protected StatEvent createStatInfo(Bundle bundle) {
        // The bundle is unused; the stat info is always page "pn_mine" plus the user type from
        // UserCenterFragment.
        return new JumpStatInfo("pn_mine", UserCenterFragment.getUserType());
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // The URL is fixed; neither userId nor pageType is added to it here.
        return AppConfig3.USER_CENTER_URL;
    }
}
