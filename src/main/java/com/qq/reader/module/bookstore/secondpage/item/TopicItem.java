/*
 * Topic card item that reads a topic's id, link, titles, image, intro and dtype from flat JSON
 * keys and can wrap its id in a stat reference.
 */
package com.qq.reader.module.bookstore.secondpage.item;

import com.qq.reader.module.bookstore.qnative.card.model.StatCard;
import com.qq.reader.module.bookstore.qnative.item.CardItem;

import org.json.JSONObject;

public class TopicItem extends CardItem {
    public String dtype = "";
    public String imageUrl;
    public String intro;
    public String pushName;
    public String qurl;
    public long topicId;
    public String title;

    /**
     * Stat card built from two strings; createTopicRef passes the topic id and the kind topicid.
     */
    public static class TopicRef extends StatCard {
        public TopicRef(String str, String str2) {
            super(str, str2);
        }
    }

    @Override
    public void parseData(JSONObject jSONObject) {
        // Missing keys give 0 for topicId and empty strings for the text fields, so parsing never
        // leaves those fields null.
        this.topicId = jSONObject.optLong("topicId");
        this.qurl = jSONObject.optString("qurl");
        this.pushName = jSONObject.optString("pushName");
        this.title = jSONObject.optString("title");
        this.imageUrl = jSONObject.optString("imageUrl");
        this.intro = jSONObject.optString("intro");
        this.dtype = jSONObject.optString("dtype");
    }

    /**
     * A topic id of 42 becomes the strings 42 and topicid.
     */
    public TopicRef createTopicRef() {
        return new TopicRef(String.valueOf(this.topicId), "topicid");
    }
}
