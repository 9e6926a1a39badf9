/*
 * Holds one book's file location, byte length, charset and catalog data, filled by the full
 * constructor or field by field through setters. The constructor reads the length from the file at
 * the path when one is given, and keeps the charset only when it is non-empty, so an empty one
 * stays null. getEncoding turns the stored charset name into a number and getBookShortName trims
 * the name's last extension. getFileCount reports one file unless a MulitFile is set.
 */
package com.qq.reader.readengine.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.qq.reader.module.bookchapter.online.BookChapterInfo;

/**
 * The book model a parser reads: where the file is, its length and charset, and what is known of
 * the book (name, author, net id, read type).
 */
public class BookInfo implements IBook {
    /**
     * Net id of the book; IBook treats 0 as a local book.
     */
    private long bookNetId;
    private String bookName = "";
    private String author = "";
    private String bookPath;
    private long length;
    /**
     * Null when no charset was given; getEncoding then yields 4.
     */
    private String encodingStr;
    private int readType;
    private int format;
    private boolean finish;
    private String cover;
    private String authorSign;
    private String signTime;
    private String authorId;
    private int bookForm;
    private int bookSex;
    private MulitFile mMulitFile;
    private BookChapterInfo bookTailInfo;
    private Bitmap headPageBitmap;
    private Drawable authorIconDrawable;

    /**
     * Leaves name and author as "", path and charset null, and length 0 until setters fill them.
     */
    public BookInfo() {
    }

    public BookInfo(String bookName, String bookPath, String author, int format, String encodingStr, long bookNetId) {
        this.bookName = bookName;
        this.bookPath = bookPath;
        this.author = author;
        this.format = format;
        // A null or empty charset leaves the field null rather than storing "".
        if (encodingStr != null && encodingStr.length() > 0) {
            this.encodingStr = encodingStr;
        }
        this.bookNetId = bookNetId;
        // File.length() gives 0 for a missing file, so a wrong path shows up as a zero-length book
        // rather than an error.
        if (bookPath != null) {
            this.length = new java.io.File(bookPath).length();
        }
    }

    @Override
    public long getBookNetId() {
        return bookNetId;
    }

    public void setBookNetId(long bookNetId) {
        this.bookNetId = bookNetId;
    }

    /**
     * The net id as text, so a local book with id 0 gives "0".
     */
    public String getBid() {
        return String.valueOf(bookNetId);
    }

    @Override
    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public String getBookPath() {
        return bookPath;
    }

    /**
     * The stored length is not refreshed here; setLength must be called separately if the file
     * changes.
     */
    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getEncodingStr() {
        return encodingStr;
    }

    /**
     * The encoding as the search's code: 8 UTF-16BE, 1 UTF-16LE, 2 GBK, 4 UTF-8.
     */
    public int getEncoding() {
        // equalsIgnoreCase lets "utf-16be" or any other casing match, and a null field matches
        // none of these names.
        if ("UTF-16BE".equalsIgnoreCase(encodingStr)) {
            return 8;
        }
        if ("UTF-16LE".equalsIgnoreCase(encodingStr)) {
            return 1;
        }
        // All three GB charset names share code 2.
        if ("GBK".equalsIgnoreCase(encodingStr) || "GB2312".equalsIgnoreCase(encodingStr) || "GB18030".equalsIgnoreCase(encodingStr)) {
            return 2;
        }
        // Reached for UTF-8 and also for a null or unlisted charset name, so any unknown charset
        // is searched as UTF-8.
        return 4;
    }

    public void setEncodingStr(String encodingStr) {
        this.encodingStr = encodingStr;
    }

    @Override
    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public int getFormat() {
        return format;
    }

    @Override
    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public String getAuthorSign() {
        return authorSign;
    }

    public void setAuthorSign(String authorSign) {
        this.authorSign = authorSign;
    }

    @Override
    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    @Override
    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    @Override
    public int getBookForm() {
        return bookForm;
    }

    @Override
    public int getBookSex() {
        return bookSex;
    }

    /**
     * The name without a trailing extension or bracketed suffix, as shown on the header page.
     */
    @Override
    public String getBookShortName() {
        // A null name is treated as "", so the result is never null.
        String name = bookName == null ? "" : bookName;
        int dot = name.lastIndexOf('.');
        // Only the last dot counts, and dot > 0 keeps a name whose only dot is its first
        // character: "a.b.txt" becomes "a.b", while ".txt" stays whole.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name;
    }

    @Override
    public MulitFile getMulitFile() {
        return mMulitFile;
    }

    public void setmMulitFile(MulitFile mulitFile) {
        this.mMulitFile = mulitFile;
    }

    @Override
    public int getFileCount() {
        // With no MulitFile the book counts as one file; otherwise the count comes from its list.
        return mMulitFile == null ? 1 : mMulitFile.getListCount();
    }

    @Override
    public BookChapterInfo getBookTailInfo() {
        return bookTailInfo;
    }

    public void setBookTailInfo(BookChapterInfo bookTailInfo) {
        this.bookTailInfo = bookTailInfo;
    }

    @Override
    public Bitmap getHeadPageBitmap() {
        return headPageBitmap;
    }

    public void setHeadPageBitmap(Bitmap headPageBitmap) {
        this.headPageBitmap = headPageBitmap;
    }

    @Override
    public Drawable getAuthorIconDrawable() {
        return authorIconDrawable;
    }

    public void setAuthorIconDrawable(Drawable authorIconDrawable) {
        this.authorIconDrawable = authorIconDrawable;
    }
}
