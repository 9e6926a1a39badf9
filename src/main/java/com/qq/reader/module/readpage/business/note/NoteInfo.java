/*
 * Holds one note: the book and chapter it belongs to, where it sits in the text, the quoted
 * passage, the user's comment, a style and a creation time. It also keeps the paragraph-comment
 * fields. It is a plain bean with a getter and setter for each field and no logic, so every value
 * is stored exactly as passed.
 */
package com.qq.reader.module.readpage.business.note;

/**
 * 笔记实体
 */
public class NoteInfo {
    private String bookName;
    /**
     * Position is a long while the two offsets are ints. Nothing here checks that startOffset is
     * not past endOffset, or ties either offset to position, so callers must keep them consistent.
     */
    private long position;
    private int startOffset;
    private int endOffset;
    private long createTime;
    private String comment;
    private String quote;
    /**
     * Style is a plain int, and this class does no range check on it.
     */
    private int style;
    private String chapterName;
    /** The paragraph comment's server side: its id, its book, likes, replies and what it replies to. */
    private long bookId;
    /**
     * These string fields start as empty strings rather than null, so their getters return
     * non-null text until a setter passes null. By contrast, bookName, comment, quote and
     * chapterName start null.
     */
    private String paraCmtId = "";
    private int agree;
    private int replyCount;
    private String originalContent = "";
    /**
     * This is an int, not a boolean, and any number set here is returned as it was stored.
     */
    private int delOriginal;
    private String replyedNick = "";
    private String replyReplayedNick = "";

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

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

    public int getAgree() {
        return agree;
    }

    public void setAgree(int agree) {
        this.agree = agree;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getOriginalContent() {
        return originalContent;
    }

    public void setOriginalContent(String originalContent) {
        this.originalContent = originalContent;
    }

    public int getDelOriginal() {
        return delOriginal;
    }

    public void setDelOriginal(int delOriginal) {
        this.delOriginal = delOriginal;
    }

    public String getReplyedNick() {
        return replyedNick;
    }

    public void setReplyedNick(String replyedNick) {
        this.replyedNick = replyedNick;
    }

    public String getReplyReplayedNick() {
        return replyReplayedNick;
    }

    public void setReplyReplayedNick(String replyReplayedNick) {
        this.replyReplayedNick = replyReplayedNick;
    }
}
