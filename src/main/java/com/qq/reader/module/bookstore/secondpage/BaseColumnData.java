/*
 * Holds the settings for one second-page column and lets them pass between Android components
 * through a Parcel. The settings are its id, key, title, tab type, display type, date string, list
 * position and book-cover badge type. A caller builds it from a key and then chains the setters,
 * each of which returns the same object. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, with the tab type sent as its ordinal or -1 for null.
 */
package com.qq.reader.module.bookstore.secondpage;

import android.os.Parcel;
import android.os.Parcelable;

import com.qq.reader.module.feed.util.FeedStatusFlags;

public class BaseColumnData implements Parcelable {

    /*
     * 栏目id
     */
    private String columnId;
    /*
     * 栏目key
     */
    private String columnKey;

    /*
     * 栏目标题
     */
    private String title = "";

    /*
     * 栏目类型
     */
    private SecondPageColumnCreator.SecondPageTabType tabType = SecondPageColumnCreator.SecondPageTabType.SINGLE;

    private String displayType = "";

    private String date = "";

    private int position = 0;

    /*
     * 书封角标类型
     */
    private int bookCoverType = FeedStatusFlags.allFlags;

    /**
     * Only the key is required. columnId stays null until set, while the other fields keep their
     * defaults: empty strings, SINGLE, position 0 and FeedStatusFlags.allFlags.
     */
    public BaseColumnData(String columnKey) {
        this.columnKey = columnKey;
    }

    /**
     * Each setter returns this so a column can be configured in one chained expression, as
     * SecondPageColumnCreator does.
     */
    public BaseColumnData setColumnId(String columnId) {
        this.columnId = columnId;
        return this;
    }

    public BaseColumnData setTitle(String title) {
        this.title = title;
        return this;
    }

    public BaseColumnData setTabType(SecondPageColumnCreator.SecondPageTabType tabType) {
        this.tabType = tabType;
        return this;
    }

    public BaseColumnData setDisplayType(String displayType) {
        this.displayType = displayType;
        return this;
    }

    public BaseColumnData setDate(String date) {
        this.date = date;
        return this;
    }

    public BaseColumnData setPosition(int position) {
        this.position = position;
        return this;
    }

    public BaseColumnData setBookCoverType(int coverType) {
        this.bookCoverType = coverType;
        return this;
    }

    public String getColumnId() {
        return columnId;
    }

    public String getTitle() {
        return title;
    }

    public SecondPageColumnCreator.SecondPageTabType getTabType() {
        return tabType;
    }

    public String getDisplayType() {
        return displayType;
    }

    public String getDate() {
        return date;
    }

    public int getBookCoverType() {
        return bookCoverType;
    }

    /**
     * The read order must match writeToParcel field for field; reordering either side would shift
     * every value that follows.
     */
    protected BaseColumnData(Parcel in) {
        columnId = in.readString();
        columnKey = in.readString();
        title = in.readString();
        displayType = in.readString();
        date = in.readString();
        position = in.readInt();
        bookCoverType = in.readInt();
        int tmpTabType = in.readInt();
        // -1 restores a null tab type, and any other value indexes values(), so reordering the
        // enum constants changes which type an old parcel decodes to.
        tabType = tmpTabType == -1 ? null : SecondPageColumnCreator.SecondPageTabType.values()[tmpTabType];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(columnId);
        dest.writeString(columnKey);
        dest.writeString(title);
        dest.writeString(displayType);
        dest.writeString(date);
        dest.writeInt(position);
        dest.writeInt(bookCoverType);
        // The enum is sent as an int ordinal, with -1 standing for null.
        dest.writeInt(tabType == null ? -1 : tabType.ordinal());
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<BaseColumnData> CREATOR = new Creator<BaseColumnData>() {

        @Override
        public BaseColumnData createFromParcel(Parcel source) {
            return new BaseColumnData(source);
        }

        @Override
        public BaseColumnData[] newArray(int size) {
            return new BaseColumnData[size];
        }
    };

}
