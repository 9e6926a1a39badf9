package com.torratro.core;

import com.torratro.helper.ActivityHelper;

/**
 * The addresses of the comic server's section requests.
 */
public class UrlBuilder {

    /**
     * A section's details (its pictures' source), asked for by the reading user (uin).
     */
    public static String getSectionUrl(String comicId, String sectionId, String uin) {
        return ActivityHelper.getUrl("section") + "comicId=" + comicId + "&sectionId=" + sectionId + "&uin=" + uin;
    }
}
