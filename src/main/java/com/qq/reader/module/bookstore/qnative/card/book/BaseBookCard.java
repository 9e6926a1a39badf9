/*
 * Holds the state the book cards share: a parsed book model, optional card metadata and three
 * strings. Each subclass fills these in its parse method, and views read them back through the
 * getters; every field stays null until a subclass assigns it.
 */
package com.qq.reader.module.bookstore.qnative.card.book;

import com.qq.reader.module.bookstore.qnative.card.base.CardViewModelBase;
import com.qq.reader.module.bookstore.qnative.card.model.CardInfo;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;

public abstract class BaseBookCard implements CardViewModelBase {

    /**
     * Subclasses assign this directly, since neither it nor cardInfo has a setter.
     */
    protected ExtendedCard bookInfo;

    protected CardInfo cardInfo;

    protected String title;

    protected String intro;

    protected String origin;

    public CardInfo getCardInfo() {
        return cardInfo;
    }


    public ExtendedCard getBookInfo() {
        return bookInfo;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }


    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }


}
