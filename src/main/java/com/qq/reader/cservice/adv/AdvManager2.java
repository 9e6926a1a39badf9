package com.qq.reader.cservice.adv;

import java.util.HashMap;
import java.util.Map;

/**
 * The adverts placed at chapter ends, by book id: one for chapters with comments, one for those
 * without.
 */
public class AdvManager2 {
    private static final Map<Long, AdvItem[]> chapterAdvs = new HashMap<Long, AdvItem[]>();

    /**
     * Null when the book has no chapter-end advert of that kind.
     */
    public static synchronized AdvItem getChapterAdv(long bookId, int chapterIndex, boolean hasComment) {
        AdvItem[] advs = chapterAdvs.get(bookId);
        if (advs == null || chapterIndex <= 0) {
            return null;
        }
        return advs[hasComment ? 1 : 0];
    }
}
