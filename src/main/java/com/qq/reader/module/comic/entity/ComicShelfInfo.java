/*
 * Shelf entry for a comic that can cross Android component boundaries as a Parcelable. It is
 * filled either from a parsed ComicDetail through fromDetail or from any ShelfInfoSource through
 * copyFrom. writeToParcel and the Parcel constructor must keep the same field order. Subscription
 * state lives in type, with codes 1 and 3 treated as monthly, alongside a month start and end
 * time.
 */
package com.qq.reader.module.comic.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.torratro.support.shelf.ShelfInfoSource;

public class ComicShelfInfo implements Parcelable {

    /**
     * A raw Creator whose Object-typed overrides delegate to the typed helpers below. Parcel
     * reading thus yields a ComicShelfInfo and a ComicShelfInfo array of the requested size.
     */
    public static final Creator<ComicShelfInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return newInfoArray(size);
        }

        public ComicShelfInfo fromParcel(Parcel parcel) {
            return new ComicShelfInfo(parcel);
        }

        public ComicShelfInfo[] newInfoArray(int size) {
            return new ComicShelfInfo[size];
        }
    };
    private String bookAuthor;
    private String bookId;
    private String bookTitle;
    private int sectionCount;
    /**
     * Travels through the parcel as a single byte. Neither fromDetail nor copyFrom sets it.
     */
    private boolean selected;
    private int status;
    private long updateTime;
    private int type;
    private long monthStart;
    private long monthEnd;


    public ComicShelfInfo() {
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isMonthly() {
        return type == 1 || type == 3;
    }

    public void setMonthStart(long monthStart) {
        this.monthStart = monthStart;
    }

    public long getMonthEnd() {
        return monthEnd;
    }

    public void setMonthEnd(long monthEnd) {
        this.monthEnd = monthEnd;
    }

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookTitle() {
        return this.bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookAuthor() {
        return this.bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public int getSectionCount() {
        return this.sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns null for a null detail. The update time is taken from the discount end time. Without
     * disInfo or monthInfo, the matching fields stay at 0, and monthly times of 0 are skipped.
     */
    public static ComicShelfInfo fromDetail(ComicDetail comicDetail) {
        int shelfStatus = 0;
        if (comicDetail == null) {
            return null;
        }
        ComicShelfInfo comicShelfInfo = new ComicShelfInfo();
        comicShelfInfo.setBookId(comicDetail.getCid());
        comicShelfInfo.setBookTitle(comicDetail.getTitle());
        comicShelfInfo.setBookAuthor(comicDetail.getAuthor());
        if (comicDetail.getDisInfo() != null) {
            comicShelfInfo.setUpdateTime((long) comicDetail.getDisInfo().getDisEnd());
        }

        if (comicDetail.getMonthInfo() != null) {
            comicShelfInfo.setType(comicDetail.getMonthInfo().getMonthly());
            if (comicDetail.getMonthInfo().getMonthlyStart() != 0) {
                comicShelfInfo.setMonthStart(comicDetail.getMonthInfo().getMonthlyStart());
            }
            if(comicDetail.getMonthInfo().getMonthlyEnd() != 0){
                comicShelfInfo.setMonthEnd(comicDetail.getMonthInfo().getMonthlyEnd());
            }
        }
        // Maps detail status 2 to shelf status 1; every other detail status becomes 0.
        switch (comicDetail.getStatus()) {
            case 2:
                shelfStatus = 1;
                break;
        }
        comicShelfInfo.setStatus(shelfStatus);
        comicShelfInfo.setSectionCount(comicDetail.getSectionCount());
        return comicShelfInfo;
    }

    /**
     * Overwrites every field except selected. A null source throws NullPointerException on the
     * first getter call.
     */
    public void copyFrom(ShelfInfoSource shelfInfoSource) {
        this.bookId = shelfInfoSource.getBookId();
        this.bookTitle = shelfInfoSource.getBookTitle();
        this.bookAuthor = shelfInfoSource.getBookAuthor();
        this.updateTime = shelfInfoSource.getUpdateTime();
        this.status = shelfInfoSource.getStatus();
        this.sectionCount = shelfInfoSource.getSectionCount();
        this.type = shelfInfoSource.getType();
        this.monthStart = shelfInfoSource.getMonthStart();
        this.monthEnd = shelfInfoSource.getMonthEnd();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order is bookId, title, author, sectionCount, updateTime, status, selected byte,
        // type, monthStart, monthEnd. The Parcel constructor reads the same order, so a new field
        // must be added in the same position in both.
        parcel.writeString(this.bookId);
        parcel.writeString(this.bookTitle);
        parcel.writeString(this.bookAuthor);
        parcel.writeInt(this.sectionCount);
        parcel.writeLong(this.updateTime);
        parcel.writeInt(this.status);
        parcel.writeByte(this.selected ? (byte) 1 : 0);
        parcel.writeInt(this.type);
        parcel.writeLong(this.monthStart);
        parcel.writeLong(this.monthEnd);
    }

    protected ComicShelfInfo(Parcel parcel) {
        boolean isSelected = false;
        this.bookId = parcel.readString();
        this.bookTitle = parcel.readString();
        this.bookAuthor = parcel.readString();
        this.sectionCount = parcel.readInt();
        this.updateTime = parcel.readLong();
        this.status = parcel.readInt();
        // Any nonzero byte reads back as selected; writeToParcel only ever writes 0 or 1.
        if (parcel.readByte() != (byte) 0) {
            isSelected = true;
        }
        this.selected = isSelected;
        this.type = parcel.readInt();
        this.monthStart = parcel.readLong();
        this.monthEnd = parcel.readLong();
    }
}
