package com.qq.reader.readengine.model;

/**
 * A note or paragraph comment on a book passage. Its fields come with the note screens and tasks
 * that read them.
 */
public class ReaderNote {
    private long bookId;
    private String paraCmtId;
    private long startUuid;
    private int startCid;
    private long endUuid;
    private int endCid;
    private int paragraphOffset;
    private int startOffset;
    private int endOffset;
    private String lineContent;
    private String noteContent;
    private boolean isPrivate;
    private boolean isSpot;
    private int noteType;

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
}
