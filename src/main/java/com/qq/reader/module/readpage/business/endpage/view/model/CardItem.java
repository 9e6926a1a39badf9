/*
 * Base model for an end-page card. It holds the fields every card shares, plus a reported flag
 * that the subclasses' reportExposure checks so each item sends its exposure statistic only once.
 */
package com.qq.reader.module.readpage.business.endpage.view.model;

import android.content.Context;

import com.qq.reader.module.readpage.business.endpage.view.card.CardFactory;

public class CardItem {
    /**
     * Subclass constructors fix this value: 4 for the exclusive card, 1 for the flash sale card
     * and 3 for the guess card.
     */
    public int type;
    public String title;
    private String bid;
    private String desc;
    public int origin;
    private int color;

    public Context context;
    public int index = 0;
    /**
     * Starts false; a subclass's reportExposure sets it to true after sending.
     */
    private Boolean reported = false;
    public boolean visible = true;

    public CardItem(Context context) {
        this.context = context;
    }

    /**
     * Each subclass repeats this body so that this has the subclass's own static type at the call
     * to getViewType.
     */
    public int accept(CardFactory visitor) {
        return visitor.getViewType(this);
    }

    public int getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getBid() {
        return bid;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public int getOrigin() {
        return origin;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Context getContext() {
        return context;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Boolean getReported() {
        return reported;
    }

    public void setReported(Boolean reported) {
        this.reported = reported;
    }
}
