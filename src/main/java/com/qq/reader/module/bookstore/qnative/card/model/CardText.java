/*
 * Text parts of a card: a styled title, subtitle and summary, plus plain link, badge and tag
 * strings. The fields are public and the getters return them unchanged, so both access paths see
 * the same value.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class CardText {
    public CharSequence title;
    public String link;
    public CharSequence subtitle;
    public CharSequence summary;
    public String badge;
    public String tag;

    public CharSequence getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public CharSequence getSummary() {
        return summary;
    }

    public String getBadge() {
        return badge;
    }

    public String getTag() {
        return tag;
    }
}
