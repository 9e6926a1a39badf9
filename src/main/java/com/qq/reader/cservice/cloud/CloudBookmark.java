/*
 * Models one book's cloud reading-progress entry: a book id, a start offset that CloudMarkSync
 * fills from cloud record times, a position and chapter index, and display metadata such as names,
 * summary, file path and format info. Identity rests on book id, position and chapter index alone,
 * and equals, hashCode and compareWith all use these three, while isStartBefore orders by start
 * offset instead. Several accessors normalize or fill values: book type 0 becomes 1, a zero
 * position becomes 1 except for type 3, the sort key is derived once from the file name, and
 * nickname and summary are filled on first read.
 */
package com.qq.reader.cservice.cloud;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.module.bookstore.qnative.format.BookFormatInfo;

import java.io.File;

public class CloudBookmark implements Comparable<Object>
{
    private String fileName;
    private long bookId = 0L;
    /**
     * 起始偏移度
     */
    long startOffset = 0L;
    protected String filePath = "";
    private long position = 0L;
    private int chapterIndex = 0;
 
    private String remark = null;
    private String imageUrl = "";
    private String summary = "";
    private int bookState = 0;
    private String sourceUrl = "";
    private int pageCount = 0;
    private int fileSize = 0;
    private String nickname;
    private String alias;
    private int listType;
    private volatile boolean synced = false;
    private int downloadState = 0;
    private int readStateCache = 0;
    private int bookType;
    private String tag = "";
    private String extraInfo = "";
    private com.qq.reader.module.bookstore.qnative.format.BookFormatInfo formatInfo;
    private DownloadBookTask downloadTask = null;
    private long updateTime = 0L;
    private String bookFile = "";
    private String cloudId;
    private int readStateValue = 0;
    private String sortKey = "";

    /**
     * Delegates to compareWith, so the argument must be a CloudBookmark or the cast throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareWith((CloudBookmark) o);
    }

   /**
    * A book type of 0 is stored as 1, so new CloudBookmark(7, 0, 0) reports type 1. The format
    * info starts empty so that parseFormatJson always has an object to fill.
    */
   public CloudBookmark(long bookId, long startOffset, int bookType) {
        this.bookId = bookId;
        this.startOffset = startOffset;
        this.formatInfo = new BookFormatInfo();
        this.bookType = ((bookType == 0) ? 1 : bookType);
    }

    public void parseFormatJson(final String jsonStr) {
        this.formatInfo.parseJson(jsonStr);
    }

    public BookFormatInfo getFormatInfo() {
        return this.formatInfo;
    }

    public String getBookName() {
        return this.fileName;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(final long updateTime) {
        this.updateTime = updateTime;
    }

    public String getBookFile() {
        return this.bookFile;
    }

    public void setBookFile(final String bookFile) {
        this.bookFile = bookFile;
    }

    public void setFilePath(final String path) {
        this.filePath = path;
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * Joins the two parts with a dot under the book directory, so ("abc", "txt") yields
     * <bookDir>/abc.txt.
     */
    public void setFilePathFrom(final String orginName, final String homePath) {
        final StringBuffer buf = new StringBuffer().append(orginName).append(".").append(homePath);
        this.filePath = DisplayUtils.getBookDir() + File.separator + buf.toString();
    }

    public long getBookId() {
        return this.bookId;
    }

    public void setBookId(final long bookId) {
        this.bookId = bookId;
    }

    public long getStartOffset() {
        return this.startOffset;
    }

    public void setStartOffset(final long startOffset) {
        this.startOffset = startOffset;
    }

    /**
     * True only when the argument is a CloudBookmark whose start offset is strictly larger; null,
     * other types and equal offsets all give false.
     */
    public boolean isStartBefore(final Object compareObject) {
        boolean isBefore = false;
        if (compareObject instanceof CloudBookmark) {
            final CloudBookmark compareBookmark = (CloudBookmark)compareObject;
            if (this.startOffset < compareBookmark.getStartOffset()) {
                isBefore = true;
            }
        }
        return isBefore;
    }

    /**
     * Mixes the same three fields that equals compares, folding each long's high and low halves
     * together, so equal bookmarks always hash alike.
     */
    @Override
    public int hashCode() {
        int result = 31 * (31 + (int)(this.bookId ^ this.bookId >>> 32)) + (int)(this.position ^ this.position >>> 32);
        result = 31 * result + this.chapterIndex;
        return result;
    }

    /**
     * Two bookmarks are equal when book id, position and chapter index match; names, start offset
     * and every other field are ignored.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean flag = true;
        if (this != obj) {
            if (!(obj instanceof CloudBookmark)) {
                flag = false;
            }
            else {
                final CloudBookmark other = (CloudBookmark)obj;
                if (this.getBookId() != other.getBookId()) {
                    flag = false;
                }
                else if (this.getPosition() != other.getPosition()) {
                    flag = false;
                }
                else if (this.getChapterIndex() != other.getChapterIndex()) {
                    flag = false;
                }
            }
        }
        return flag;
    }

    public long getPosition() {
        return this.position;
    }

    /**
     * A zero position is stored as 1 unless the book type is 3, so a type-2 bookmark given 0 keeps
     * 1 while a type-3 one keeps 0. The check reads the current book type, so set the type before
     * the position.
     */
    public void setPosition(long pos) {
        if (this.getBookType() != 3 && pos == 0L) {
            pos = 1L;
        }
        this.position = pos;
    }

    public int getChapterIndex() {
        return this.chapterIndex;
    }

    public void setChapterIndex(final int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setNickname(final String nickname) {
        this.nickname = nickname;
    }

    /**
     * The sort key is built only while it is still empty, from the name minus its last extension:
     * "novel.txt" gives "novel" and "a.b.epub" gives "a.b". Later renames leave an existing key
     * unchanged, and a null name leaves it untouched.
     */
    public void setFileName(final String fileName) {
        this.fileName = fileName;
        if ((this.sortKey == null || this.sortKey.length() == 0) && this.fileName != null) {
            int pos = this.fileName.lastIndexOf(".");
            String prefix = (pos != -1) ? this.fileName.substring(0, pos) : this.fileName;
            this.sortKey = DisplayUtils.toSortKey(new StringBuffer(prefix));
        }
    }

    public String getFileName() {
        return this.fileName;
    }

    /**
     * An empty or null nickname is replaced by a fixed default string, which is also stored, so
     * every later call returns that default.
     */
    public String getNickname() {
        if (this.nickname == null || this.nickname.length() == 0) {
            this.nickname = "\u533f\u540d";
        }
        return this.nickname;
    }

    public void setImageUrl(String imgUrl) {
        this.imageUrl = imgUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setSummary(final String summary) {
        this.summary = summary;
    }

    /**
     * When no summary is set, type 3 loads a local summary by book id, type 2 fetches an online
     * summary with a limit of 150, and other types pass the empty value through formatSummary. A
     * non-empty result is kept, so the lookup runs only until it yields text.
     */
    public String getSummary() {
        if (this.summary == null || this.summary.length() == 0) {
            if (this.getBookType() == 3) {
                this.summary = DisplayUtils.getBookSummary(this.bookId);
            }
            else if (this.getBookType() == 2) {
                this.summary = DisplayUtils.getOnlineSummary(this.bookId, false, 150);
            }
            else {
                this.summary = DisplayUtils.formatSummary(this.summary);
            }
        }
        return this.summary;
    }

    public void setAlias(final String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setListType(final int lt) {
        this.listType = lt;
    }

    public int getListType() {
        return this.listType;
    }

    public int getBookState() {
        return this.bookState;
    }

    public void setBookState(final int bookState) {
        this.bookState = bookState;
    }

    public String getSourceUrl() {
        return this.sourceUrl;
    }

    public void setSourceUrl(final String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public void setPageCount(final int pageCount) {
        this.pageCount = pageCount;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(final int fileSize) {
        this.fileSize = fileSize;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public void setExtraInfo(final String ei) {
        this.extraInfo = ei;
    }

    /**
     * For types 2 and 3 a stored value of 2 is reported as 1 and a stored 1 as 0; every other
     * value, and every value for other types, is returned as stored. For example, type 2 with
     * value 2 gives 1.
     */
    public int getReadState() {
        int ret = 1;
        if (this.bookType == 2 || this.bookType == 3) {
            if (this.readStateValue == 2) {
                return ret;
            }
            else if (this.readStateValue == 1) {
                return 0;
            }
        }
        ret = this.readStateValue;
        return ret;
    }

    public void setReadStateValue(final int readStateValue) {
        this.readStateValue = readStateValue;
    }

    public String getSortKey() {
        return this.sortKey;
    }

    /**
     * Bookmarks of different books always compare as 0. Within one book the result is the position
     * difference cast to int, so positions 5 and 3 give 2; equal positions fall back to the sign
     * of the chapter index difference (-1, 0 or 1).
     */
    public int compareWith(final CloudBookmark jp) {
        int flag = 0;
        if (this.bookId == jp.getBookId()) {
            flag = (int)(this.position - jp.getPosition());
            if (flag == 0) {
                final long diff = this.chapterIndex - jp.getChapterIndex();
                flag = ((diff > 0L) ? 1 : ((diff == 0L) ? 0 : -1));
            }
        }
        return flag;
    }

    public int getBookType() {
        return this.bookType;
    }

    /**
     * Applies the same 0-to-1 rule as the constructor, but does not revisit a position that was
     * already stored.
     */
    public void setBookType(final int bookType) {
        this.bookType = ((bookType == 0) ? 1 : bookType);
    }

    public String getCloudId() {
        return this.cloudId;
    }

    public void setCloudId(final String cloudId) {
        this.cloudId = cloudId;
    }
}
