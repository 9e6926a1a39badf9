/*
 * Fills a topic card from the top-level desc and title and from a pics array, whose url values are
 * appended to the image list.
 */
package com.qq.reader.module.bookstore.qnative.card.book;

import com.qq.reader.module.bookstore.qnative.card.base.CardViewModelBase;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicPicCard extends TopicBaseCard implements CardViewModelBase {

    public TopicPicCard(String cardId) {
        super(cardId);
    }

    @Override
    public void parse(JSONObject jsonObject) {
        setIntro(jsonObject.optString("desc"));
        setTitle(jsonObject.optString("title"));
        JSONArray picArray = jsonObject.optJSONArray("pics");
        for (int j = 0; picArray != null && j < picArray.length(); j++) {
            // Appends to the existing list, so parsing the same card twice repeats every URL.
            getImages().add(picArray.optJSONObject(j).optString("url"));
        }
    }

}
