/*
 * Native page listing comic topics. The request URL carries a position taken from the bundle,
 * caching is off and the page always reports a timeout. Each JSON response replaces the cards with
 * one long-image card per entry of the topics array.
 */
package com.qq.reader.module.comic.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.comic.card.ComicTopicLongImageCard;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicTopicPage extends NativePageBase {
    private String positionId;

    public ComicTopicPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        NativeUrlBuilder nativeUrlBuilder = new NativeUrlBuilder(bundle);
        // Reads the bundle key "postionId" exactly as written, and stores it for later. When the
        // key is missing, the URL gets position=0.
        positionId = bundle.getString("postionId", "0");
        return nativeUrlBuilder.build(AppConfig3.COMIC_TOPIC_URL, "?position=" + positionId);
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public boolean isTimeout() {
        return true;
    }

    @Override
    public void setJsonData(JSONObject jsonObject) {
        super.setJsonData(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            // Cards are cleared before rebuilding so that a repeated load does not stack old
            // topics. cardsById is not touched here.
            this.cards.clear();
            this.version = data.optLong("pagestamp");
            JSONArray topics = data.optJSONArray("topics");
            for (int i = 0; topics != null && i < topics.length(); i++) {
                // A non-object entry gives null from optJSONObject, and that null is still passed
                // to fillData.
                JSONObject topic = topics.optJSONObject(i);
                ComicTopicLongImageCard comicTopicLongImageCard = new ComicTopicLongImageCard(this, "comictopics");
                comicTopicLongImageCard.setEventListener(getListener());
                comicTopicLongImageCard.fillData(topic);
                this.cards.add(comicTopicLongImageCard);
            }
        }
    }

    @Override
    public void copyFrom(BaseNativePage baseNativePage) {
        // Adds nothing to the base copy; positionId is not carried over.
        super.copyFrom(baseNativePage);
    }
}
