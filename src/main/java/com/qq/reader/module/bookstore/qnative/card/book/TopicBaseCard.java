/*
 * Holds the parsed fields shared by topic cards; subclasses fill them in their parse methods and
 * views read them through the getters.
 */
package com.qq.reader.module.bookstore.qnative.card.book;

import com.qq.reader.module.bookstore.qnative.card.model.StatCard;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题卡片基类
 */
public class TopicBaseCard extends StatCard {

    private String title;

    /**
     * Starts as an empty list, so getImages is non-null unless setImages is given null; subclasses
     * may append to it in place.
     */
    private List<String> images = new ArrayList<>();

    private String intro;

    private String cover;

    private String topicId;

    public TopicBaseCard(String cardId) {
        // Every topic card passes the fixed type string "topicid" to StatCard along with its id.
        super(cardId, "topicid");
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTopicId() {
        return topicId;
    }

    /**
     * Returns this so calls can be chained.
     */
    public TopicBaseCard setTopicId(String topicId) {
        this.topicId = topicId;
        return this;
    }
}
