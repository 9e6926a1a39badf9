package com.qq.reader.readengine.model;

/**
 * The hot paragraph comment of a chapter: who wrote it, its text, and the chapter and paragraph
 * offset it belongs to.
 */
public class CommentInfo {
    private int endCid;
    private String nick;
    private int paragraphOffset;
    private String replyContent;

    public int getEndCid() {
        return endCid;
    }

    public void setEndCid(int endCid) {
        this.endCid = endCid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getParagraphOffset() {
        return paragraphOffset;
    }

    public void setParagraphOffset(int paragraphOffset) {
        this.paragraphOffset = paragraphOffset;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    /**
     * Drops the comment, keeping its chapter.
     */
    public void clearHotNote() {
        this.nick = null;
        this.replyContent = null;
        this.paragraphOffset = -1;
    }
}
