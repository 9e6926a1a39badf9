/*
 * A card item with two texts and a type.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class RichTextItem extends BookCardModel {
    public CharSequence title;
    public CharSequence subtitle;

    public RichTextItem() {

    }

    /**
     * l becomes the title and r the subtitle.
     */
    public RichTextItem(CharSequence l, CharSequence r, int type) {
        title = l;
        subtitle = r;
        this.type = type;
    }
}
