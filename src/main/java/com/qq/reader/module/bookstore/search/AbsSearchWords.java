package com.qq.reader.module.bookstore.search;

import com.qq.reader.R;

import org.json.JSONObject;

/**
 * A word of the search screen's suggestion list: the word, how often it was searched, its kind
 * (mType: 0 a word to search for, 14/16 a line of text, 13/15/17 a book, audio or comic to open
 * directly) and what it stands for (mTag).
 */
public abstract class AbsSearchWords {

    public int mType;
    public Object mTag;
    protected String mKeyWord;
    protected int mCount;

    public AbsSearchWords(String words, int count) {
        mKeyWord = words;
        mCount = count;
    }

    public abstract AbsSearchWords parseJson(JSONObject json);

    public String getKeyWord() {
        return mKeyWord;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * The row's icon and its badge (0: none).
     */
    public int[] getIconResIds() {
        return new int[]{R.drawable.search_bar_icon, 0};
    }
}
