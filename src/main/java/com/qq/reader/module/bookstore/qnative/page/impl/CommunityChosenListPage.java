/*
 * Turns the "issueList" array of a server answer into one CommunityChosenListCard per non-null
 * entry. Each card is added to the page's card list and keyed in cardsById by its index. The page
 * is never cached, and its URL carries the "pushTime" argument.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.qmessage.data.impl.CommunityChosenListCard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityChosenListPage extends NativePageBase {
    public CommunityChosenListPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public void setJsonData(JSONObject data) {
        super.setJsonData(data);
        JSONArray issueList = data.optJSONArray("issueList");
        // An answer without "issueList" adds no cards, leaving only what super.setJsonData set up.
        if(issueList == null) {
            return;
        }

        int i;
        try {
            for(i = 0; i < issueList.length(); ++i) {
                Object item = issueList.get(i);
                if(item == null) {
                    continue;
                }

                Object card = new CommunityChosenListCard(this, CommunityChosenListCard.class.getSimpleName());
                ((BaseCard)card).fillData(item);
                this.cards.add(((BaseCard)card));
                // The key is the entry's position as a decimal string, so the third entry gets
                // "2"; skipped null entries leave gaps in the keys.
                this.cardsById.put((new StringBuilder()).append(i).append("").toString(), ((BaseCard)card));
                ((BaseCard)card).setEventListener(this.getListener());
            }
        }
        catch(JSONException e) {
            // A JSONException from get(i) ends the loop, but the cards added before it stay on the
            // page.
            e.printStackTrace();
        }
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public String buildUrl(Bundle arguments) {
        // When the argument is absent, pushTime falls back to the empty string, so the query
        // becomes "?pushTime=".
        return new NativeUrlBuilder(arguments).build(AppConfig3.COMMUNITY_CHOSEN_LIST_URL, (new StringBuilder()).append("?").append("pushTime=").append(arguments.getString("pushTime", "")).toString());
    }
}
