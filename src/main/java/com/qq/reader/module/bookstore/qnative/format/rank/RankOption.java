package com.qq.reader.module.bookstore.qnative.format.rank;

/**
 * Which rank tab a rank screen starts on, and the rank list (action id) its tabs ask for.
 */
public interface RankOption {

    int getIndex();

    void setIndex(int index);

    /**
     * The tab that the user's rank preference names; -1 when the option keeps none.
     */
    int indexOfConfigValue();

    String getActionId();

    void setActionId(String actionId);
}
