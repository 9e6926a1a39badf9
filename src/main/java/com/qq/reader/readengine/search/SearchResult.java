package com.qq.reader.readengine.search;

/**
 * Holds one search hit: start and end positions for highlighting, the surrounding paragraph range,
 * a display snippet, the match offset within it and a percent through the book. Positions are byte
 * offsets for text books and encoded positions for EPUB.
 */
public class SearchResult {

    /**
     * Stays 0 until set; SearchManager sets 1 for text hits and 2 for EPUB hits.
     */
    private int matchType = 0;

    // 命中结果高亮位置
    private long startPos;

    private long endPos;

    private double percent; // 命中位置百分比

    private long paraStart; // 搜索结果所在的段落开始位置

    private long paraEnd; // 搜索结果所在的段落结束位置

    private String snippet; // 搜索结果及前后的片段，用以显示搜索结果所在段落

    private int lineIndex;

    /**
     * Set only for online text books; otherwise it stays 0.
     */
    private int chapterIndex;

    /**
     * @param pstartPos 搜索结果的开始位置
     * @param pendPos 搜索结果的结束位置
     */
    public SearchResult(long pstartPos, long pendPos) {
        startPos = pstartPos;
        endPos = pendPos;
    }

    /**
     * @param type 设置结果的类型
     */
    public void setMatchType(int type) {
        matchType = type;
    }

    public int getMatchType() {
        return this.matchType;
    }

    public long getStartPos() {
        return startPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public double getPercent() {
        return percent;
    }

    /**
     * Clamps to the range 0–1, so 1.2 becomes 1.0 and -0.1 becomes 0.
     */
    public void setPercent(double percent) {
        this.percent = percent;
        if (this.percent > 1.0) {
            this.percent = 1.0;
        }
        if (this.percent < 0) {
            this.percent = 0;
        }
    }


    public long getParaStart() {
        return paraStart;
    }

    public void setParaStart(long paraStart) {
        this.paraStart = paraStart;
    }

    public void setParaEnd(long paraEnd) {
        this.paraEnd = paraEnd;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public void setChapterIndex(int index) {
        this.chapterIndex = index;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

}
