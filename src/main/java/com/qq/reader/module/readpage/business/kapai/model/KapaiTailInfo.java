package com.qq.reader.module.readpage.business.kapai.model;

/**
 * The collectible-card block a chapter's page layout carries at the book's tail: the card's
 * picture, whether the reader holds it, how many of the book's cards the reader has of how many,
 * and whether the book stands on the shelf.
 */
public class KapaiTailInfo {
    private String imageUrl;
    private boolean obtained;
    private int obtainedCount;
    private int totalCount;
    private boolean addedToShelf;

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isObtained() {
        return obtained;
    }

    public int getObtainedCount() {
        return obtainedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isAddedToShelf() {
        return addedToShelf;
    }
}
