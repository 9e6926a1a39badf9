/*
 * Base class for shelf entries and bookmarks. It holds the book's identity, reading position and
 * display state in protected fields that subclasses fill directly. Setters return the mark itself,
 * so calls can be chained. The id defaults to the book path given to the constructor, and the net
 * book id decides whether the entry counts as a server book.
 */
package com.qq.reader.framework.mark;

/**
 * A book on the shelf, or a place in it: which book (id, net id, path), how far it has been read
 * (start point, percent, description of the text there) and what the shelf shows of it.
 */
public abstract class Mark {
    /** Types: 0 and 7 user bookmarks, 2 a local file, 4 an online book. */
    protected String id = "";
    /**
     * The book's net id. A value of 0 or less makes getSynBook return 0.
     */
    protected long bookId;
    protected String bookName = "";
    protected String author = "";
    protected String bookPath = "";
    protected long length;
    protected int type;
    protected long startPoint;
    protected String starPointStr = "";
    protected String percentStr = "";
    protected String descriptionStr = "";
    protected int encoding;
    protected long operateTime;
    protected long readTime;
    protected String coverUrl = "";
    protected boolean hasNewContent;
    protected boolean lastRead;
    /**
     * Stored as an int: setFinished writes 1 or 0, and getIsFinish returns the int as it is.
     */
    protected int isFinish;
    protected String lastUpdateChapter = "";
    protected long lastUpdateTime;
    protected String lastReadChapterName = "";
    protected String netChannel = "";
    protected int totalChapterCount;
    protected int privateProperty;
    protected int chapterMarkLevel;
    protected int discount;
    protected String limitFreeEndTime = "";
    protected String vipEndTime = "";

    public Mark(String bookName, String bookPath, long length, int type) {
        this.bookName = bookName;
        // A null path becomes empty, so getBookPath never returns null and the id copied below
        // starts non-null.
        this.bookPath = bookPath == null ? "" : bookPath;
        this.length = length;
        this.type = type;
        // Until setId is called, the id is the book path, so two marks for the same file share an
        // id.
        this.id = this.bookPath;
    }

    public String getId() {
        return id;
    }

    public Mark setId(String id) {
        this.id = id;
        return this;
    }

    /** 1 for a book of the server (one with a club and comments), kept in step with the cloud */
    public int getSynBook() {
        // bookId 12345 gives 1; the default 0, or any negative id, gives 0.
        return bookId > 0 ? 1 : 0;
    }

    public long getBookId() {
        return bookId;
    }

    public Mark setBookId(long bookId) {
        this.bookId = bookId;
        return this;
    }

    public String getBookName() {
        return bookName;
    }

    public Mark setBookName(String bookName) {
        this.bookName = bookName;
        return this;
    }

    /**
     * The name without a file extension.
     */
    public String getBookShortName() {
        // A null name is treated as empty, so the lookup below cannot throw.
        String name = bookName == null ? "" : bookName;
        int dot = name.lastIndexOf('.');
        // Cuts only at a last dot that comes after the first character. "a.b.txt" gives "a.b",
        // "notes" stays "notes", and ".txt" stays ".txt" because its dot is at 0.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getAuthor() {
        return author;
    }

    public Mark setAuthor(String author) {
        this.author = author;
        return this;
    }

    public String getBookPath() {
        return bookPath;
    }

    public long getLength() {
        return length;
    }

    public int getType() {
        return type;
    }

    public long getStartPoint() {
        return startPoint;
    }

    public Mark setStartPoint(long startPoint) {
        this.startPoint = startPoint;
        return this;
    }

    public String getStarPointStr() {
        return starPointStr;
    }

    public Mark setStarPointStr(String starPointStr) {
        this.starPointStr = starPointStr;
        return this;
    }

    public String getPercentStr() {
        return percentStr;
    }

    public Mark setPercentStr(String percentStr) {
        this.percentStr = percentStr;
        return this;
    }

    public String getDescriptionStr() {
        return descriptionStr;
    }

    public Mark setDescriptionStr(String descriptionStr) {
        this.descriptionStr = descriptionStr;
        return this;
    }

    public int getEncoding() {
        return encoding;
    }

    public Mark setEncoding(int encoding) {
        this.encoding = encoding;
        return this;
    }

    public long getOperateTime() {
        return operateTime;
    }

    public Mark setOperateTime(long operateTime) {
        this.operateTime = operateTime;
        return this;
    }

    public long getReadTime() {
        return readTime;
    }

    public Mark setReadTime(long readTime) {
        this.readTime = readTime;
        return this;
    }

    /**
     * getImageURI and getImagePath return the same field, the value last passed to setCoverUrl.
     */
    public String getImageURI() {
        return coverUrl;
    }

    public String getImagePath() {
        return coverUrl;
    }

    public Mark setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    public boolean hasNewContent() {
        return hasNewContent;
    }

    public Mark setHasNewContent(boolean hasNewContent) {
        this.hasNewContent = hasNewContent;
        return this;
    }

    public boolean isLastRead() {
        return lastRead;
    }

    public Mark setLastRead(boolean lastRead) {
        this.lastRead = lastRead;
        return this;
    }

    public int getIsFinish() {
        return isFinish;
    }

    public Mark setFinished(boolean finished) {
        this.isFinish = finished ? 1 : 0;
        return this;
    }

    public String getLastUpdateChapter() {
        return lastUpdateChapter;
    }

    public Mark setLastUpdateChapter(String lastUpdateChapter) {
        this.lastUpdateChapter = lastUpdateChapter;
        return this;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public Mark setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        return this;
    }

    public String getLastReadChapterName() {
        return lastReadChapterName;
    }

    /**
     * Reads the field that setNetChannel writes; the getter and setter have different names.
     */
    public String getNetChannelId() {
        return netChannel;
    }

    public Mark setNetChannel(String netChannel) {
        this.netChannel = netChannel;
        return this;
    }

    public int getTotalChapterCount() {
        return totalChapterCount;
    }

    public Mark setTotalChapterCount(int totalChapterCount) {
        this.totalChapterCount = totalChapterCount;
        return this;
    }

    public int getPrivateProperty() {
        return privateProperty;
    }

    public Mark setPrivateProperty(int privateProperty) {
        this.privateProperty = privateProperty;
        return this;
    }

    public int getChapterMarkLevel() {
        return chapterMarkLevel;
    }

    public Mark setChapterMarkLevel(int chapterMarkLevel) {
        this.chapterMarkLevel = chapterMarkLevel;
        return this;
    }

    public Mark setDiscount(int discount) {
        this.discount = discount;
        return this;
    }

    public Mark setLimitFreeEndTime(String limitFreeEndTime) {
        this.limitFreeEndTime = limitFreeEndTime;
        return this;
    }

    public Mark setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
        return this;
    }
}
