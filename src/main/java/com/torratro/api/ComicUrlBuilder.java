package com.torratro.api;

import com.torratro.helper.ActivityHelper;

/**
 * Builds the comic library's request addresses.
 */
public class ComicUrlBuilder {

    /**
     * A comic's details, with the picture widths the reader wants (screen, picture and landscape
     * widths) and the source it was opened from.
     */
    public static String buildComicInfoUrl(String comicId, String sourceId, int other, int more, int sWd, int imgwd,
                                           int horizontalWd) {
        return ActivityHelper.getBaseUrl("comicDetail") + "?comicId=" + comicId + "&sourceId=" + sourceId
                + "&other=" + other + "&more=" + more + "&sWd=" + sWd + "&imgWd=" + imgwd
                + "&horizontalWd=" + horizontalWd;
    }
}
