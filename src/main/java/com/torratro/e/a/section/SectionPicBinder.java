/*
 * Copies each entry of the response's a() list into the given chapter as a ComicSectionPicInfo,
 * with the list position as its index. The chapter is returned, changed in place, or null when the
 * response, the chapter or its list is null.
 */
package com.torratro.e.a.section;

import com.qq.ac.sdk.c.a_2;
import com.qq.ac.sdk.c.b_2;
import com.torratro.entity.ChapterInfo;
import com.torratro.entity.ComicSectionPicInfo;
import com.torratro.section.fetch.Combiner;

import java.util.ArrayList;

public class SectionPicBinder implements Combiner<b_2, ChapterInfo, ChapterInfo> {
    @Override
    public ChapterInfo combine(b_2 response, ChapterInfo baseData) {
        boolean combineSuccess = false;
        ChapterInfo section = null;

        if (response != null && baseData != null && response.a() != null) {
            combineSuccess = true;
            // The base chapter is changed in place, so callers holding it see the new pictures.
            section = baseData;
            section.pictureCount = response.a().size();

            // An empty a() list still succeeds, leaving no pictures and a count of 0.
            section.pictures = new ArrayList<>();
            a_2 netPic;
            for (int i = 0; i < response.a().size(); i++) {
                netPic = (a_2) response.a().get(i);
                ComicSectionPicInfo pic = new ComicSectionPicInfo(netPic.a(), (String.valueOf(netPic.d())), netPic.b(), netPic.c(), i, baseData.comicId, baseData.sectionId, 2);
                section.pictures.add(pic);
            }
        }

        return combineSuccess ? section : null;
    }
}
