package com.torratro.section;

/**
 * The comic server's section and barrage requests.
 */
public class BarrageRequester {

    /**
     * Where a section fetch stands: its code (0 success) and the section it is for.
     */
    public static class FetchState {
        public int code;
        public String comicId;
        public String sectionId;
    }
}
