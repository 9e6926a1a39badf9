/*
 * Holds the app's server addresses as static strings. Each one is built when the class
 * initializes, from a single root read from the reader.server system property and normalized to
 * end in a slash. The fields are plain concatenations, so their values are fixed once the class
 * has initialized: setting the property or reassigning SERVER_ROOT afterwards leaves every derived
 * address unchanged. The nested classes group addresses by feature and read the outer root, which
 * forces the outer class to initialize first. A few static methods build a user agent, the common
 * query parameters and the values a web page looks up by number, using the version name from the
 * package manager.
 */
package com.qq.reader.appconfig;

import android.content.Context;
import android.os.Build;


/**
 * The addresses of the app's server. Every base below is built from ONE setting, SERVER_ROOT, read
 * from the system property "reader.server" (for example "http://127.0.0.1:8123/"); the start
 * command and the tests point it at the local stand-in server before this class is first used.
 * Each address ends the way its callers append to it: "?" before a first parameter, "/" before a
 * path, a parameter name before a bare value, or a format pattern.
 */
public class AppConfig3 {

    /**
     * Must stay the first static field. Java runs static initializers in textual order, so any
     * address declared above this one would concatenate a still-null root and start with the text
     * null.
     */
    public static String SERVER_ROOT = serverRoot();

    /**
     * Appends a slash only when it is missing: a property value ending in abc/ is kept as is, and
     * one ending in abc becomes abc/. The derived fields then append paths such as api/ without
     * doubling or losing the separator.
     */
    private static String serverRoot() {
        // The built-in default is used when the property is absent. The property is read only
        // once, at class initialization.
        String root = System.getProperty("reader.server", "http://127.0.0.1:8123/");
        return root.endsWith("/") ? root : root + "/";
    }

    /* bases */
    public static String SERVER_URL = SERVER_ROOT;
    /**
     * Each of these aliases is a separate field holding the same root, so reassigning one at
     * runtime leaves the others unchanged.
     */
    public static String baseUrl = SERVER_ROOT;
    public static String BASE_URL = SERVER_ROOT;
    /**
     * Bases ending in a slash expect a relative path to be appended; for example, apiUrl plus x
     * yields the root followed by api/x.
     */
    public static String apiUrl = SERVER_ROOT + "api/";
    public static String readerUrls = SERVER_ROOT;
    /**
     * BOOK_SERVER_URL, COMMON_SERVER_URL and PROTOCOL_BASE_URL also end in a slash, so a caller
     * appends a path segment with no leading slash.
     */
    public static String BOOK_SERVER_URL = SERVER_ROOT + "book/";
    public static String COMMON_SERVER_URL = SERVER_ROOT + "common/";
    public static String PROTOCOL_BASE_URL = SERVER_ROOT + "protocol/";
    public static String DISPATCH_BASE_URL = SERVER_ROOT;
    /** the native pages' server: their paths begin with nativepage/ */
    public static String NATIVE_SERVER_URL = SERVER_ROOT;
    /**
     * These three bases end without a separator, so whatever the caller appends follows the last
     * letter directly.
     */
    public static String loginBaseUrl = SERVER_ROOT + "login";
    public static String qidianBaseUrl = SERVER_ROOT + "qidian";
    public static String readGeneBaseUrl = SERVER_ROOT + "readgene";
    /**
     * The three h5 bases hold equal strings but are separate fields, so a change to one is not
     * seen through the others.
     */
    public static String h5BaseUrl = SERVER_ROOT + "h5/";
    public static String H5_BASE_URL = SERVER_ROOT + "h5/";
    public static String H5_URL = SERVER_ROOT + "h5/";

    /* book, chapter and shelf */
    public static String bookIntroUrl = SERVER_ROOT + "book/intro?bid=%s&cid=%d&uuid=%d&ctime=%d";
    /**
     * Placeholders come in the order bid, uuid, ctime, cid, count, unlike bookIntroUrl, where cid
     * comes second. For example, String.format with b1, 7, 100, 3, 20 gives the root followed by
     * book/chapter?bid=b1&uuid=7&ctime=100&cid=3&count=20. Each %d needs an integral argument, or
     * String.format throws IllegalFormatConversionException.
     */
    public static String ONLINE_CHAPTER_URL_FORMAT = SERVER_ROOT + "book/chapter?bid=%s&uuid=%d&ctime=%d&cid=%d&count=%d";
    /**
     * Addresses ending in ? expect the caller to append the first name=value pair, with & between
     * any further pairs.
     */
    public static String needPayUrl = SERVER_ROOT + "book/needpay?";
    public static String chapterBuyInfoUrl = SERVER_ROOT + "book/chapterbuyinfo?";
    public static String chapterMoreInfoUrl = SERVER_ROOT + "book/chaptermoreinfo?";
    public static String bookShelfGiftUrl = SERVER_ROOT + "bookshelf/gift";
    public static String BOOK_SET_PRIVATE_URL = SERVER_ROOT + "bookshelf/setprivate?";
    /**
     * Ends with a parameter name and =, so the caller appends only the bare timestamp value.
     */
    public static String CLOUD_LIST_UPDATE_URL = SERVER_ROOT + "cloud/listupdate?timestamp=";
    /**
     * A format pattern whose %s takes the book id through String.format; plain concatenation would
     * leave the literal %s in the request.
     */
    public static String mediaBookInfoUrl = SERVER_ROOT + "audio/bookinfo?adid=%s";
    public static String mediaBookIndexUrl = SERVER_ROOT + "audio/bookindex?";
    public static String AUDIO_AUTH_CHAPTERS_URL = SERVER_ROOT + "audio/authchapters?";
    public static String AUDIO_AUTH_CHECK_URL = SERVER_ROOT + "audio/authcheck?";
    public static String AUDIO_CHAPTER_BUY_INFO_URL = SERVER_ROOT + "audio/chapterbuyinfo?";
    public static String comicDirectoryUrl = SERVER_ROOT + "comic/directory";
    public static String COMIC_READ_END_URL = SERVER_ROOT + "comic/readend";
    public static String COMIC_COLUMN_URL = SERVER_ROOT + "comic/column";
    public static String COMIC_TOPIC_URL = SERVER_ROOT + "comic/topic";
    /**
     * The plugin id is appended directly after id=, while PLUGIN_LIST_URL below takes no parameter
     * in its text.
     */
    public static String PLUGIN_URL = SERVER_ROOT + "plugin/get?id=";
    public static String PLUGIN_LIST_URL = SERVER_ROOT + "plugin/list";
    public static String checkUpdateUrl = SERVER_ROOT + "common/checkupdate";
    public static String READER_CONFIG_URL = SERVER_ROOT + "common/readerconfig";
    public static String uploadUrl = SERVER_ROOT + "common/uploadexception";
    public static String XLOG_UPLOAD_URL = SERVER_ROOT + "common/xlog/upload";
    public static String XLOG_PERMISSION_URL = SERVER_ROOT + "common/xlog/permission";

    /* book store pages */
    public static String BOOK_STORE_URL = SERVER_ROOT + "nativepage/bookstore/";
    public static String FIND_PAGE_URL = SERVER_ROOT + "nativepage/findpage";
    public static String SURROUNDING_URL = SERVER_ROOT + "nativepage/surrounding";
    public static String WELFARE_PATH = SERVER_ROOT + "nativepage/welfare";
    public static String BENEFIT_TAB_URL = SERVER_ROOT + "nativepage/benefit";
    public static String USER_CENTER_URL = SERVER_ROOT + "nativepage/usercenter";
    public static String COMMUNITY_CHOSEN_LIST_URL = SERVER_ROOT + "nativepage/community/chosen";
    public static String FAMOUS_AUTHOR_SAY_URL = SERVER_ROOT + "nativepage/famousauthor/say";
    public static String FAMOUS_AUTHOR_SAY_LIST_URL = SERVER_ROOT + "nativepage/famousauthor/saylist";
    public static String ACTIVITY_MORE_INFO_URL = SERVER_ROOT + "h5/activity/moreinfo";
    /**
     * Ends in a slash, unlike feedFirstPageUrl, so a path segment can be appended.
     */
    public static String recommendUrl = SERVER_ROOT + "feed/recommend/";
    public static String feedFirstPageUrl = SERVER_ROOT + "feed/firstpage";
    public static String FEED_ROOKIE_URL = SERVER_ROOT + "feed/rookie";
    /** the feed tab's channels (its sub-tabs) and their red dots */
    public static String FEED_TAB_URL = SERVER_ROOT + "feed/tabs";
    public static String FEED_COLUMN_CHECK_NEED_GENE_URL = SERVER_ROOT + "feed/column/checkneedgene";
    public static String QUERY_SELECTED_TAG_URL = SERVER_ROOT + "feed/selectedtag";
    public static String USER_READ_GENE_URL = SERVER_ROOT + "readgene/user";
    /**
     * worldNewsUrl and WORLD_NEWS_URL differ in both path and parameter name (time versus
     * lasttime), so the value appended must match the name each one ends with.
     */
    public static String worldNewsUrl = SERVER_ROOT + "worldnews/list?time=";
    public static String WORLD_NEWS_URL = SERVER_ROOT + "worldnews/new?lasttime=";
    public static String WORLD_NEWS_TREASURE_URL = SERVER_ROOT + "worldnews/treasure?";

    /* search */
    public static String SEARCH_URL_PREFIX = SERVER_ROOT + "search/";
    /**
     * Ends in a slash for an appended segment, while the SEARCH_ASSOCIATE addresses below are
     * complete paths under the same prefix.
     */
    public static String associateKeyUrl = SERVER_ROOT + "search/associate/";
    public static String SEARCH_BOOK_URL = SERVER_ROOT + "search/book";
    public static String SEARCH_AUDIO_URL = SERVER_ROOT + "search/audio";
    public static String SEARCH_COMIC_URL = SERVER_ROOT + "search/comic";
    public static String SEARCH_BOOKLIST_URL = SERVER_ROOT + "search/booklist";
    /**
     * Ends with ?, so the caller supplies the whole query.
     */
    public static String SEARCH_DIRECT_URL = SERVER_ROOT + "search/direct?";
    public static String BOOK_RELEASE_ALERT_URL = SERVER_ROOT + "search/releasealert?";
    public static String SEARCH_ASSOCIATE_COMMON_BOOK_URL = SERVER_ROOT + "search/associate/book";
    public static String SEARCH_ASSOCIATE_BIG_BOOK_URL = SERVER_ROOT + "search/associate/bigbook";
    public static String SEARCH_ASSOCIATE_AUDIO_URL = SERVER_ROOT + "search/associate/audio";
    public static String SEARCH_ASSOCIATE_COMIC_URL = SERVER_ROOT + "search/associate/comic";
    public static String SEARCH_ASSOCIATE_BOOKLIST_URL = SERVER_ROOT + "search/associate/booklist";

    /* comments and replies */
    public static String replyUrl = SERVER_ROOT + "comment/reply?";
    public static String bestReplyUrl = SERVER_ROOT + "comment/bestreply?";
    public static String DEL_COMMENT_URL = SERVER_ROOT + "comment/delete?";
    public static String COMMENT_SET_TOP_URL = SERVER_ROOT + "comment/settop?";
    public static String COMMENT_SET_LOCK_URL = SERVER_ROOT + "comment/setlock?";
    public static String COMMENT_SET_BEST_URL = SERVER_ROOT + "comment/setbest?";
    public static String COMMENT_SET_BAN_URL = SERVER_ROOT + "comment/setban?";
    public static String DISCOVERY_COMMENT_ZONE_URL = SERVER_ROOT + "comment/discoveryzone";
    public static String userScoreUrl = SERVER_ROOT + "comment/userscore";
    public static String CHAPTER_USER_FEEDBACK_URL = SERVER_ROOT + "comment/chapterfeedback";
    public static String REPORT_OTHER_URL = SERVER_ROOT + "comment/reportother";
    public static String COMMENT_REPORT_URL = SERVER_ROOT + "comment/report?";
    /**
     * The topic id is appended after topicId=, and any further parameter needs a leading &.
     */
    public static String COMMENT_PIC_UPLOAD_URL = SERVER_ROOT + "comment/uploadpic?topicId=";

    /* user */
    public static String CHANGE_USER_NAME_URL = SERVER_ROOT + "user/changename?";
    public static String CHANGE_USER_GENDER_URL = SERVER_ROOT + "user/changegender?";
    public static String privacyStateUrl = SERVER_ROOT + "user/privacystate";
    /**
     * The caller appends the privacy status value right after priStatus=.
     */
    public static String UPDATE_PRIVACY_STATE_URL = SERVER_ROOT + "user/setprivacystate?priStatus=";
    public static String EDIT_SIGNATURE_URL = SERVER_ROOT + "user/signature";
    public static String userSignUrl = SERVER_ROOT + "user/sign";
    public static String readTimeUrl = SERVER_ROOT + "user/readtime";
    public static String queryNewUrl = SERVER_ROOT + "user/querynew";
    public static String day8GiftUrl = SERVER_ROOT + "user/day8gift";
    /**
     * DECO_LIST_URL and DRESS_ON_DECO_URL end with ? and take a full query, unlike the
     * contact-info addresses, which carry no separator.
     */
    public static String DECO_LIST_URL = SERVER_ROOT + "user/deco/list?";
    public static String DRESS_ON_DECO_URL = SERVER_ROOT + "user/deco/dresson?";
    public static String COMMIT_CONTACT_INFO_URL = SERVER_ROOT + "user/contactinfo/commit";
    public static String CONTACT_INFO_VALIDATION_URL = SERVER_ROOT + "user/contactinfo/validate";
    public static String EVENT_NAME_LIST_URL = SERVER_ROOT + "h5/event/namelist?";
    public static String QR_ERROR_PAGE_URL = SERVER_ROOT + "h5/qrerror";

    /* money, vip and gifts */
    public static String PAY_URL = SERVER_ROOT + "pay/pay?";
    public static String BUY_BOOK_URL = SERVER_ROOT + "pay/buybook?";
    public static String chargeListUrl = SERVER_ROOT + "pay/chargelist";
    public static String chargeAllListUrl = SERVER_ROOT + "pay/chargealllist";
    public static String monthVipListUrl = SERVER_ROOT + "vip/monthlist?";
    public static String qqMonthVipListUrl = SERVER_ROOT + "vip/qqmonthlist";
    public static String OPEN_MONTH_VIP_URL = SERVER_ROOT + "vip/openmonth?";
    public static String OPEN_QQ_MONTH_VIP_URL = SERVER_ROOT + "vip/openqqmonth?";
    public static String MONTH_VIP_EXP_URL = SERVER_ROOT + "vip/monthexp";
    /**
     * The text ends at entryId=, so the entry id is appended bare.
     */
    public static String MONTH_VIP_GIFT_URL = SERVER_ROOT + "vip/monthgift?entryId=";
    public static String LIMIT_TIME_BUY_URL = SERVER_ROOT + "pay/limittimebuy";
    public static String USER_BALANCE_URL = SERVER_ROOT + "pay/balance?";
    public static String LUCKY_MONEY_URL = SERVER_ROOT + "pay/luckymoney";
    public static String EXCHANGE_URL = SERVER_ROOT + "pay/exchange";
    public static String COUPON_DETAIL_URL = SERVER_ROOT + "h5/coupon/detail";
    public static String NEW_BOOK_APPOINTMENT_URL = SERVER_ROOT + "book/appointment";
    public static String projectStateUrl = SERVER_ROOT + "book/projectstate?";
    public static String REWARD_VIDEO_DELIVER_URL = SERVER_ROOT + "adv/rewardvideo/deliver?";
    public static String URL_SPEAKER_SETTING = SERVER_ROOT + "h5/speaker/setting";
    public static String URL_BUY_SPEAKER = SERVER_ROOT + "pay/buyspeaker?";
    /**
     * Each of these live addresses ends in its id parameter name, so the id value is appended
     * directly; LIVE_ROOM_URL instead ends with ? and takes a full query.
     */
    public static String LIVE_HOST_END_PAGE_URL = SERVER_ROOT + "ads/live/hostend?liveId=";
    public static String LIVE_MEMBER_END_PAGE_URL = SERVER_ROOT + "ads/live/memberend?liveId=";
    public static String LIVE_MEMBER_DETAIL_URL = SERVER_ROOT + "ads/live/member?memberId=";
    public static String LIVE_AUTHOR_DETAIL_URL = SERVER_ROOT + "ads/live/author?userId=";
    public static String LIVE_ROOM_URL = SERVER_ROOT + "ads/live/room?";

    /* questions, kapai cards, medals */
    public static String quizUrl = SERVER_ROOT + "question/quiz";
    public static String refuseUrl = SERVER_ROOT + "question/refuse";
    public static String reportQuestionUrl = SERVER_ROOT + "question/report";
    public static String buyQuestionUrl = SERVER_ROOT + "question/buy?id=";
    /**
     * CARD_DROP_URL, PK_VOTE_URL and KAPAI_DRAW_URL end with ? and take a query, while the kapai
     * addresses ending in sign= or id= take a bare value.
     */
    public static String CARD_DROP_URL = SERVER_ROOT + "kapai/drop?";
    public static String PK_VOTE_URL = SERVER_ROOT + "pk/vote?";
    public static String KAPAI_DRAW_URL = SERVER_ROOT + "kapai/draw?";
    public static String KAPAI_UPGRADE_URL = SERVER_ROOT + "kapai/upgrade";
    public static String KAPAI_DELETE_NEW_SIGN_URL = SERVER_ROOT + "kapai/deletenewsign";
    public static String KAPAI_MAIN_PAGE_URL = SERVER_ROOT + "kapai/mainpage";
    public static String KAPAI_MAIN_URL = SERVER_ROOT + "nativepage/kapai/main";
    public static String KAPAI_DETAIL_URL = SERVER_ROOT + "nativepage/kapai/detail";
    public static String KAPAI_SERIES_URL = SERVER_ROOT + "nativepage/kapai/series";
    /**
     * The jump target is appended after jump=. Under standard URL syntax, a value containing & or
     * ? that is not percent-encoded splits into further parameters.
     */
    public static String KAPAI_SHARE_URL_PREFIX = SERVER_ROOT + "h5/kapai/share?jump=";
    /**
     * The book id is appended bare after bid=.
     */
    public static String THIS_BOOK_KAPAI_URL = SERVER_ROOT + "nativepage/kapai/thisbook?bid=";
    public static String batchPayObtainKapaiUrl = SERVER_ROOT + "kapai/batchpayobtain?sign=";
    public static String checkKapaiSupportUrl = SERVER_ROOT + "kapai/checksupport?id=";
    public static String queryThisBookKapaiStateUrl = SERVER_ROOT + "kapai/thisbookstate?id=";

    /* share */
    public static String bookShareUrl = SERVER_ROOT + "h5/share/book?tid=";
    public static String comicShareUrl = SERVER_ROOT + "h5/share/comic?tid=";
    public static String audioBookShareUrl = SERVER_ROOT + "h5/share/audio?tid=";
    /**
     * Both placeholders are filled through String.format, first a string tid and then an integral
     * type. For example, tid t9 with type 2 gives share/data?tid=t9&type=2 after the root.
     */
    public static String shareDataUrlFormat = SERVER_ROOT + "share/data?tid=%s&type=%d";
    public static String redPacketHelpUrl = SERVER_ROOT + "h5/redpacket/help";

    /* cookies */
    public static String cookieValue = "";
    /**
     * A public array with one entry as initialized; any caller can replace its elements.
     */
    public static String[] COOKIE_HOSTS = new String[]{"127.0.0.1"};

    /**
     * Its static fields hide any fields of the same names in the superclass it extends, so code
     * reading them through this nested class gets these values.
     */
    public static class ServerUrl extends com.qq.reader.appconfig.ServerUrl {
        public static String TOPIC_SELECT_URL = SERVER_ROOT + "nativepage/topic/select";
        public static String TOPIC_INTRO_LIST_URL = SERVER_ROOT + "nativepage/topic/introlist";
        public static String TOPIC_DETAIL_URL = SERVER_ROOT + "nativepage/topic/detail";
        /** the comment square's activity ranking of the clubs */
        public static String BOOK_COMMENT_ACT_RANK = SERVER_ROOT + "nativepage/comment/actrank?";
        /** the web page of a topic, which a share links to */
        public static String topicDetailUrl = SERVER_ROOT + "h5/topic/detail";
    }

    /**
     * As in every nested class here, these fields are set when the nested class is first used.
     * Reading SERVER_ROOT at that point initializes AppConfig3 first, so the root is already in
     * place.
     */
    public static class ServerUrls {
        public static String MEDAL_DETAIL_URL = SERVER_ROOT + "nativepage/bookstore/medaldetail?";
    }

    public static class Server {
        /**
         * Ends with ?, so the caller supplies the query.
         */
        public static String SEND_RED_HEART_URL = SERVER_ROOT + "book/sendredheart?";
    }

    public static class UrlConfig {
        public static String VIP_PRIVILEGE_URL = SERVER_ROOT + "h5/vip/privilege";
        public static String VIP2_PRIVILEGE_URL = SERVER_ROOT + "h5/vip/privilege2";
    }

    public static class VipServerUrl {
        public static String vipCardUrl = SERVER_ROOT + "h5/vip/card";
    }

    public static class AppServerConfig {
        public static String MONTH_AREA_URL = SERVER_ROOT + "nativepage/montharea";
    }

    /**
     * url, introUrl, giftUrl and readStoryUrl are complete h5 paths with no trailing separator.
     */
    public static class AppConfigUrl {
        public static String url = SERVER_ROOT + "h5/appconfig";
        public static String introUrl = SERVER_ROOT + "h5/intro";
        public static String giftUrl = SERVER_ROOT + "h5/gift";
        public static String readStoryUrl = SERVER_ROOT + "h5/readstory";
    }

    public static class AppConfigUrls {
        /**
         * Both of these end with ? and take their query from the caller.
         */
        public static String PARAGRAPH_COMMENT_LIST_URL = SERVER_ROOT + "nativepage/paracomment/list?";
        public static String PARAGRAPH_COMMENT_BATCH_URL = SERVER_ROOT + "nativepage/paracomment/batch?";
    }

    public static class ReaderUrls {
        public static String NICK_HELP_URL = SERVER_ROOT + "h5/nickhelp";
    }

    /**
     * This replyUrl is separate from the outer replyUrl and from those in ColumnConfig.Item and
     * ParaComment; inside this class the simple name refers to this one.
     */
    public static class BookStoreUrls {
        public static String replyUrl = SERVER_ROOT + "booklist/reply?";
        public static String detailUrl = SERVER_ROOT + "booklist/detail";
        public static String commitUrl = SERVER_ROOT + "booklist/commit";
        public static String bookListIdUrl = SERVER_ROOT + "booklist/newid";
        public static String reportUrl = SERVER_ROOT + "booklist/report?";
        public static String rewardUrl = SERVER_ROOT + "booklist/reward?";
        public static String rewardMsgUrl = SERVER_ROOT + "booklist/rewardmsg?";
        public static String DEL_REPLY_URL = SERVER_ROOT + "booklist/delreply?";
        /**
         * The booklist id is appended directly after bsid=, as it is for UNCOLLECT_BOOK_LIST_URL.
         */
        public static String DELETE_BOOK_LIST_URL = SERVER_ROOT + "booklist/delete?bsid=";
        public static String DELETE_FAVORITE_BOOKLIST_URL = SERVER_ROOT + "booklist/deletefavorite";
        public static String COLLECT_BOOK_LIST_URL = SERVER_ROOT + "booklist/collect";
        public static String UNCOLLECT_BOOK_LIST_URL = SERVER_ROOT + "booklist/uncollect?bsid=";
        public static String INCLUDE_BOOK_SHEETS_URL = SERVER_ROOT + "nativepage/booklist/include";
        public static String USER_BOOK_LIST_URL = SERVER_ROOT + "nativepage/booklist/user";
        public static String AUTHOR_BOOK_LIST_URL = SERVER_ROOT + "nativepage/booklist/author";
        public static String BOOK_LIST_SQUARE = SERVER_ROOT + "nativepage/booklist/square";
        public static String BOOK_LIST_TOPIC = SERVER_ROOT + "nativepage/booklist/topic?tid=";
    }

    public static class MyCollectionUrls {
        public static String MY_COLLECTION_BOOK_LIST = SERVER_ROOT + "nativepage/booklist/mycollection";
    }

    public static class ColumnConfig {
        public static String topicUrl = SERVER_ROOT + "nativepage/column/topic";

        /**
         * Its replyUrl is reached as ColumnConfig.Item.replyUrl and ends with ?, expecting a
         * query.
         */
        public static class Item {
            public static String replyUrl = SERVER_ROOT + "column/reply?";
        }
    }

    public static class ComicConfig {
        public static String COUPON_URL = SERVER_ROOT + "h5/comic/coupon";
        public static String couponEntryUrl = SERVER_ROOT + "comic/coupon/entry";
        public static String couponReportUrl = SERVER_ROOT + "comic/coupon/report";
        public static String couponCollectUrl = SERVER_ROOT + "comic/coupon/collect";
        /** a comic's sections with what they cost, and the purchase of sections */
        public static String buyInfoUrl = SERVER_ROOT + "comic/buyinfo";
        /**
         * sectionPayUrl and buyInfoUrl are full paths with no query separator.
         */
        public static String sectionPayUrl = SERVER_ROOT + "comic/pay";
        /** the comic tab of the feed: the comic store's columns */
        public static String COMIC_STORE_URL = SERVER_ROOT + "comic/store";
    }

    public static class CardFaceUrls {
        public static String DRESS_ON_URL = SERVER_ROOT + "user/cardface/dresson?";
    }

    public static class Danmaku {
        public static String commentDanmakuUrl = SERVER_ROOT + "comment/danmaku";
    }

    public static class Medal {
        public static String popupMedalUrl = SERVER_ROOT + "medal/popup";
        public static String obtainUrl = SERVER_ROOT + "medal/obtain";
    }

    public static class MedalUrls {
        public static String TODAY_STATUS_URL = SERVER_ROOT + "fansclub/todaystatus";
        public static String FULL_ATTENDANCE_URL = SERVER_ROOT + "fansclub/fullattendance";
    }

    public static class MedalUrls2 {
        /**
         * Ends with user=, so the user value is appended bare. Inside this class the simple name
         * baseUrl means this field, not the outer root alias.
         */
        public static String baseUrl = SERVER_ROOT + "h5/medal/hall?user=";
        public static String REPORT_POPUP_MEDAL_URL = SERVER_ROOT + "medal/reportpopup?";
    }

    public static class RedPacketUrls {
        public static String RED_PACKET_SQUARE_URL = SERVER_ROOT + "redpacket/square";
    }

    public static class ParaComment {
        /**
         * Ends with ? and, like MedalUrls2.baseUrl, is a field distinct from the outer baseUrl.
         */
        public static String baseUrl = SERVER_ROOT + "paracomment/books?";
        public static String fetchUrl = SERVER_ROOT + "paracomment/fetch?";
        public static String createUrl = SERVER_ROOT + "paracomment/create";
        public static String createOldUrl = SERVER_ROOT + "paracomment/createold";
        public static String updateUrl = SERVER_ROOT + "paracomment/update";
        public static String updateOldUrl = SERVER_ROOT + "paracomment/updateold?";
        public static String deleteUrl = SERVER_ROOT + "paracomment/delete?";
        /**
         * praiseUrl and reportUrl end with paraCmtId=, so the paragraph comment id is appended
         * bare, while createUrl and updateUrl carry no query separator.
         */
        public static String praiseUrl = SERVER_ROOT + "paracomment/praise?paraCmtId=";
        public static String reportUrl = SERVER_ROOT + "paracomment/report?paraCmtId=";
        public static String replyUrl = SERVER_ROOT + "paracomment/reply";
        public static String secondPageReplyUrl = SERVER_ROOT + "paracomment/secondpagereply";
        public static String paraCommentDetailUrl = SERVER_ROOT + "paracomment/detail";
        public static String noteInfoUrl = SERVER_ROOT + "paracomment/noteinfo?";
    }

    /** the addresses of the chosen books' columns (SecondColumnPage asks its column's) */
    public static class GOOD_ZONE {
        /**
         * Each field holds a full address under select/second/column/, not an id.
         */
        public static String goodZoneId = SERVER_ROOT + "select/second/column/goodzone";
        public static String limitFreeId = SERVER_ROOT + "select/second/column/limitfree";
        public static String discountBooksId = SERVER_ROOT + "select/second/column/discountbooks";
        public static String finishedBooksId = SERVER_ROOT + "select/second/column/finishedbooks";
        public static String qualityBooksId = SERVER_ROOT + "select/second/column/qualitybooks";
        public static String weeklyReadingId = SERVER_ROOT + "select/second/column/weeklyreading";
        public static String specialColumnId = SERVER_ROOT + "select/second/column/specialcolumn";
        public static String pkReviewId = SERVER_ROOT + "select/second/column/pkreview";
    }

    /**
     * The page the given server number serves: 1 is the monthly-VIP payment page.
     */
    public static String getServerUrl(int type) {
        // Only 1 has a page of its own; every other number, negative ones included, falls back to
        // the bare root, so getServerUrl(2) returns SERVER_ROOT.
        switch (type) {
            case 1:
                return SERVER_ROOT + "h5/vip/pay";
            default:
                return SERVER_ROOT;
        }
    }

    public static String getUserAgent(Context context) {
        // Assembled on each call. For example, version 2.1 on release 13 gives QQReader/2.1
        // (Android 13; followed by the device model and a closing bracket. When the version lookup
        // fails, the part after the slash is empty.
        return "QQReader/" + getVersionName(context) + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getVersionName(Context context) {
        try {
            // Looks up this app's own package with flags 0. Should versionName be null, callers
            // that concatenate it write the text null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The value of a setting a web page asks for by number: 1 the server root, 3 the cookie.
     */
    public static String getConfigValue(int key) {
        // Keys other than 1 and 3 get the empty string, so a caller cannot tell an unknown key
        // from an unset cookie.
        switch (key) {
            case 1:
                return SERVER_ROOT;
            case 3:
                // Read at call time, so a value assigned to cookieValue after class initialization
                // is returned, unlike the derived addresses.
                return cookieValue;
            default:
                return "";
        }
    }

    /**
     * The parameters every web page gets: version and platform.
     */
    public static String getCommonParams(Context context) {
        // Has no leading ? or &, so the caller must add the separator. For example, version 2.1
        // gives version=2.1&platform=android, and a failed lookup gives version=&platform=android.
        return "version=" + getVersionName(context) + "&platform=android";
    }
}
