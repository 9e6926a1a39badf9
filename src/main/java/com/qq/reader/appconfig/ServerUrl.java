/*
 * Holds the server addresses as public static strings, each one SERVER_ROOT with a path appended,
 * grouped into nested classes for the fans club, the comment square and the book store. Each value
 * is concatenated once, when its class is first initialized, so a later change to SERVER_ROOT does
 * not reach it. The fields are not final and can be reassigned.
 */
package com.qq.reader.appconfig;

/**
 * Server addresses used by the pages and tasks that name ServerUrl; built, like every other base,
 * from AppConfig3.SERVER_ROOT.
 */
public class ServerUrl {
    /**
     * BASE_URL and baseUrl hold the same value, the bare root.
     */
    public static String BASE_URL = AppConfig3.SERVER_ROOT;
    public static String baseUrl = AppConfig3.SERVER_ROOT;
    /**
     * The trailing slash leaves room for a path to be appended, as with RECORD_URL below.
     */
    public static String redPacketUrls = AppConfig3.SERVER_ROOT + "redpacket/";
    /** the follow list takes its arguments right after it (FollowListPage: "type=1&userId=...") */
    public static String followListUrl = AppConfig3.SERVER_ROOT + "nativepage/user/followlist?";
    public static String REMIND_JUMP_URL = AppConfig3.SERVER_ROOT + "h5/remind";
    public static String MATRIX_ISSUE_REPORT_URL = AppConfig3.SERVER_ROOT + "common/matrix/issue";
    public static String VIP_MONTH_HELP_URL_SHOW_RENEW = AppConfig3.SERVER_ROOT + "h5/vip/help?renew=1";
    public static String VIP_MONTH_HELP_URL_NOT_SHOW_RENEW = AppConfig3.SERVER_ROOT + "h5/vip/help?renew=0";
    public static String DELETE_TX_COMMENT_IMAGE = AppConfig3.SERVER_ROOT + "comment/image/delete";
    public static String BOOK_COMMENT_ACT_RANK = AppConfig3.SERVER_ROOT + "nativepage/comment/actrank";

    public static class FansClub {
        public static String TASK_URL = AppConfig3.SERVER_ROOT + "nativepage/fansclub/task";
        public static String RECORD_URL = AppConfig3.SERVER_ROOT + "nativepage/fansclub/record/";
        public static String RANK_URL = AppConfig3.SERVER_ROOT + "nativepage/fansclub/rank";
    }

    public static class CommentSquare {
        public static String FEED_URL = AppConfig3.SERVER_ROOT + "nativepage/comment/square";
    }

    public static class BookStoreUrls {
        public static String myBookListUrl = AppConfig3.SERVER_ROOT + "nativepage/booklist/mine";
    }
}
