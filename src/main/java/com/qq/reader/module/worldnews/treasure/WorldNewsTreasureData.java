package com.qq.reader.module.worldnews.treasure;

/**
 * A treasure got from a world-news comment: who left it (name, avatar), how many vouchers of which
 * type (0 book tickets, 1 deduction vouchers), how often it was boosted, and the book it is limited
 * to.
 */
public class WorldNewsTreasureData {
    private String ownerName;
    private String ownerAvatar;
    private String authorIcon;
    private int count;
    private int boostCount;
    private int type;
    private long bookId;
    private String bookName;

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public void setAuthorIcon(String authorIcon) {
        this.authorIcon = authorIcon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getBoostCount() {
        return boostCount;
    }

    public void setBoostCount(int boostCount) {
        this.boostCount = boostCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }
}
