/*
 * Data holder for one world news item, with accessors and Android Parcelable support so it can be
 * put into an Intent or Bundle. writeToParcel and the Parcel constructor must write and read the
 * same twelve fields in the same order, and CREATOR rebuilds instances through that constructor.
 */
package com.qq.reader.module.worldnews.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WorldNewsModel implements Parcelable {
    /**
     * WorldNewsCache uses this as its duplicate key and blocked-id key.
     */
    private String billNo;

    private long messageId;

    /**
     * WorldNewsCache subtracts this from System.currentTimeMillis, so it is handled as epoch
     * milliseconds there.
     */
    private long time;
    private boolean read = false;

    private long bookId;
    private String bookName;
    private String categoryId;
    private String nickName;
    private long num;
    private String gid;

    public static final Creator<WorldNewsModel> CREATOR = new Creator<WorldNewsModel>() {
        public WorldNewsModel createFromParcel(Parcel source) {
            return new WorldNewsModel(source);
        }

        public WorldNewsModel[] newArray(int size) {
            return new WorldNewsModel[size];
        }
    };

    public WorldNewsModel() {
    }

    /**
     * Read order must match writeToParcel exactly; a field added in only one of them, or at a
     * different position, shifts every later read onto the wrong bytes.
     */
    protected WorldNewsModel(Parcel in) {
        this.billNo = in.readString();
        this.messageId = in.readLong();
        this.time = in.readLong();
        // The boolean travels as one byte, 1 for true and 0 for false.
        this.read = in.readByte() != 0;
        this.bookId = in.readLong();
        this.bookName = in.readString();
        this.categoryId = in.readString();
        this.nickName = in.readString();
        this.num = in.readLong();
        this.type = in.readInt();
        this.status = in.readInt();
        this.gid = in.readString();
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bId) {
        this.bookId = bId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nick) {
        this.nickName = nick;
    }

    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
    }

    /**
     * These have no accessors but are still parceled. Field initializers run before any
     * constructor body, so the Parcel constructor's values replace these defaults.
     */
    private int type = 0;
    private int status = -1;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.billNo);
        dest.writeLong(this.messageId);
        dest.writeLong(this.time);
        dest.writeByte(this.read ? (byte)1 : 0);
        dest.writeLong(this.bookId);
        dest.writeString(this.bookName);
        dest.writeString(this.categoryId);
        dest.writeString(this.nickName);
        dest.writeLong(this.num);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeString(this.gid);
    }
}
