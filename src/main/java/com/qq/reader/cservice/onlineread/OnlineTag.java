/*
 * Holds the reading position and shelf details of one online book in a single mutable object that
 * can travel between screens as a Parcelable. Most setters return the tag itself, so calls can be
 * chained. Several getters and setters are aliases over the same field, so a value set under one
 * name is seen under all of them. getFilePath derives the chapter file from the book id, the
 * current chapter id and the book type, so changing the chapter or the type changes the file the
 * reader opens. copy, writeToParcel and CREATOR each list every field and must change together.
 */
package com.qq.reader.cservice.onlineread;

import android.os.Parcel;
import android.os.Parcelable;

import com.qq.reader.common.db.handle.OnlineTagDao;

/**
 * Where an online book is being read: its id, the chapter (id and index) and the point in it,
 * how many chapters there are, and what the shelf shows of it.
 */
public class OnlineTag implements Parcelable {
    /**
     * The book id. getId and getBookId both return it, and both path methods pass it to
     * OnlineTagDao.
     */
    private String id;
    private String bookPath;
    private long lastUpdateTime;
    private String title = "";
    private String chapterName = "";
    /**
     * A new tag starts at chapter id 1 and index 1, so before any setter runs, getFilePath names
     * the file of chapter 1.
     */
    private int curChapterId = 1;
    private int chapterIndex = 1;
    private long startPoint;
    private long readPoint;
    private int chapterCount;
    /**
     * OnlineChapterDownloadTask fills this from the answer's chapterCount and keeps the old value
     * when the answer lacks it. Any value of 0 or less makes getMaxChapter fall back to the
     * current chapter id.
     */
    private int totalChapterCount;
    private int readChapterCount;
    /**
     * getType and getBookType read this field, and only setTagStatus writes it. A value of 4
     * switches getFilePath to the whole-book EPUB.
     */
    private int bookType;
    private int downloadType;
    private String format = "txt";
    private String coverUrl = "";
    private String cpName = "";
    private String priceText = "";
    private int bookStatus;
    private boolean paid;
    private int currentPage;

    public OnlineTag(String id, String bookPath, long lastUpdateTime) {
        this.id = id;
        this.bookPath = bookPath;
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Copies field by field, so moving the copy to another chapter leaves this tag unchanged. The
     * String fields are shared, which is harmless because Strings cannot change. A field added to
     * the class must be added here too, or copies will hold its default.
     */
    public OnlineTag copy() {
        OnlineTag tag = new OnlineTag(id, bookPath, lastUpdateTime);
        tag.title = title;
        tag.chapterName = chapterName;
        tag.curChapterId = curChapterId;
        tag.chapterIndex = chapterIndex;
        tag.startPoint = startPoint;
        tag.readPoint = readPoint;
        tag.chapterCount = chapterCount;
        tag.totalChapterCount = totalChapterCount;
        tag.readChapterCount = readChapterCount;
        tag.bookType = bookType;
        tag.downloadType = downloadType;
        tag.format = format;
        tag.coverUrl = coverUrl;
        tag.cpName = cpName;
        tag.priceText = priceText;
        tag.bookStatus = bookStatus;
        tag.paid = paid;
        tag.currentPage = currentPage;
        return tag;
    }

    public String getId() {
        return id;
    }

    public String getBookId() {
        return id;
    }

    public String getBookPath() {
        return bookPath;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public OnlineTag setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        return this;
    }

    public long getUpdateTime() {
        return lastUpdateTime;
    }

    public String getTitle() {
        return title;
    }

    public OnlineTag setBookName(String title) {
        this.title = title;
        return this;
    }

    public String getChapterName() {
        return chapterName;
    }

    public OnlineTag setChapterName(String chapterName) {
        this.chapterName = chapterName;
        return this;
    }

    public int getCurChapterId() {
        return curChapterId;
    }

    /**
     * Writes the same field as setChapterId and getCurChapter, so it also changes the file
     * getFilePath returns. Chapter 7 gives OnlineTagDao.getChapterFilePath(id, 7) unless the type
     * is 4.
     */
    public OnlineTag setCurChapterId(int curChapterId) {
        this.curChapterId = curChapterId;
        return this;
    }

    public int getCurChapter() {
        return curChapterId;
    }

    public int getCurChapterIndex() {
        return chapterIndex;
    }

    /**
     * setCurChapterIndex and setChapterIndex write the same field. The index is kept apart from
     * the chapter id and plays no part in the file path.
     */
    public OnlineTag setCurChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
        return this;
    }

    public OnlineTag setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
        return this;
    }

    /** The chapter being read, as getCurChapterId. */
    public int getChapterId() {
        return curChapterId;
    }

    public OnlineTag setChapterId(int chapterId) {
        this.curChapterId = chapterId;
        return this;
    }

    /**
     * getChapterOffset and getStartPoint return the same field, so one setStartPoint call moves
     * both.
     */
    public long getChapterOffset() {
        return startPoint;
    }

    public long getStartPoint() {
        return startPoint;
    }

    public OnlineTag setStartPoint(long startPoint) {
        this.startPoint = startPoint;
        return this;
    }

    public OnlineTag setReadPoint(long readPoint) {
        this.readPoint = readPoint;
        return this;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public OnlineTag setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
        return this;
    }

    public int getTotalChapterCount() {
        return totalChapterCount;
    }

    public OnlineTag setTotalChapterCount(int totalChapterCount) {
        this.totalChapterCount = totalChapterCount;
        return this;
    }

    /**
     * Returns the total chapter count, not a separate index: a book with 120 chapters gives 120.
     */
    public int getLatestChapterIndex() {
        return totalChapterCount;
    }

    /** The last chapter known: the book's chapter count, or while that is unknown the chapter being read. */
    public int getMaxChapter() {
        return totalChapterCount > 0 ? totalChapterCount : curChapterId;
    }

    /**
     * Works like getMaxChapter. With totalChapterCount 0 and chapter id 5 it gives 5; with
     * totalChapterCount 120 it gives 120.
     */
    public int getMaxChapterId() {
        return getMaxChapter();
    }

    public int getReadChapterCount() {
        return readChapterCount;
    }

    public int getBookType() {
        return bookType;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public String getFormat() {
        return format;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public OnlineTag setBookCover(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    public OnlineTag setCpName(String cpName) {
        this.cpName = cpName;
        return this;
    }

    public String getPriceText() {
        return priceText;
    }

    public OnlineTag setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
        return this;
    }

    /**
     * The book's type, as the comic shelf sets it (3: a comic; 4: an online EPUB).
     */
    public OnlineTag setTagStatus(int tagStatus) {
        this.bookType = tagStatus;
        return this;
    }

    public OnlineTag setPaid(boolean paid) {
        this.paid = paid;
        return this;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** The book's type under the name the read engine asks for it (4: an online EPUB). */
    public int getType() {
        return bookType;
    }

    /**
     * The file the current chapter is kept in; an online EPUB (type 4) is kept whole, in one EPUB
     * file in the book's folder.
     */
    public String getFilePath() {
        // The file name is appended to getBookDir's result as it stands, with no separator added
        // here.
        if (bookType == 4) {
            return OnlineTagDao.getBookDir(id) + id + ".epub";
        }
        return OnlineTagDao.getChapterFilePath(id, curChapterId);
    }

    public String getChapterPath() {
        return getFilePath();
    }

    /** An online tag handed to another screen in an intent. */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in a fixed order that createFromParcel reads back one by one. Adding,
        // removing or reordering a write without the matching read shifts every later field.
        out.writeString(id);
        out.writeString(bookPath);
        out.writeLong(lastUpdateTime);
        out.writeString(title);
        out.writeString(chapterName);
        out.writeInt(curChapterId);
        out.writeInt(chapterIndex);
        out.writeLong(startPoint);
        out.writeLong(readPoint);
        out.writeInt(chapterCount);
        out.writeInt(totalChapterCount);
        out.writeInt(readChapterCount);
        out.writeInt(bookType);
        out.writeInt(downloadType);
        out.writeString(format);
        out.writeString(coverUrl);
        out.writeString(cpName);
        out.writeString(priceText);
        out.writeInt(bookStatus);
        // A boolean is written as 1 or 0, and the reading side treats any non-zero int as true.
        out.writeInt(paid ? 1 : 0);
        out.writeInt(currentPage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnlineTag> CREATOR = new Creator<OnlineTag>() {
        @Override
        public OnlineTag createFromParcel(Parcel in) {
            // The tag is built with a null id and path, then every field is overwritten from the
            // parcel. Constructor defaults such as the empty title or chapter 1 do not survive,
            // and a null written for a string comes back null.
            OnlineTag tag = new OnlineTag(null, null, 0L);
            tag.id = in.readString();
            tag.bookPath = in.readString();
            tag.lastUpdateTime = in.readLong();
            tag.title = in.readString();
            tag.chapterName = in.readString();
            tag.curChapterId = in.readInt();
            tag.chapterIndex = in.readInt();
            tag.startPoint = in.readLong();
            tag.readPoint = in.readLong();
            tag.chapterCount = in.readInt();
            tag.totalChapterCount = in.readInt();
            tag.readChapterCount = in.readInt();
            tag.bookType = in.readInt();
            tag.downloadType = in.readInt();
            tag.format = in.readString();
            tag.coverUrl = in.readString();
            tag.cpName = in.readString();
            tag.priceText = in.readString();
            tag.bookStatus = in.readInt();
            tag.paid = in.readInt() != 0;
            tag.currentPage = in.readInt();
            return tag;
        }

        @Override
        public OnlineTag[] newArray(int size) {
            return new OnlineTag[size];
        }
    };
}
