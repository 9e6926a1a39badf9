package com.qq.reader.module.sns.question.card;

/**
 * A column card of the famous-author-say page: the page tells it its column and whether a
 * divider closes it.
 */
public interface ColumnCard {

    void setBottomDividerState(boolean isVisible);

    void setColumnId(int columnId);
}
