/*
 * Carries one tab's page name and title across Android components as an immutable Parcelable. The
 * parcel constructor reads the two strings in the order writeToParcel writes them, pageName then
 * title, so changing one order without the other swaps the values.
 */
package com.qq.reader.module.sns.fansclub.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 吸顶页的一个本地 tab: 页面名和标题
 */
public class TabInfom implements Parcelable {
    private final String pageName;
    private final String title;

    public TabInfom(String pageName, String title) {
        this.pageName = pageName;
        this.title = title;
    }

    protected TabInfom(Parcel in) {
        pageName = in.readString();
        title = in.readString();
    }

    public String getPageName() {
        return pageName;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageName);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android framework looks up this static CREATOR to rebuild a tab from a parcel.
     */
    public static final Creator<TabInfom> CREATOR = new Creator<TabInfom>() {
        @Override
        public TabInfom createFromParcel(Parcel in) {
            return new TabInfom(in);
        }

        @Override
        public TabInfom[] newArray(int size) {
            return new TabInfom[size];
        }
    };
}
