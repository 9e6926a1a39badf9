package com.qq.reader.readengine.fileparse;

import com.qq.reader.readengine.kernel.paged.PageItem;

/**
 * Checks a laid-out line before it enters a page.
 */
public class PageValidator {

    /**
     * A line holder needs its line and a file span that does not run backwards.
     */
    public static void validate(PageItem page) {
        if (page == null || page.getLine() == null) {
            throw new IllegalArgumentException("page line without settings");
        }
        long[] span = page.getLine().getTimestamps();
        if (span.length >= 2 && span[1] < span[0]) {
            throw new IllegalArgumentException("page line runs backwards: " + span[0] + ">" + span[1]);
        }
    }
}
