/*
 * Fixed int layout ids for the push screens and notification views, kept as literal constants in
 * nested holder classes instead of values looked up at run time. In the code shown, only
 * activity_push_proxy is read, by the proxy activity's setContentView. Android resolves a layout
 * by the exact id passed, so each literal must equal the id the packaged resources assign to that
 * layout name.
 */
package com.ixlefen.push;

/**
 * Final, and only ever used through its static nested class, so it serves purely as a namespace.
 */
public final class PushResourceIds {

    /**
     * Each constant pairs a layout name with its id; changing a literal points code at a different
     * layout or at none, since nothing here checks the value.
     */
    public static final class LayoutIds {
        /**
         * layout
         * activity_push_proxy
         */
        public static final int activity_push_proxy = 2130968622;

        /**
         * layout
         * upsdk_app_dl_progress_dialog
         */
        public static final int upsdk_app_dl_progress_dialog = 2130970037;
        /**
         * layout
         * upsdk_ota_update_view
         */
        public static final int upsdk_ota_update_view = 2130970038;
        /**
         * layout
         * hms_game_top_async_login
         */
        public static final int hms_game_top_async_login = 2130969241;
        /**
         * layout
         * hms_download_progress
         */
        public static final int hms_download_progress = 2130969240;
        /**
         * layout
         * c_buoycircle_window_small
         */
        public static final int c_buoycircle_window_small = 2130968830;
        /**
         * layout
         * c_buoycircle_hide_notice
         */
        public static final int c_buoycircle_hide_notice = 2130968829;
        /**
         * layout
         * c_buoycircle_hide_guide_dialog
         */
        public static final int c_buoycircle_hide_guide_dialog = 2130968828;
        /**
         * layout
         * c_buoycircle_download_progress
         */
        public static final int c_buoycircle_download_progress = 2130968827;
        /**
         * layout
         * push_notification
         */
        public static final int push_notification = 2130969680;
        /**
         * layout
         * hwpush_layout8
         */
        public static final int hwpush_layout8 = 2130969256;
        /**
         * layout
         * hwpush_layout7
         */
        public static final int hwpush_layout7 = 2130969255;
        /**
         * layout
         * hwpush_layout4
         */
        public static final int hwpush_layout4 = 2130969254;
        /**
         * layout
         * hwpush_layout2
         */
        public static final int hwpush_layout2 = 2130969253;
        /**
         * layout
         * hwpush_icons_layout
         */
        public static final int hwpush_icons_layout = 2130969252;
        /**
         * layout
         * hwpush_buttons_layout
         */
        public static final int hwpush_buttons_layout = 2130969251;
        /**
         * layout
         * jpush_popwin_layout
         */
        public static final int jpush_popwin_layout = 2130969276;
        /**
         * layout
         * jpush_webview_layout
         */
        public static final int jpush_webview_layout = 2130969277;
    }
}
