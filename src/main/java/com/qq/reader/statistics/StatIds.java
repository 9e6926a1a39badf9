/*
 * Holds fixed int keys used as View tag keys. `StatTags` writes the page, column and item keys,
 * and `ViewPathCollector` reads them back while walking up the view tree.
 */
package com.qq.reader.statistics;

public final class StatIds {

    /**
     * The last three keys carry a `ParamWriter` stored on the view.
     */
    public static final class Ids {

        public static final int app_name = 0x7f0b00c9;

        public static final int view_near_by_container = 0x7f0b073b;

        public static final int attach_to_window = 0x7f0b00d1;

        public static final int view_add_to_attach_list = 0x7f0b0738;

        public static final int attach_state = 0x7f0b00d0;

        public static final int view_holder_key = 0x7f0b073a;

        public static final int view_short_view_path = 0x7f0b073d;

        public static final int view_position_to_parent = 0x7f0b073c;

        /**
         * 在页面顶层View上标记，塞对应的页面pdid
         */
        public static final int statistics_page = 0x7f0b069f;

        /**
         * 在ListView、GridView上面标记
         */
        public static final int statistics_column = 0x7f0b069d;

        /**
         * 在ListView、GridView的子项上面标记
         */
        public static final int statistics_item = 0x7f0b069e;

    }

}
