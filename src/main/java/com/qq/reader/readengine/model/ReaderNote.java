/*
 * Holds one note's data with no logic of its own: its book, where it starts and ends (chapter,
 * offset, position string, chapter key and the uuid and cid pairs), its texts, its sync state, its
 * times and its reply fields. Each setter stores its argument as given, with no checks, and the
 * setters may be called in any order. getPosition is the only method that derives a value,
 * building a position from the start chapter and start offset.
 */
package com.qq.reader.readengine.model;

/**
 * A note or paragraph comment on a book passage. Its fields come with the note screens and tasks
 * that read them.
 */
public class ReaderNote {
    private long bookId;
    /**
     * Starts null, as do lineContent and noteContent; the other String fields start empty, so only
     * these three getters can return null without a setter call.
     */
    private String paraCmtId;
    /**
     * The start and end pairs of uuid and cid are stored independently; nothing here checks the
     * end pair against the start pair.
     */
    private long startUuid;
    private int startCid;
    private long endUuid;
    private int endCid;
    /**
     * An int, unlike startOffset and endOffset, which are longs; it plays no part in getPosition.
     */
    private int paragraphOffset;
    /**
     * Read by getPosition together with startChapter; endOffset is only stored and returned.
     */
    private long startOffset;
    private long endOffset;
    private String lineContent;
    private String noteContent;
    private boolean isPrivate;
    private boolean isSpot;
    /**
     * Any int is accepted; the class gives no meaning to its values.
     */
    private int noteType;
    private long id;
    /**
     * syncState and syncFailed are separate fields: setting one leaves the other as it was.
     */
    private int syncState;
    private boolean syncFailed;
    /**
     * startChapter is an int yet goes with the long startOffset into setChapterOffset in
     * getPosition; endChapter is never read by any method here.
     */
    private int startChapter;
    private int endChapter;
    /**
     * startPos and endPos start empty, so their getters return an empty string rather than null
     * until a caller sets null.
     */
    private String startPos = "";
    private String endPos = "";
    /**
     * The chapter keys are longs kept beside the chapter numbers; neither is computed from the
     * other here.
     */
    private long startChapterKey;
    private long endChapterKey;
    private int formatVersion;
    private String selectedText = "";
    private String bookPath = "";
    private String bookName = "";
    /**
     * Neither createTime nor modifyTime is stamped by this class; both stay 0 until set, and
     * nothing keeps modifyTime at or after createTime.
     */
    private long createTime;
    /**
     * Stored as the int given; no format is checked.
     */
    private int color;
    private long modifyTime;
    private String chapterName = "";
    private String extra = "";
    private boolean local;
    /**
     * topNoteId, reply and replyContent are set independently: setting reply to true needs no
     * topNoteId or replyContent.
     */
    private String topNoteId = "";
    private boolean reply;
    private String replyContent = "";

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getParaCmtId() {
        return paraCmtId;
    }

    public void setParaCmtId(String paraCmtId) {
        this.paraCmtId = paraCmtId;
    }

    public long getStartUuid() {
        return startUuid;
    }

    public void setStartUuid(long startUuid) {
        this.startUuid = startUuid;
    }

    public int getStartCid() {
        return startCid;
    }

    public void setStartCid(int startCid) {
        this.startCid = startCid;
    }

    public long getEndUuid() {
        return endUuid;
    }

    public void setEndUuid(long endUuid) {
        this.endUuid = endUuid;
    }

    public int getEndCid() {
        return endCid;
    }

    public void setEndCid(int endCid) {
        this.endCid = endCid;
    }

    public int getParagraphOffset() {
        return paragraphOffset;
    }

    public void setParagraphOffset(int paragraphOffset) {
        this.paragraphOffset = paragraphOffset;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public String getLineContent() {
        return lineContent;
    }

    public void setLineContent(String lineContent) {
        this.lineContent = lineContent;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isSpot() {
        return isSpot;
    }

    public int getNoteType() {
        return noteType;
    }

    public void setNoteType(int noteType) {
        this.noteType = noteType;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * Where the note starts in the book: its chapter and offset in it.
     */
    public com.qq.reader.readengine.kernel.TextPosition getPosition() {
        // A new position is built on each call from primitive fields, so changing the returned
        // object leaves the note unchanged, and later setter calls do not alter positions already
        // returned.
        com.qq.reader.readengine.kernel.TextPosition position = new com.qq.reader.readengine.kernel.TextPosition();
        // Only the start is used: with startChapter 3 and startOffset 120 the position is set with
        // chapter 3 and offset 120, whatever the end fields hold.
        position.setChapterOffset(startChapter, startOffset);
        return position;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public boolean isSyncFailed() {
        return syncFailed;
    }

    public void setSyncFailed(boolean syncFailed) {
        this.syncFailed = syncFailed;
    }

    public int getStartChapter() {
        return startChapter;
    }

    public void setStartChapter(int startChapter) {
        this.startChapter = startChapter;
    }

    public int getEndChapter() {
        return endChapter;
    }

    public void setEndChapter(int endChapter) {
        this.endChapter = endChapter;
    }

    public String getStartPos() {
        return startPos;
    }

    public void setStartPos(String startPos) {
        this.startPos = startPos;
    }

    public String getEndPos() {
        return endPos;
    }

    public void setEndPos(String endPos) {
        this.endPos = endPos;
    }

    public long getStartChapterKey() {
        return startChapterKey;
    }

    public void setStartChapterKey(long startChapterKey) {
        this.startChapterKey = startChapterKey;
    }

    public long getEndChapterKey() {
        return endChapterKey;
    }

    public void setEndChapterKey(long endChapterKey) {
        this.endChapterKey = endChapterKey;
    }

    public int getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(int formatVersion) {
        this.formatVersion = formatVersion;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public String getTopNoteId() {
        return topNoteId;
    }

    public void setTopNoteId(String topNoteId) {
        this.topNoteId = topNoteId;
    }

    public boolean isReply() {
        return reply;
    }

    public void setReply(boolean reply) {
        this.reply = reply;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }
}
