/*
 * Maps a column key string to a preconfigured BaseColumnData. A static table links nine keys to
 * the numbers 1 to 9, and createColumnData switches on that number to build the column with
 * chained setters. Ids come from AppConfig3.GOOD_ZONE, display text comes from string resources
 * through the application context captured when the class loads, and titles come from
 * AppConfigStore. MULTITAB columns get today's date and a configured title, while SINGLE columns
 * get a fixed digit date string and a display-type text.
 */
package com.qq.reader.module.bookstore.secondpage;

import android.content.Context;
import android.support.v4.util.SimpleArrayMap;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.utils.AppConfigStore;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.feed.util.FeedStatusFlags;

public class SecondPageColumnCreator {

    /**
     * Keys must match exactly, including case, such as "limiteFree".
     */
    private static SimpleArrayMap<String, Integer> columnTypeIds;
    /**
     * Read once in the static initializer, and every getString call below depends on it.
     */
    private static Context appContext;

    /**
     * BaseColumnData writes these ordinals into parcels, so the order of the constants matters.
     */
    public enum SecondPageTabType {
        MULTITAB, SINGLE
    }

    static {
        columnTypeIds = new SimpleArrayMap<>();
        columnTypeIds.put("goodzone", 1);
        columnTypeIds.put("finishedbooks", 2);
        columnTypeIds.put("qualitybooks", 3);
        columnTypeIds.put("discountbooks", 4);
        columnTypeIds.put("weeklyreading", 5);
        columnTypeIds.put("specialcolumn", 6);
        columnTypeIds.put("limiteFree", 7);
        columnTypeIds.put("pkreviewboy", 8);
        columnTypeIds.put("pkreviewgirl", 9);
        appContext = ReaderApplication.getApplicationImp();
    }

    public static boolean isKnownColumn(String columnKey) {
        return columnTypeIds.containsKey(columnKey);
    }

    public static BaseColumnData createColumnData(String columnKey) {
        // The guard is needed because get returns null for a missing key, and unboxing that null
        // at the next line would throw.
        if (!isKnownColumn(columnKey)) {
            return null;
        }

        int columnId = columnTypeIds.get(columnKey);

        BaseColumnData columnData = null;
        // There is no default branch, so columnData stays null for any table number that lacks a
        // case.
        switch (columnId) {
            case 1:
                // goodzone and finishedbooks clear the cover badges with noFlags, limitFree uses
                // maskWithoutMonthly, and every other column keeps the allFlags default.
                columnData = new BaseColumnData("goodzone").setColumnId(AppConfig3.GOOD_ZONE.goodZoneId)
                        .setDisplayType(appContext.getString(R.string.secondpage_good_zone_girl_title)).setDate("2")
                        .setBookCoverType(FeedStatusFlags.noFlags).setTabType(SecondPageTabType.SINGLE);
                break;

            case 2:
                columnData = new BaseColumnData("finishedbooks").setColumnId(AppConfig3.GOOD_ZONE.finishedBooksId)
                        .setTabType(SecondPageTabType.MULTITAB).setDate(DisplayUtils.getCurrentDate())
                        .setBookCoverType(FeedStatusFlags.noFlags).setTitle(AppConfigStore.getInstance().getString(19));
                break;

            case 3:
                columnData = new BaseColumnData("qualitybooks").setColumnId(AppConfig3.GOOD_ZONE.qualityBooksId)
                        .setTabType(SecondPageTabType.SINGLE).setDate("3")
                        .setDisplayType(appContext.getString(R.string.secondpage_qualitybooks_title));

                break;

            case 4:
                columnData = new BaseColumnData("discountbooks").setColumnId(AppConfig3.GOOD_ZONE.discountBooksId)
                        .setTabType(SecondPageTabType.SINGLE).setDate("3")
                        .setDisplayType(appContext.getString(R.string.secondpage_discountbooks_title));
                break;

            case 5:
                columnData = new BaseColumnData("weeklyreading").setColumnId(AppConfig3.GOOD_ZONE.weeklyReadingId)
                        .setTabType(SecondPageTabType.MULTITAB).setDate(DisplayUtils.getCurrentDate())
                        .setTitle(AppConfigStore.getInstance().getString(18));
                break;

            case 6:
                columnData = new BaseColumnData("specialcolumn").setColumnId(AppConfig3.GOOD_ZONE.specialColumnId)
                        .setTabType(SecondPageTabType.SINGLE).setDate("3")
                        .setDisplayType(appContext.getString(R.string.secondpage_specialcolumn_title));
                break;

            case 7:
                columnData = new BaseColumnData("limiteFree").setColumnId(AppConfig3.GOOD_ZONE.limitFreeId)
                        .setTabType(SecondPageTabType.MULTITAB).setDate(DisplayUtils.getCurrentDate())
                        .setBookCoverType(FeedStatusFlags.maskWithoutMonthly).setTitle(AppConfigStore.getInstance().getString(21));
                break;
            case 8:
                // Columns 8 and 9 share pkReviewId and differ in key, display text and date. They
                // are the only columns with position 1, while all others keep 0.
                columnData = new BaseColumnData("pkreviewboy").setColumnId(AppConfig3.GOOD_ZONE.pkReviewId)
                        .setDisplayType(appContext.getString(R.string.secondpage_pkreviewboy_title))
                        .setDate("1")
                        .setPosition(1)
                        .setTabType(SecondPageTabType.SINGLE);
                break;
            case 9:
                columnData = new BaseColumnData("pkreviewgirl").setColumnId(AppConfig3.GOOD_ZONE.pkReviewId)
                        .setDisplayType(appContext.getString(R.string.secondpage_pkreviewgirl_title))
                        .setDate("2")
                        .setPosition(1)
                        .setTabType(SecondPageTabType.SINGLE);
                break;
        }
        return columnData;
    }
}
