/*
 * Holds process-wide settings as public static fields: sizes and counters, feature switches,
 * device checks read from android.os.Build, file and database paths, action names and extra keys,
 * and drawable id arrays. Java runs the field initializers and the static block once, in source
 * order, when the class is first used. So every derived path captures the values of appDataDir,
 * rootDir, internalFilesDir and prefix at that moment. Loading the class also calls
 * ReaderApplication.getApplicationImp() for its files and external cache directories, so the
 * application object must exist before the first access. Only initialized is private, behind a
 * getter and setter.
 */
package com.qq.reader.common.config;

import android.os.Build;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.StorageUtils;

import java.io.File;

public class AppConfig {

   /**
    * Thresholds of 500,000 and 600,000; their units are not stated in this class, and as public
    * non-final statics any code can retune them at runtime.
    */
   public static int smallBufferSize = 500000;
   public static int mediumBufferSize = 600000;

   /**
    * 60000 × 120 = 7,200,000, evaluated in int without overflow; read as milliseconds this is two
    * hours.
    */
   public static int cacheTimeoutMillis = 60000 * 120;

   /**
    * Starts at zero, like the other counters further down.
    */
   public static int retryCount = 0;

   public static boolean debugMode = false;

   /**
    * Starts at -1, as do the override and level fields below; nothing in this class assigns them
    * afterwards.
    */
   public static float fontScale = -1f;

   public static int screenWidthOverride = -1;

   public static int screenHeightOverride = -1;

   public static int fontSizeLevel = -1;

   public static int themeLevel = -1;

   public static int layoutLevel = -1;

   public static String channelId = "";

   /**
    * Every enable switch from here down starts false, and nothing in this class sets any of them
    * to true.
    */
   public static boolean enableLogUpload = false;

   public static boolean enableCrashReport = false;

   public static boolean enableAdBlock = false;

   public static boolean enablePush = false;

   public static boolean enableNightMode = false;

   public static boolean enableOfflineMode = false;

   public static boolean enableFlagR = false;

   public static boolean enableSync = false;

   public static boolean enableAutoUpdate = false;

   public static boolean enableTraceLog = false;

   public static boolean enableGesture = false;

   /**
    * 100 × 1000 × 1000 = 100,000,000 is computed in int and then widened to long; it fits below
    * Integer.MAX_VALUE, as does the 200,000,000 on the next field.
    */
   public static long maxDiskCacheBytes = 100 * 1000 * 1000;

   public static long maxMemoryCacheBytes = 200 * 1000 * 1000;

   public static boolean enableFastScroll = false;

   public static boolean enableBookmarkSync = false;

   public static boolean enableStatReport = false;

   public static long lastSyncTime = 0;

   /**
    * Starts null, not empty, so readers need a null check before use.
    */
   public static String userToken = null;

   /**
    * Neither this array nor screenDensityDpi below has an initializer, so the array is null and
    * the dpi 0 until other code sets them.
    */
   public static float[] densityScales;

   public static int screenDensityDpi;

   /**
    * Held as a String, so a numeric comparison needs parsing first.
    */
   public static String appVersionCode = "10014656";

   /**
    * Build.VERSION.SDK is the API level as text; Integer.valueOf parses it, and a non-numeric
    * value would throw during class initialization. True for API 14 and above.
    */
   public static boolean isModernSdk =
       Build.VERSION.SDK != null && Integer.valueOf(Build.VERSION.SDK) >= 14 ? true : false;

   /**
    * True below API 11; for API 11 to 13 both this and isModernSdk are false.
    */
   public static boolean isLegacySdk =
       Build.VERSION.SDK != null && Integer.valueOf(Build.VERSION.SDK) < 11 ? true : false;

   /**
    * Assigned by the static block that follows, which Java runs after the initializers above and
    * before skinName's, in source order.
    */
   public static boolean isOldAndroid = false;

   static {
      // With a null SDK string the flag keeps its false default.
      if (Build.VERSION.SDK != null) {
         int tempSdk = Integer.valueOf(Build.VERSION.SDK);

         // Worked cases: SDK 15 gives true, SDK 16 false, SDK 7 true, SDK 10 false.
         if ((tempSdk >= 14 && tempSdk < 16) || (tempSdk < 8)) {
            isOldAndroid = true;
         }
      }
   }

   /**
    * No initializer, so null until assigned.
    */
   public static String skinName;

   /**
    * Uppercases Build.DEVICE first, so 'lt' and 'LT' prefixes both match.
    */
   public static boolean isLtDevice =
       Build.DEVICE != null && Build.DEVICE.toUpperCase().startsWith("LT") ? true : false;

   /**
    * Lowercases the brand first, so 'Samsung' and 'SAMSUNG' both match.
    */
   public static boolean isSamsung =
       Build.BRAND != null && Build.BRAND.toLowerCase().startsWith("samsung") ? true : false;

   /**
    * Java binds && tighter than || and both tighter than ?:, so this reads as (DEVICE non-null and
    * MODEL starting 'GT-I950') or MODEL starting 'GT-I930'.
    */
   public static boolean isGalaxyModel = Build.DEVICE != null && Build.MODEL.toUpperCase()
       .startsWith("GT-I950") || Build.MODEL.toUpperCase().startsWith("GT-I930") ? true : false;

   /**
    * String concatenation turns a null part into 'null'; manufacturer 'Acme' and model 'X1' give
    * 'Acme_X1'.
    */
   public static String deviceSignature = Build.MANUFACTURER + "_" + Build.MODEL;

   /**
    * Uppercase prefix test on Build.DEVICE, like isLtDevice.
    */
   public static boolean isMxDevice =
       Build.DEVICE != null && Build.DEVICE.toUpperCase().startsWith("MX") ? true : false;

   /**
    * Lowercase prefix test on the brand, like isSamsung.
    */
   public static boolean isMeizu =
       Build.BRAND != null && Build.BRAND.toLowerCase().startsWith("meizu") ? true : false;

   /**
    * Exact name match ignoring case, not a prefix test, so 'hwmt7' and 'HWMT7' match but 'hwmt7x'
    * does not.
    */
   public static boolean isHuaweiMt7 =
       Build.DEVICE != null && Build.DEVICE.equalsIgnoreCase("hwmt7") ? true : false;

   /**
    * Ends with '/', so fields below append relative names without a leading slash; it is the base
    * for most external-storage paths here.
    */
   public static String appDataDir = StorageUtils.getStorageRootPath() + "/QQGReader/";

   /**
    * Internal application files directory
    */
   public static String internalFilesDir =
       ReaderApplication.getApplicationImp().getFilesDir().getAbsolutePath() + File.separator;

   /**
    * appDataDir already ends in '/', so this string contains '//.nomedia'; path lookup treats
    * repeated separators as one.
    */
   public static String noMediaFile = appDataDir + "/.nomedia";

   /**
    * Capital 'Download/', while DOWNLOAD_DIR below uses lowercase 'download/'; the strings differ
    * and, on a case-sensitive file system, name two directories.
    */
   public static String downloadDir = appDataDir + "Download/";

   /**
    * Copies the reference appDataDir holds at load time; reassigning appDataDir later does not
    * move rootDir or the paths built from it.
    */
   public static String rootDir = appDataDir;

   /**
    * Same load-time copy, here of internalFilesDir.
    */
   public static String internalDir = internalFilesDir;

   public static String skinDir = rootDir + "skin/";

   public static String decorationDir = rootDir + "decoration/";

   /** where the user's saved pictures and other downloads go */
   public static String DOWNLOAD_DIR = rootDir + "download/";

   /**
    * Still empty when every prefix-based path below is built, so each resolves to '/' plus the
    * bare name, e.g. '<external cache>/nativedata'; setting prefix later changes none of them.
    */
   public static String prefix = "";

   public static String accountDbPath = appDataDir + "acc.db";

   /**
    * getExternalCacheDir() returns a File joined through toString(); if it returns null, as
    * Android does when external storage is unavailable, the path starts with 'null'.
    */
   public static String nativeDataDir =
       ReaderApplication.getApplicationImp().getExternalCacheDir() + "/nativedata";

   public static String feedDataDir =
       ReaderApplication.getApplicationImp().getExternalCacheDir() + "/feeddata";

   public static String newFeedDataDir =
       ReaderApplication.getApplicationImp().getExternalCacheDir() + "/newfeeddata";

   public static String failedTaskDataDir =
       ReaderApplication.getApplicationImp().getExternalCacheDir() + "/failedtaskdata";

   /**
    * With prefix empty this equals nativeDataDir; the same pairing holds for feedCacheDir,
    * newFeedCacheDir and failedTaskCacheDir with their DataDir counterparts.
    */
   public static String nativeDataCacheDir =
       ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + prefix + "nativedata";

   /**
    * prefix is inserted twice; while it is empty the result is '<external cache>/buyrecord'.
    */
   public static String buyRecordDir =
       ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + prefix + prefix
           + "buyrecord";

   /**
    * A key string, not a path; with an empty prefix it is just 'selectedtag'.
    */
   public static String selectedTagKey = prefix + "selectedtag";

   /**
    * Built from the storage root, not appDataDir, so it lies outside the QQGReader directory.
    */
   public static String ebookDir = StorageUtils.getStorageRootPath() + "/Tencent/QQReader/ebook/";

   /**
    * No trailing separator.
    */
   public static String qTempDir = StorageUtils.getStorageRootPath() + "/Qtemp";

   public static String feedCacheDir =
       ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + prefix + "feeddata";

   public static String newFeedCacheDir =
       ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + prefix + "newfeeddata";

   public static String failedTaskCacheDir =
       ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + prefix
           + "failedtaskdata";

   /**
    * audioDataDir has no trailing '/', while tempAudioDir and audioDir below end with one, so
    * callers join file names to them differently.
    */
   public static String audioDataDir =
       ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + prefix + "audiodata";

   public static String tempAudioDir =
       ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + prefix + "tempaudio/";

   public static String audioDir =
       ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + prefix + "audio/";

   public static String memoryDir = appDataDir + "memory/";

   public static String uploadImageDir = appDataDir + "upload/img/";

   /**
    * Ends with '/', unlike commentsDraftDir below.
    */
   public static String dailyTaskDir =
       ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + prefix + "dailytask/";

   public static String commentsDraftDir =
       ReaderApplication.getApplicationImp().getExternalCacheDir() + "/" + prefix
           + "commentsdraft";

   /**
    * findPageDataDir uses appDataDir and topDataDir uses rootDir; both bases hold the same string
    * at load, so the two directories are siblings under 'datacache/'.
    */
   public static String findPageDataDir = appDataDir + "datacache/findpage/";

   public static String topDataDir = rootDir + "datacache/top/";

   /**
    * Final fields like this one keep their load-time path for the life of the process; the
    * non-final ones can be redirected by any code that assigns them.
    */
   public static final String plugInImageDir = appDataDir + "PlugInImg/";

   public static final String plugInDir = appDataDir + "PlugIn/";

   public static final String bookDir = appDataDir + "bk/";

   public static String pluginDbPath = appDataDir + "plugin.db";

   public static final String noticeDbPath = appDataDir + "notice.db";

   @Deprecated
   public static final String defaultMDbPath = appDataDir + "bkd/default.m";

   public static String pdfDbPath = appDataDir + "bkd/pdf.db";

   public static String wpsDbPath = appDataDir + "bkd/wps.db";

   public static final String defaultMusicDbPath = appDataDir + "musicdb/default.db";

   public static final String searchHistoryDbPath = appDataDir + "searchhistory.db";

   public static final String advDbPath = appDataDir + "adv.db";

   public static final String webPageAdvDbPath = appDataDir + "webpageadv.db";

   public static final String configDbPath = appDataDir + "config.db";

   public static final String recordDbPath = appDataDir + "record.db";

   public static final String recordZipDbPath = appDataDir + "recordzip.db";

   public static final String webColumnDbPath = appDataDir + "webcolumn.db";

   public static final String recommendDbPath = appDataDir + "home/recommend.db";

   public static final String pushMsgDbPath = appDataDir + "pushmsg.db";

   public static final String statDir = appDataDir + "stat/";

   public static final String userDir = appDataDir + "user/";

   /**
    * '.q' extension instead of '.db', inside the bkd directory.
    */
   public static final String readerZoneDbPath = appDataDir + "bkd/readerzone.q";

   /**
    * No trailing separator, unlike most directory fields.
    */
   public static final String booksDir = appDataDir + "books";

   /**
    * Same string as plugInDir.
    */
   public static final String plugInDirAlt = appDataDir + "PlugIn/";

   public static final String qqWebsiteDbPath = appDataDir + "qqwebsite.db";

   public static final String ipListDbPath = appDataDir + "iplist.db";

   public static final String onlineHistoryDbPath = appDataDir + "Online/history.db";

   /**
    * Built from rootDir, which equals appDataDir at load, so it sits beside onlineHistoryDbPath in
    * 'Online/'.
    */
   public static String audioDownloadInfoDbPath = rootDir + "Online/audioDownloadInfo.db";

   public static final String musicBooksDir = appDataDir + "Download/MusicBooks";

   public static final String downloadMusicListDbPath = appDataDir + "Download/downloadMusicList.db";

   public static final String downloadListDbPath = appDataDir + "Download/downloadList.db";

   public static final String wxiosDir = appDataDir + "Download/wxios";

   /**
    * Two locations: this one at the data root, the final one under 'db/'.
    */
   public static String bookLimitFreeDbPath = appDataDir + "booklimitfree.db";
   public static final String bookLimitFreeDbPathAlt = appDataDir + "db/booklimitfree.db";

   public static String moreInfoDbPath = appDataDir + "moreinfo.db";

   public static String hiyInfoDbPath = appDataDir + "hiyinfo.db";

   /**
    * Uses the internal files directory, not external storage; getFilesDir() is a File joined via
    * toString().
    */
   public static final String baiduTtsDir =
       ReaderApplication.getApplicationImp().getFilesDir() + "/" + prefix + "baidutts/";

   public static final String debugDir = appDataDir + "Debug";

   public static final String personalDbPath = appDataDir + "personal.db";

   public static final String orderDbPath = appDataDir + "order.db";

   public static final String chmTempDir = appDataDir + "chmTemp/";

   /**
    * A file path, not a directory.
    */
   public static final String imageTempPath = appDataDir + "imageTemp/image.png";

   public static String readingDbPath = appDataDir + "reading.db";

   public static String bkdDir = appDataDir + "bkd/";

   /**
    * Relative; callers must join it to a base directory such as appDataDir.
    */
   public static String bkdRelativeDir = "bkd/";

   /**
    * Derived from bkdDir, giving appDataDir + 'bkd/default.db'.
    */
   public static String bkdDefaultDbPath = bkdDir + "default.db";

   public static String tidDbPath = appDataDir + "tid.db";

   public static String chaDir = appDataDir + "cha/";

   public static String downloadRootDir = appDataDir + "Download/";

   /**
    * No trailing separator.
    */
   public static String booksDownloadDir = downloadRootDir + "Books";

   public static String downloadDbPath = downloadRootDir + "download.db";

   public static String onlineDir = appDataDir + "Online/";

   public static String onlineDbPath = onlineDir + "online.db";

   public static String cloudListBigDbPath = appDataDir + "Cloud/cloudlist_big.db";

   public static String cloudListDbPath = appDataDir + "Cloud/cloudlist.db";

   public static String cloudNoteDbPath = appDataDir + "Cloud/cloudnote.db";

   /**
    * Kept in internal storage rather than under appDataDir.
    */
   public static String remarksDbPath = internalFilesDir + "remarks.db";

   public static String questionDbPath = appDataDir + "question.db";

   public static String endPageDbPath = appDataDir + "endpage.db";

   public static String rookieGiftDbPath = appDataDir + "rookiegift.db";

   public static String gameCouponDbPath = rootDir + "gamecoupon.db";

   public static String fansClubDbPath = rootDir + "fansclub.db";

   public static String channelDbPath = rootDir + "channel.db";

   public static String extendedReminderDbPath = appDataDir + "extended_reminder.db";

   /**
    * From here to channelDbPathAlt, each Alt field repeats the string of an earlier field except
    * accountDbPathAlt, which ends in 'account.db' where accountDbPath ends in 'acc.db'.
    */
   public static final String readingDbPathAlt = appDataDir + "reading.db";

   public static String bkdDirAlt = appDataDir + "bkd/";

   /**
    * Same string as accountDbPathSys further down.
    */
   public static final String accountDbPathAlt = appDataDir + "account.db";

   public static final String tidDbPathAlt = appDataDir + "tid.db";

   public static final String chaDirAlt = appDataDir + "cha/";

   public static String downloadDirAlt = appDataDir + "Download/";

   public static String onlineDirAlt = appDataDir + "Online/";

   public static final String cloudListDbPathAlt = appDataDir + "Cloud/cloudlist.db";

   public static final String cloudListBigDbPathAlt = appDataDir + "Cloud/cloudlist_big.db";

   public static String cloudNoteDbPathAlt = appDataDir + "Cloud/cloudnote.db";

   public static String remarksDbPathAlt = internalFilesDir + "remarks.db";

   public static String questionDbPathAlt = appDataDir + "question.db";

   public static String endPageDbPathAlt = appDataDir + "endpage.db";

   public static String gameCouponDbPathAlt = rootDir + "gamecoupon.db";

   /**
    * Built from appDataDir where fansClubDbPath uses rootDir; the strings match at load.
    */
   public static String fansClubDbPathAlt = appDataDir + "fansclub.db";

   public static String channelDbPathAlt = appDataDir + "channel.db";

   /**
    * This block builds on rootDir, which holds appDataDir's value at load.
    */
   public static String cloudVersionDbPath = rootDir + "cloudversion.db";
   public static String cloudVersionBigDbPath = rootDir + "cloudversion_big.db";
   public static String accountDbPathSys = rootDir + "account.db";
   public static String activateShelfDbPath = rootDir + "activateshelf.db";
   public static String qMessageDbPath = rootDir + "qmessage.db";
   public static String activityDbPath = rootDir + "activity.db";
   public static String redPacketSquareDbPath = rootDir + "redPacketSquare.db";
   public static String worldNewsDbPath = rootDir + "worldNews.db";
   public static String findPageDbPath = rootDir + "findpage.db";
   /**
    * No '.db' extension here or on feedDynamicRecommendDbPath.
    */
   public static String feedRecommendDbPath = rootDir + "feed_recommend_db";
   /**
    * 'feed_tabs.db', a different file name from feedTabsDbPath's 'feedtabs.db' below.
    */
   public static String FEED_TABS_DB_PATH = rootDir + "feed_tabs.db";
   public static String feedDynamicRecommendDbPath = rootDir + "feed_dynamic_recommend_db";
   public static String kapaiInfoDbPath = rootDir + "kapaiInfo.db";
   public static String fasDbPath = rootDir + "fas.db";
   public static String newSignFile = rootDir + "newsign.q";

   /**
    * Both xlog directories live in internal storage, not under appDataDir.
    */
   public static String xlogCacheDir = internalFilesDir + "xlog/cache/";
   public static String xlogDir = internalFilesDir + "xlog/xlog/";

   public static String logDir = appDataDir + "log/";

   public static String statisticLogsPath = appDataDir + "statisticlogs.txt";
   public static String ownStatLogPath = appDataDir + "ownstat.log";
   public static String rdmStatLogPath = appDataDir + "rdmstat.log";
   public static String feedTabsDbPath = appDataDir + "feedtabs.db";
   /**
    * Copies the String reference at load; reassigning feedTabsDbPath afterwards leaves this alias
    * on the old path.
    */
   public static String feedTabsDbPathAlias = feedTabsDbPath;

   public static String redDotDbPath = appDataDir + "reddot.db";
   /**
    * Same load-time copy as feedTabsDbPathAlias.
    */
   public static String redDotDbPathAlias = redDotDbPath;

   /**
    * Path of protocol file
    */
   public static final String protocolFilePath = appDataDir + "protocol.q";

   /**
    * Starts false; nothing in this class changes it except setInitialized.
    */
   private static boolean initialized = false;

   public static boolean getInitialized() {
      return initialized;
   }

   /**
    * Stores the flag as given; nothing here reacts to the change or prevents setting it back to
    * false.
    */
   public static void setInitialized(boolean flag) {
      initialized = flag;
   }

   /**
    * These counters start at zero and are plain public ints with no bounds checks in this class.
    */
   public static int pendingTaskCount = 0;

   public static int failCount = 0;

   public static int retryLimit = 0;

   public static int loadingCount = 0;

   public static int offlineCount = 0;

   public static int pendingSyncCount = 0;

   /**
    * Starts at 2.0.
    */
   public static float zoomRatio = 2.0f;

   /**
    * Tab, page and mode indices start at 0.
    */
   public static int selectedTab = 0;

   public static int lastTab = 0;

   public static int selectedPage = 0;

   public static int viewMode = 0;

   public static int sortMode = 0;

   public static String correctErrBookAction = "com.qq.reader.correcterrbook";

   public static String correctSyncChapterAction = "com.qq.reader.correct.syncchapter";

   public static String correctChapterPushAction = "com.qq.reader.correct.chapterpush";

   public static String redPointChangeAction = "com.qq.reader.redpoint_change";

   public static String appCategoryGotoAction = "com.qq.reader.mark.appcategorygotoallreceiver";

   public static String categoryGotoAllAction = "com.qq.reader.category.goto.all";

   /**
    * Has no package-style prefix, unlike the surrounding actions.
    */
   public static String bookshelfAddSuccessAction = "bookshelf_add_bookshelf_success";

   public static String msgAction = "com.qq.reader.msg";

   public static String disappearAction = "com.qq.reader.disappear";

   public static String newUserAction = "com.qq.reader.newuser";

   public static String isOnKey = "isOn";

   public static String pathKey = "path";

   public static String toWebAction = "com.qq.reader.toWeb";

   public static String musicUninstallAction = "com.qq.reader.musicuninstall";

   public static String activateBookAction = "com.qq.reader.activate.book";

   public static String myPlaceRedPointAction = "com.qq.reader.myplace.redpoint";

   public static String allAdvAction = "com.qq.reader.all.adv";

   public static String avatarAction = "com.qq.reader.avatar";

   public static String imageTestAction = "com.qq.reader.imagetest";

   public static String bookNewsAction = "com.qq.reader.booknews";

   /**
    * Reads 'com.qq.read.cloud', not 'com.qq.reader.' like its neighbours; bookIdParamKey below
    * embeds this exact text.
    */
   public static String cloudAction = "com.qq.read.cloud";

   public static String bookshelfNewTipAction = "com.qq.reader.bookshelf_newtip";

   public static String bookshelfNotificationAction = "com.qq.reader.bookshelf_notification";

   public static String discoveryNewTipAction = "com.qq.reader.discovery_newtip";

   public static String discoveryNewTipGoneAction = "com.qq.reader.discovery_newtip_gone";

   /**
    * genePostUpdateAltAction holds the identical string, so the two fields are interchangeable.
    */
   public static String genePostUpdateAction = "broadcast.action.gene.post.update";
   public static String genePostUpdateAltAction = "broadcast.action.gene.post.update";

   public static String dbUpdateAction = "com.qq.reader.dbupdate";

   /**
    * Built at load from cloudAction, giving 'param_bookid_com.qq.read.cloud'; reassigning
    * cloudAction later does not update it.
    */
   public static String bookIdParamKey = "param_bookid_" + cloudAction;

   public static String messageGotAction = "com.qq.reader.message.got";

   public static String messageRefreshAction = "com.qq.reader.message.refresh";

   public static String userUpgradeAction = "com.qq.reader.user.upgrade";

   public static String actGotAction = "com.qq.reader.act.got";

   public static String switchAccountAction = "com.qq.reader.switch.account";

   public static String switchNetAction = "com.qq.reader.switch.net";

   public static String switchUserLikeAction = "com.qq.reader.switch.userlike";

   public static String switchGeneAction = "com.qq.reader.switch.gene";

   public static String loginOutAction = "com.qq.reader.login.out";

   public static String loginGetProfileAction = "com.qq.reader.login.getprofile";

   /**
    * Keys from here to tabIndexKey are plain strings, not actions.
    */
   public static String loginOutMsgKey = "login.out.msg";

   public static String loginOutOutOfDateKey = "login.out.msg.outofdate";

   public static String loginOutUinKey = "login.out.uin";

   public static String bookUrlKey = "book_url";

   public static String mainTabIndexKey = "main_tab_index";

   public static String tabIndexKey = "tab_index";

   /**
    * Sits inside the plugin directory, under 'TxtStyle/'.
    */
   public static String txtStyleDir = appDataDir + "PlugIn/TxtStyle/";

   /** Plugin root directory */
   public static final String plugInDirRoot = AppConfig.appDataDir + "PlugIn/";

   /**
    * Three entries, all the same drawable, so any index from 0 to 2 gives the default cover.
    */
   public static final int[] bookDefaultCoverIds =
       new int[] { R.drawable.book_default_cover, R.drawable.book_default_cover,
           R.drawable.book_default_cover };

   /**
    * The cache paths below qualify this as AppConfig.offlineDir, which Java allows even before the
    * declaration, so keeping this line above them is what stops them reading null.
    */
   public static final String offlineDir = AppConfig.appDataDir + ".offline/";

   /**
    * Six keys start empty; nothing in this class fills them.
    */
   public static String cacheKeyA = "";
   public static String cacheKeyB = "";
   public static String cacheKeyC = "";
   public static String cacheKeyD = "";
   public static String cacheKeyE = "";
   public static String cacheKeyF = "";

   public static final String dataCacheDir = AppConfig.offlineDir + "data_cache/";

   public static final String imgCacheDir = AppConfig.offlineDir + "img_cache/";

   public static final String bcTxtPath = AppConfig.offlineDir + "bc.txt";

   /**
    * Both start false.
    */
   public static boolean resetPending = false;

   public static boolean offlineReady = false;

   /**
    * Five keys at indices 0 to 4.
    */
   public static final String[] bookLibTabKeys =
       new String[] { "pn_bookLib_boy", "pn_bookLib_girl", "pn_bookLib_publish",
           "pn_bookLib_comic", "pn_bookLib_audio" };

   public static String lastSelectedKey = "";
   /**
    * Eleven drawables; index n gives bookclub_user_tag_n for n from 0 to 10.
    */
   public static int[] userTagIcons = new int[] { R.drawable.bookclub_user_tag_0,
       R.drawable.bookclub_user_tag_1, R.drawable.bookclub_user_tag_2,
       R.drawable.bookclub_user_tag_3, R.drawable.bookclub_user_tag_4,
       R.drawable.bookclub_user_tag_5, R.drawable.bookclub_user_tag_6,
       R.drawable.bookclub_user_tag_7, R.drawable.bookclub_user_tag_8,
       R.drawable.bookclub_user_tag_9, R.drawable.bookclub_user_tag_10 };

   /**
    * Ten drawables numbered from 1, so index n gives activity tag n + 1: index 0 is tag 1 and
    * index 9 is tag 10.
    */
   public static int[] userActivityTagIcons = new int[] { R.drawable.bookclub_user_activity_tag_1,
       R.drawable.bookclub_user_activity_tag_2, R.drawable.bookclub_user_activity_tag_3,
       R.drawable.bookclub_user_activity_tag_4, R.drawable.bookclub_user_activity_tag_5,
       R.drawable.bookclub_user_activity_tag_6, R.drawable.bookclub_user_activity_tag_7,
       R.drawable.bookclub_user_activity_tag_8, R.drawable.bookclub_user_activity_tag_9,
       R.drawable.bookclub_user_activity_tag_10 };

   public static String internalPackage = "com.qq.reader.internale.package";
   /**
    * Starts false.
    */
   public static boolean shortcutCreated = false;

   /**
    * Starts null, not empty.
    */
   public static String pendingKey = null;

}
