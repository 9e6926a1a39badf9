/*
 * Models one book inside a book list, filled by Gson from the JSON keys on its fields and carried
 * between components as a Parcelable. Only bookId, coverUrl, bookName, bookAuthor,
 * recommendReason, bookType, bookIntro and qurl pass through a parcel; score, createTime,
 * hotValue, totalWords, the category names, form and finished come back at their defaults. A
 * second set of accessors, such as getId, getTitle, getCover and getIntro, reads and writes the
 * same fields as the main accessors. The static buildDetailUrl turns a type and id into a detail
 * page link.
 */
package com.qq.reader.module.booklist.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BookListBook
        implements Parcelable
{
    /**
     * Each book is rebuilt through the parcel constructor, also when BookList reads its book list.
     */
    public static final Parcelable.Creator<BookListBook> CREATOR = new Parcelable.Creator<BookListBook>()
    {
        @Override
        public BookListBook createFromParcel(Parcel parcel)
        {
            return new BookListBook(parcel);
        }

        @Override
        public BookListBook[] newArray(int size)
        {
            return new BookListBook[size];
        }
    };
    /**
     * A missing score leaves 0.0, and the score is lost across a parcel.
     */
    @SerializedName("bookScore")
    private float bookScore;
    @SerializedName("bookAuthor")
    private String bookAuthor;
    @SerializedName("bookId")
    private long bookId;
    @SerializedName("bookIntro")
    private String bookIntro;
    @SerializedName("bookName")
    private String bookName;
    @SerializedName("bookType")
    private int bookType;
    @SerializedName("coverUrl")
    private String coverUrl;
    @SerializedName("recommendReason")
    private String recommendReason;
    @SerializedName("createTime")
    private String createTime;
    @SerializedName("qurl")
    private String qurl;
    @SerializedName("hotValue")
    private String hotValue;
    @SerializedName("totalWords")
    private String totalWords;
    @SerializedName("categoryName")
    private String categoryName;
    @SerializedName("categoryNameV3")
    private String categoryNameV3;
    /**
     * form and finished are filled only by Gson or their setters and are not parceled.
     */
    @SerializedName("form")
    private int form;
    @SerializedName("finished")
    private int finished;

    public BookListBook() {}

    /**
     * Must read in the same order and types as writeToParcel writes.
     */
    protected BookListBook(Parcel parcel)
    {
        this.bookId = parcel.readLong();
        this.coverUrl = parcel.readString();
        this.bookName = parcel.readString();
        this.bookAuthor = parcel.readString();
        this.recommendReason = parcel.readString();
        this.bookType = parcel.readInt();
        this.bookIntro = parcel.readString();
        this.qurl = parcel.readString();
    }

    /**
     * Type 2 gives the audio detail link with the id as mediaId, and type 3 leaves the switch and
     * reaches the comic detail link with the id as cid. Any other type, 0 included, gives the book
     * detail link with the id as bid; for example buildDetailUrl(1, 42) ends in bid=42.
     */
    public static String buildDetailUrl(int bookType, long id)
    {
        switch (bookType)
        {
            default:
                return "uniteqqgreader://nativepage/book/detail?bid=" + id;
            case 2:
                return "uniteqqgreader://nativepage/book/audiodetail?mediaId=" + id;
            case 3:
        }
        return "uniteqqgreader://nativepage/comic/detail?cid=" + id;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getBookAuthor()
    {
        return this.bookAuthor;
    }

    public long getBookId()
    {
        return this.bookId;
    }

    public String getBookIntro()
    {
        return this.bookIntro;
    }

    public String getBookName()
    {
        return this.bookName;
    }

    public int getBookType()
    {
        return this.bookType;
    }

    public String getCategoryName()
    {
        return this.categoryName;
    }

    public String getCategoryNameV3()
    {
        return this.categoryNameV3;
    }

    public String getCoverUrl()
    {
        return this.coverUrl;
    }

    public String getCreateTime()
    {
        return this.createTime;
    }

    public int getForm()
    {
        return this.form;
    }

    public String getHotValue()
    {
        return this.hotValue;
    }

    public String getQurl()
    {
        return this.qurl;
    }

    public String getRecommendReason()
    {
        return this.recommendReason;
    }

    public String getTotalWords()
    {
        return this.totalWords;
    }

    public void setBookAuthor(String bookAuthor)
    {
        this.bookAuthor = bookAuthor;
    }

    public void setBookId(long bookId)
    {
        this.bookId = bookId;
    }

    public void setBookIntro(String bookIntro)
    {
        this.bookIntro = bookIntro;
    }

    public void setBookName(String bookName)
    {
        this.bookName = bookName;
    }

    public void setBookType(int bookType)
    {
        this.bookType = bookType;
    }

    public void setCategoryName(String categoryName)
    {
        this.categoryName = categoryName;
    }

    public void setCategoryNameV3(String categoryNameV3)
    {
        this.categoryNameV3 = categoryNameV3;
    }

    public void setCoverUrl(String coverUrl)
    {
        this.coverUrl = coverUrl;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public void setForm(int form)
    {
        this.form = form;
    }

    public void setHotValue(String hotValue)
    {
        this.hotValue = hotValue;
    }

    public void setQurl(String qurl)
    {
        this.qurl = qurl;
    }

    public void setRecommendReason(String recommendReason)
    {
        this.recommendReason = recommendReason;
    }

    public void setTotalWords(String totalWords)
    {
        this.totalWords = totalWords;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Eight fields in a fixed order; a change here needs the same change in the parcel
        // constructor.
        parcel.writeLong(this.bookId);
        parcel.writeString(this.coverUrl);
        parcel.writeString(this.bookName);
        parcel.writeString(this.bookAuthor);
        parcel.writeString(this.recommendReason);
        parcel.writeInt(this.bookType);
        parcel.writeString(this.bookIntro);
        parcel.writeString(this.qurl);
    }

    public int getFinished() {
        return this.finished;
    }

    public void setFinished(int n) {
        this.finished = n;
    }

    public float getBookScore() {
        return this.bookScore;
    }

    public void setBookScore(float f) {
        this.bookScore = f;
    }

    // The detail and feed cards name these fields as the server's book list JSON does: id, title,
    // author, cover, bookScore, intro (the list owner's reason for the book) and timeIntro.
    public long getId() {
        return bookId;
    }

    /**
     * setId, setBid and setBookId all write bookId, so the last call wins.
     */
    public void setId(long id) {
        bookId = id;
    }

    public void setBid(long bid) {
        bookId = bid;
    }

    /**
     * Reads bookName, the same field as getBookName.
     */
    public String getTitle() {
        return bookName;
    }

    public void setTitle(String title) {
        bookName = title;
    }

    public String getAuthor() {
        return bookAuthor;
    }

    public void setAuthor(String author) {
        bookAuthor = author;
    }

    public String getCover() {
        return coverUrl;
    }

    public void setCover(String cover) {
        coverUrl = cover;
    }

    /**
     * Reads bookScore, the same field as getBookScore.
     */
    public float getScore() {
        return bookScore;
    }

    public void setScore(float score) {
        bookScore = score;
    }

    /**
     * Reads recommendReason, not bookIntro, so setIntro leaves getBookIntro unchanged.
     */
    public String getIntro() {
        return recommendReason;
    }

    public void setIntro(String intro) {
        recommendReason = intro;
    }

    /**
     * Reads createTime, so setTimeIntro and setCreateTime overwrite each other.
     */
    public String getTimeIntro() {
        return createTime;
    }

    public void setTimeIntro(String timeIntro) {
        createTime = timeIntro;
    }

    /**
     * Writes bookType, the value getBookType returns.
     */
    public void setType(int type) {
        bookType = type;
    }
}
