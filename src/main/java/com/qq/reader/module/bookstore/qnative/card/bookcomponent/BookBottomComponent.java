package com.qq.reader.module.bookstore.qnative.card.bookcomponent;

import com.qq.reader.module.bookstore.qnative.card.model.BookCardModel;

/**
 * The bottom part of a single-book view; each kind shows the bottom models of the styles it
 * supports.
 */
public interface BookBottomComponent {

    /**
     * Takes on style; false when this bottom does not support it.
     */
    boolean applyStyle(int style);

    void setData(BookCardModel data);

    /** the bottom is a view; each view of a book shows only its matching bottom */
    void setVisibility(int visibility);
}
