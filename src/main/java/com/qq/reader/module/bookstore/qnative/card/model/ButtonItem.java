/*
 * Holds the data for one selectable button in a card: a rich title, description, tag, selection
 * state, count, key and an optional click listener. The constructors and the two selection setters
 * only assign fields. Both constructors also set the type field inherited from BookCardModel.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import android.text.SpannableString;
import android.view.View;

public class ButtonItem extends BookCardModel {
    public SpannableString richTitle;
    /**
     * Stays -1 unless the seven-argument constructor supplies a position.
     */
    public int position = -1;
    public String desc;
    public String tag;
    public boolean selected;
    public String key;
    public int count;
    public String extra;
    public View.OnClickListener clickListener;
    public ButtonItem() {

    }

    /**
     * Leaves key null, count 0 and position -1.
     */
    public ButtonItem(SpannableString richTitle, String desc, boolean selected, String tag, int type) {
        this.richTitle = richTitle;
        this.desc = desc;
        this.tag = tag;
        this.selected = selected;
        this.type = type;
    }

    /**
     * Updates selection, tag and count together; setSelectedTag below does the same but leaves
     * count as it was.
     */
    public void setSelection(boolean selected, String tag, int count) {
        this.selected = selected;
        this.tag = tag;
        this.count = count;
    }

    public ButtonItem(int type, SpannableString richTitle, String desc, String tag, boolean selected, String key, int position) {
        this.type = type;
        this.richTitle = richTitle;
        this.desc = desc;
        this.tag = tag;
        this.selected = selected;
        this.key = key;
        this.position = position;
    }

    public void setSelectedTag(boolean selected, String tag) {
        this.selected = selected;
        this.tag = tag;
    }
}
