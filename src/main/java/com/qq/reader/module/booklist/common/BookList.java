/*
 * Models one book list, filled by Gson from server JSON and carried between Android components as
 * a Parcelable. Annotated fields take the named JSON keys; the rest match by their own field
 * names. Only books, title, desc, maxBookNum, bookListId, bookListState, maxEditLimit,
 * lastEditTime, bsType, createTime and editedNum pass through a parcel, so every other field comes
 * back at its default after unparcelling. A second set of accessors, such as setName and
 * setCreatorName, writes the same fields as the main setters.
 */
package com.qq.reader.module.booklist.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BookList
        implements Parcelable
{
    /**
     * createFromParcel hands the parcel to the protected constructor, which must read fields in
     * the order and types writeToParcel writes them.
     */
    public static final Parcelable.Creator<BookList> CREATOR = new Parcelable.Creator<BookList>()
    {
        @Override
        public BookList createFromParcel(Parcel parcel)
        {
            return new BookList(parcel);
        }

        @Override
        public BookList[] newArray(int size)
        {
            return new BookList[size];
        }
    };
    @SerializedName("bsStatus")
    private int bsStatus;
    @SerializedName("bsType")
    private int bsType;
    @SerializedName("bookListCount")
    private int bookListCount;
    @SerializedName("bookListState")
    private int bookListState;
    /**
     * The books in the list, each carried through the parcel by BookListBook's own CREATOR.
     */
    @SerializedName("bookList")
    private ArrayList<BookListBook> books;
    private int collectCount;
    private int commentCount;
    @SerializedName("createTime")
    private String createTime;
    @SerializedName("des")
    private String desc;
    private int editLimit;
    @SerializedName("editedNum")
    private int editedNum;
    private int favCount;
    @SerializedName("lastEditTime")
    private long lastEditTime;
    private int likeCount;
    @SerializedName("maxBookNum")
    private int maxBookNum;
    @SerializedName("maxEditLimit")
    private int maxEditLimit;
    private int readCount;
    private int rank;
    private String sourceName;
    private int sheetFlag;
    private String shareUrl;
    private int shareCount;
    private String summary;
    private List<String> tags;
    @SerializedName("title")
    private String title;
    private long updateTime;
    private String pageTitle;
    private long viewTime;
    /**
     * Filled from a key that starts with a capital B, unlike the other keys.
     */
    @SerializedName("BookListId")
    private long bookListId;
    /** the square's and the user's lists: the maker, the honours it won, how many keep it */
    private String authorName;
    private String authorIcon;
    private int haveHonor;
    private List<String> honors;
    /**
     * Kept as text, not as a number.
     */
    private String storeNum;
    private String recommendDesc;
    /** where a list not yet shown as a book list opens */
    private String url;
    /**
     * Transient, so Gson skips it, and it is not in the parcel; only setTotalCount gives it a
     * value.
     */
    private transient int totalCount;

    public BookList() {}

    /**
     * Reads the eleven parceled fields in the exact order of writeToParcel; adding or moving a
     * field on one side only shifts every later read.
     */
    protected BookList(Parcel parcel)
    {
        // createTypedArrayList rebuilds each book through BookListBook.CREATOR from the part of
        // the parcel that writeTypedList wrote.
        this.books = parcel.createTypedArrayList(BookListBook.CREATOR);
        this.title = parcel.readString();
        this.desc = parcel.readString();
        this.maxBookNum = parcel.readInt();
        this.bookListId = parcel.readLong();
        this.bookListState = parcel.readInt();
        this.maxEditLimit = parcel.readInt();
        this.lastEditTime = parcel.readLong();
        this.bsType = parcel.readInt();
        this.createTime = parcel.readString();
        this.editedNum = parcel.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public int getBookListCount()
    {
        return this.bookListCount;
    }

    public long getBookListId()
    {
        return this.bookListId;
    }

    public int getBookListState()
    {
        return this.bookListState;
    }

    public ArrayList<BookListBook> getBooks()
    {
        return this.books;
    }

    public int getBsStatus()
    {
        return this.bsStatus;
    }

    public int getCollectCount()
    {
        return this.collectCount;
    }

    public int getCommentCount()
    {
        return this.commentCount;
    }

    public String getCreateTime()
    {
        return this.createTime;
    }

    public String getDesc()
    {
        return this.desc;
    }

    public int getEditLimit()
    {
        return this.editLimit;
    }

    public int getEditedNum()
    {
        return this.editedNum;
    }

    public int getFavCount()
    {
        return this.favCount;
    }

    public long getLastEditTime()
    {
        return this.lastEditTime;
    }

    public int getLikeCount()
    {
        return this.likeCount;
    }

    public int getMaxBookNum()
    {
        return this.maxBookNum;
    }

    public int getMaxEditLimit()
    {
        return this.maxEditLimit;
    }

    public String getPageTitle()
    {
        return this.pageTitle;
    }

    public int getRank()
    {
        return this.rank;
    }

    public int getReadCount()
    {
        return this.readCount;
    }

    public String getShareUrl()
    {
        return this.shareUrl;
    }

    public int getShareCount()
    {
        return this.shareCount;
    }

    public int getSheetFlag()
    {
        return this.sheetFlag;
    }

    public String getSourceName()
    {
        return this.sourceName;
    }

    public String getSummary()
    {
        return this.summary;
    }

    public List<String> getTags()
    {
        return this.tags;
    }

    public String getTitle()
    {
        return this.title;
    }

    public long getUpdateTime()
    {
        return this.updateTime;
    }

    public long getViewTime()
    {
        return this.viewTime;
    }

    public void setBookListCount(int bookListCount)
    {
        this.bookListCount = bookListCount;
    }

    public void setBookListId(long bookListId)
    {
        this.bookListId = bookListId;
    }

    public void setBookListState(int bookListState)
    {
        this.bookListState = bookListState;
    }

    public void setBooks(ArrayList<BookListBook> books)
    {
        this.books = books;
    }

    public void setBsStatus(int bsStatus)
    {
        this.bsStatus = bsStatus;
    }

    public void setBsType(int bsType)
    {
        this.bsType = bsType;
    }

    public void setCollectCount(int collectCount)
    {
        this.collectCount = collectCount;
    }

    public void setCommentCount(int commentCount)
    {
        this.commentCount = commentCount;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public void setEditLimit(int editLimit)
    {
        this.editLimit = editLimit;
    }

    public void setEditedNum(int editedNum)
    {
        this.editedNum = editedNum;
    }

    public void setFavCount(int favCount)
    {
        this.favCount = favCount;
    }

    public void setLastEditTime(long lastEditTime)
    {
        this.lastEditTime = lastEditTime;
    }

    public void setLikeCount(int likeCount)
    {
        this.likeCount = likeCount;
    }

    public void setMaxBookNum(int maxBookNum)
    {
        this.maxBookNum = maxBookNum;
    }

    public void setMaxEditLimit(int maxEditLimit)
    {
        this.maxEditLimit = maxEditLimit;
    }

    public void setPageTitle(String pageTitle)
    {
        this.pageTitle = pageTitle;
    }

    public void setRank(int rank)
    {
        this.rank = rank;
    }

    public void setReadCount(int readCount)
    {
        this.readCount = readCount;
    }

    public void setShareCount(int shareCount)
    {
        this.shareCount = shareCount;
    }

    public void setShareUrl(String shareUrl)
    {
        this.shareUrl = shareUrl;
    }

    public void setSheetFlag(int sheetFlag)
    {
        this.sheetFlag = sheetFlag;
    }

    public void setSourceName(String sourceName)
    {
        this.sourceName = sourceName;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public void setTags(List<String> tags)
    {
        this.tags = tags;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

    public void setViewTime(long viewTime)
    {
        this.viewTime = viewTime;
    }

    /** the user centre's names for the list's id, title, book count, intro and creator */
    public long getId() {
        return bookListId;
    }

    /**
     * setId and setBookListId write the same field, so the later call wins.
     */
    public void setId(long id) {
        bookListId = id;
    }

    /**
     * Writes title, so getTitle returns the name set here.
     */
    public void setName(String name) {
        title = name;
    }

    /**
     * Writes bookListCount, so getBookListCount returns this value.
     */
    public void setBookNum(int bookNum) {
        bookListCount = bookNum;
    }

    /**
     * Writes desc, so getDesc returns the intro set here.
     */
    public void setIntro(String intro) {
        desc = intro;
    }

    /**
     * Writes authorName, the same field as setAuthorName and getAuthorName.
     */
    public void setCreatorName(String name) {
        authorName = name;
    }

    /**
     * Writes authorIcon, the same field as setAuthorIcon.
     */
    public void setCreatorIcon(String icon) {
        authorIcon = icon;
    }

    /** how many lists the list's creator has */
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getAuthorName()
    {
        return this.authorName;
    }

    public void setAuthorName(String authorName)
    {
        this.authorName = authorName;
    }

    public String getAuthorIcon()
    {
        return this.authorIcon;
    }

    public void setAuthorIcon(String authorIcon)
    {
        this.authorIcon = authorIcon;
    }

    public int getHaveHonor()
    {
        return this.haveHonor;
    }

    public void setHaveHonor(int haveHonor)
    {
        this.haveHonor = haveHonor;
    }

    public List<String> getHonors()
    {
        return this.honors;
    }

    public void setHonors(List<String> honors)
    {
        this.honors = honors;
    }

    public String getStoreNum()
    {
        return this.storeNum;
    }

    public void setStoreNum(String storeNum)
    {
        this.storeNum = storeNum;
    }

    public String getRecommendDesc()
    {
        return this.recommendDesc;
    }

    public void setRecommendDesc(String recommendDesc)
    {
        this.recommendDesc = recommendDesc;
    }

    public String getUrl()
    {
        return this.url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // The book list goes first because the constructor reads it first; each later write must
        // keep its place and type to match the reads.
        parcel.writeTypedList(this.books);
        parcel.writeString(this.title);
        parcel.writeString(this.desc);
        parcel.writeInt(this.maxBookNum);
        parcel.writeLong(this.bookListId);
        parcel.writeInt(this.bookListState);
        parcel.writeInt(this.maxEditLimit);
        parcel.writeLong(this.lastEditTime);
        parcel.writeInt(this.bsType);
        parcel.writeString(this.createTime);
        parcel.writeInt(this.editedNum);
    }
}
