package com.qq.reader.module.feed.model;

import org.json.JSONObject;

/**
 * A card of the feed's works column, read from one entry of the column's list. Each ui style
 * reads its own content.
 */
public abstract class FeedCardData {

    /** the card's ui style ("uistyle") */
    protected int uiStyle;
    protected String positionId;
    public int type;
    public String actionId;

    /**
     * Returns the card this entry gives, or null when it has no content for this style.
     */
    public abstract FeedCardData parse(JSONObject jSonObject);

    /**
     * Moves a rotating card on to its next content and returns it.
     */
    public abstract FeedCardData cycle(FeedCardData card);
}
