/*
 * Purchase information for one comic, parsed from JSON, covering prices, a discount window, buy
 * and pay modes and the full chapter list. Discount state is worked out against the device clock
 * on each call, so the same object can change answers over time. getChapterGroups cuts the chapter
 * list into packages of packageSize chapters. The selected flag is not read from JSON and is
 * changed only through setSelected.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;
import com.qq.reader.common.charge.voucher.entity.PurchaseTicket;

import java.util.ArrayList;
import java.util.List;

public class ComicBuyInfo {
    @SerializedName("id")
    private String bookId;
    @SerializedName("title")
    private String title;
    /**
     * The chapter count per package arrives as a string and is parsed on each use. A null or
     * non-numeric value makes getPackageCount and getChapterGroups throw NumberFormatException.
     */
    @SerializedName("packageSize")
    private String packageSize;
    @SerializedName("discount")
    private int discount;
    @SerializedName("disDesc")
    private String disDesc;
    @SerializedName("disStart")
    private long disStart;
    @SerializedName("disEnd")
    private long disEnd;
    @SerializedName("totalPrice")
    private int totalPrice;
    @SerializedName("retCode")
    private String retCode;
    @SerializedName("version")
    private long version;
    @SerializedName("fullChapterList")
    private List<ComicSectionInfo> chapters;
    @SerializedName("buyType")
    private int buyType;
    @SerializedName("payType")
    private int payType;
    @SerializedName("monthly")
    private int monthly;
    @SerializedName("vipTips")
    private String vipTips;
    /**
     * Has no SerializedName, so it is never filled from the JSON payload. It starts false and only
     * setSelected changes it.
     */
    private boolean selected;
    @SerializedName("purchaseTicketIntro")
    private String purchaseTicketIntro;
    @SerializedName("purchaseTickets")
    private List<PurchaseTicket> purchaseTickets;

    public int getMonthly() {
        return monthly;
    }

    public String getVipTips() {
        return this.vipTips;
    }

    /**
     * True only when discount is below 100 and the current time falls strictly inside the window. With
     * disStart 1000 and disEnd 2000, time 1500 counts and 2000 does not.
     */
    public boolean isDiscounted() {
        long currentTimeMillis = System.currentTimeMillis();
        return this.discount < 100 && currentTimeMillis > this.disStart && currentTimeMillis < this.disEnd;
    }

    public boolean isMonthlyPay() {
        return this.payType == 2;
    }

    public boolean isWholeBuy() {
        return this.buyType == 2;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getBookId() {
        return this.bookId;
    }

    public int getPackageCount() {
        return Integer.parseInt(this.packageSize);
    }

    public String getTitle() {
        return this.title;
    }

    public List<ComicSectionInfo> getChapters() {
        return this.chapters;
    }

    /**
     * Returns 0 when the chapter list is null or empty, and the list size otherwise.
     */
    public int getChapterCount() {
        return getChapters() == null || getChapters().isEmpty() ? 0 : getChapters().size();
    }

    /**
     * A zero disStart or disEnd means no window, so the raw discount applies at any time.
     * Otherwise, outside the open window it returns 100, the value isDiscounted treats as no
     * discount. With disStart 1000, disEnd 2000 and discount 80, time 1500 gives 80, while time
     * 1000 or 2000 gives 100. Unlike isDiscounted, the discount itself is not compared against
     * 100.
     */
    public int getCurrentDiscount() {
        if (this.disStart == 0 || this.disEnd == 0) {
            return this.discount;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis <= this.disStart || currentTimeMillis >= this.disEnd) {
            return 100;
        }
        return this.discount;
    }

    public int getTotalPrice() {
        return this.totalPrice;
    }

    public String getDisDesc() {
        return this.disDesc;
    }

    public String getRetCode() {
        return this.retCode;
    }

    public long getVersion() {
        return this.version;
    }

    public List<PurchaseTicket> getPurchaseTickets() {
        return this.purchaseTickets;
    }

    // Splits the chapters into groups of at most packageSize chapters each.
    public List<ComicChapterGroup> getChapterGroups() {
        List<ComicChapterGroup> groups = new ArrayList();
        // A null or empty chapter list yields an empty list, never null.
        if (this.chapters != null && !this.chapters.isEmpty()) {
            ComicChapterGroup comicChapterGroup;
            int i;
            // When everything fits in one package, a single group holds all chapters. With
            // packageSize 20 and 15 chapters, the result is one group of 15.
            if (this.chapters.size() <= Integer.parseInt(this.packageSize)) {
                comicChapterGroup = new ComicChapterGroup();
                for (i = 0; i < this.chapters.size(); i++) {
                    comicChapterGroup.addChapter(this.chapters.get(i));
                }
                groups.add(comicChapterGroup);
            } else {
                comicChapterGroup = new ComicChapterGroup();
                int groupSize = 0;
                i = 0;
                while (true) {
                    int index = i;
                    if (index >= this.chapters.size()) {
                        break;
                    }
                    // groupSize counts the chapters in the open group. Once it reaches
                    // packageSize, the full group is stored, a new group starts with this chapter
                    // and the count resets to 1. With packageSize 3 and 7 chapters this gives
                    // groups of 3, 3 and 1. A packageSize of 0 or less puts each chapter in its
                    // own group.
                    if (groupSize < Integer.parseInt(this.packageSize)) {
                        comicChapterGroup.addChapter(this.chapters.get(index));
                        groupSize++;
                    } else {
                        if (comicChapterGroup.getChapterCount() != 0) {
                            groups.add(comicChapterGroup);
                            comicChapterGroup = new ComicChapterGroup();
                        }
                        comicChapterGroup.addChapter(this.chapters.get(index));
                        groupSize = 1;
                    }
                    i = index + 1;
                }
                // Stores the last group, possibly shorter than packageSize, which the loop leaves
                // open.
                if (comicChapterGroup.getChapterCount() != 0) {
                    groups.add(comicChapterGroup);
                }
            }
        }
        return groups;
    }

    public int getBuyType() {
        return this.buyType;
    }

    public String getPurchaseTicketIntro() {
        return this.purchaseTicketIntro;
    }
}
