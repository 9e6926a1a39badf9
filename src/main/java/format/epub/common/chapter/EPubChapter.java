/*
 * Holds per-chapter metadata for an EPub book on top of the shared Chapter type, mostly through
 * plain accessors. findEPubChapter is the one piece of logic. It maps a text position back to the
 * chapter whose start offset comes at or before it, and it writes that chapter's one-based list
 * position into its ID.
 */
package format.epub.common.chapter;

import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.model.Chapter;

import java.util.List;

/**
 * 定义EPub书籍的一个chapter
 * 其实是 章节
 */
public class EPubChapter extends Chapter {

    //章节等级
    private int mChapterLevel;

    //是否是免费章节
    private int mFree;
    private TextPosition mQtextPosition;
    //章节 章节ID
    private int mChapterId;

    private long mChapterUUID;
    private int mHtmlIndex;//cahpter在对应的html中的index

    private int mChapterPackageID;//章节的包号

    private String mContentRef;

    //当前章节的当前的段落索引
    private int mCurParagraphIndex = -1;

    public int getChapterLevel() {
        return mChapterLevel;
    }

    public void setChapterLevel(int chapterLevel) {
        this.mChapterLevel = chapterLevel;
    }

    public int getFree() {
        return mFree;
    }

    public void setFree(int free) {
        this.mFree = free;
    }

    public TextPosition getQtextPosition() {
        return mQtextPosition;
    }

    public void setQtextPosition(TextPosition qtextPosition) {
        this.mQtextPosition = qtextPosition;
    }

    public int getChapterId() {
        return mChapterId;
    }

    public void setChapterId(int chapterId) {
        this.mChapterId = chapterId;
    }

    /**
     * A linear scan from index 1 stops one before the first chapter whose start offset is greater
     * than charOffset, or stops on an exact match. Example: with starts 0, 100 and 250 and offset
     * 120, index 2 (250 > 120) is where the scan stops, so index 1 is chosen and its ID becomes 2.
     * Chapters with a null position are stepped over.
     */
    public static EPubChapter findEPubChapter(List<EPubChapter> chapters, TextPosition position) {

        int findChapterIndex = -1;
        if (chapters != null && chapters.size() > 0 && position != null) {

            //根据纯文本偏移量查询当前章节
            long charOffset = position.getCharOffset();

            // Starting at 1 means the decrement on a larger start offset lands on index 0 at
            // worst, so index 0's own offset is never compared.
            findChapterIndex = 1;
            // With a single-chapter list the loop never runs, and index 1 is then treated as not
            // found.
            while (findChapterIndex < chapters.size()) {

                if (chapters.get(findChapterIndex).getQtextPosition() != null
                        && charOffset < chapters.get(findChapterIndex).getQtextPosition().getCharOffset()) {
                    findChapterIndex--;
                    break;
                }

                if (chapters.get(findChapterIndex).getQtextPosition() != null
                        && charOffset == chapters.get(findChapterIndex).getQtextPosition().getCharOffset()) {
                    break;
                }
                findChapterIndex++;
            }

            //没有找到
            if (findChapterIndex >= chapters.size()) {
                // The scan ran off the end, so no later chapter starts after the offset.
                findChapterIndex = -1;
            }

            //即到了最后的book end 页面
            if (findChapterIndex == -1 && chapters.get(chapters.size() - 1).getQtextPosition() != null
                    && charOffset >= chapters.get(chapters.size() - 1).getQtextPosition().getCharOffset()) {
                // An offset at or past the last chapter's start selects the final chapter. If that
                // chapter has no position, nothing is found and null is returned.
                findChapterIndex = chapters.size() - 1;
            }
        }

        if (chapters != null && findChapterIndex >= 0 && findChapterIndex < chapters.size()) {
            EPubChapter ePubChapter = chapters.get(findChapterIndex);
            // This changes the list element itself: its chapter ID becomes its one-based position.
            ePubChapter.setChapterId(findChapterIndex + 1);
            return ePubChapter;
        }

        return null;
    }

    public long getChapterUUID() {
        return mChapterUUID;
    }

    public void setChapterUUID(long chapterUUID) {
        mChapterUUID = chapterUUID;
    }

    public int getHtmlIndex() {
        return mHtmlIndex;
    }

    public void setHtmlIndex(int htmlIndex) {
        this.mHtmlIndex = htmlIndex;
    }

    public String getContentRef() {
        return mContentRef;
    }

    public void setContentRef(String contentRef) {
        this.mContentRef = contentRef;
    }

    public int getChapterPackageID() {
        return mChapterPackageID;
    }

    public void setChapterPackageID(int chapterPackageID) {
        this.mChapterPackageID = chapterPackageID;
    }

    public int getCurParagraphIndex() {
        return mCurParagraphIndex;
    }

    //设置当前正在观看段落的索引
    public void setCurParagraphIndex(int curParagraphIndex) {
        mCurParagraphIndex = curParagraphIndex;
    }
}
