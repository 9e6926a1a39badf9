package com.qq.reader.readengine.model;

/**
 * The bookshelf's fixed categories: the online books (SYSTEM_ITEM_FIRST, which counts the books on
 * the device too: COMBINED_TYPE) and the books on the device (SYSTEM_ITEM_SECOND). A category the
 * reader adds gets an id below them.
 */
public class ModelConstants {
    public static final int SYSTEM_ITEM_FIRST = 10001;
    public static final int SYSTEM_ITEM_SECOND = 10002;
    public static final int COMBINED_TYPE = SYSTEM_ITEM_FIRST;
}
