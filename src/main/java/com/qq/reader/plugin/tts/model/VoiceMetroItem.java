/*
 * MetroItem for a voice choice that adds a display name, a type, an engine type and an expiry
 * flag, all set in the constructor. The overridden getters return these fields.
 */
package com.qq.reader.plugin.tts.model;

import com.qq.reader.view.metro.MetroItem;

public class VoiceMetroItem extends MetroItem {
    private static final long serialVersionUID = 8585388320123961162L;

    private String mShowName;

    public int mType;

    public String mEngineType;

    /**
     * 是否已过期
     */
    private boolean mIsExpired = false;

    /**
     * The name goes to MetroItem, while showName is what getDisplayName returns, so the two can
     * differ.
     */
    public VoiceMetroItem(int id, String name, String showName, int type, String engineType, boolean isExpired) {
        super(id, name);
        mShowName = showName;
        mType = type;
        mEngineType = engineType;
        mIsExpired = isExpired;
    }

    @Override
    public String getDisplayName() {
        return mShowName;
    }

    @Override
    public String getmEngineType() {
        return mEngineType;
    }

    @Override
    public boolean isExpired() {
        return mIsExpired;
    }

}
