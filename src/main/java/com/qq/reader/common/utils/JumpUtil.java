package com.qq.reader.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.activity.MainActivity;
import com.qq.reader.activity.NewLoginActivity;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;

/**
 * Opens the app's screens. Each method builds the intent of one screen from what its caller knows;
 * the JumpActivityParameter, where given, asks for a result (request code) or hands on the qurl that
 * led here.
 */
public class JumpUtil {

    /** the web page screen and the extra that holds its address */
    private static final String WEB_BROWSER = "com.qq.reader.activity.WebBrowserForContents";
    private static final String WEB_CONTENT = "com.qq.reader.WebContent";

    public static final String KEY_QURL = "key_qurl";

    private static void startActivity(Activity activity, Intent intent, JumpActivityParameter parameter) {
        if (activity == null) {
            return;
        }
        int requestCode = -1;
        if (parameter != null) {
            requestCode = parameter.getRequestCode();
            if (parameter.getQurl() != null) {
                intent.putExtra(KEY_QURL, parameter.getQurl());
            }
        }
        if (requestCode != -1) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    private static void startActivity(Activity activity, Class<?> screen, Bundle extras, JumpActivityParameter parameter) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(activity, intent, parameter);
    }

    // ------------------------------------------------------------ native pages

    /**
     * Opens the native page that the extras name (KEY_JUMP_PAGENAME).
     */
    public static void goToNativePage(Activity activity, Bundle extras, JumpActivityParameter parameter) {
        startActivity(activity, NativeBookStoreTwoLevelActivity.class, extras, parameter);
    }

    // ------------------------------------------------------------ web pages

    public static void openWebPage(Activity activity, String url, JumpActivityParameter parameter) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, WEB_BROWSER);
        intent.putExtra(WEB_CONTENT, url);
        startActivity(activity, intent, parameter);
    }

    public static void openUserAgreement(Activity activity) {
        openWebPage(activity, AppConfig3.H5_URL + "useragreement.html", null);
    }

    public static void openPrivacyPolicy(Activity activity) {
        openWebPage(activity, AppConfig3.H5_URL + "privacypolicy.html", null);
    }

    /**
     * A help centre answer, qid the question's id.
     */
    public static void goHelpCenterDetail(Activity activity, int qid) {
        openWebPage(activity, "helpDetail.html?id=" + qid, null);
    }

    // ------------------------------------------------------------ login

    /**
     * The login screen; its result comes back under request code 4098 unless the parameter asks
     * for another.
     */
    public static void goToLogin(Activity activity, JumpActivityParameter parameter) {
        if (parameter == null) {
            parameter = new JumpActivityParameter().setRequestCode(4098);
        }
        startActivity(activity, NewLoginActivity.class, null, parameter);
    }

    // ------------------------------------------------------------ home

    public static void goToMainPage(Activity activity, JumpActivityParameter parameter) {
        startActivity(activity, MainActivity.class, null, parameter);
    }

    /**
     * The home screen; with backToMain the screens above it close.
     */
    public static void goMainActivity(Activity activity, JumpActivityParameter parameter, boolean backToMain) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        if (backToMain) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(activity, intent, parameter);
    }

    // ------------------------------------------------------------ native pages of the community

    /**
     * A native page in its own screen: the page that pageName names, built from the extras.
     */
    private static void openNativePage(Activity activity, String pageName, Bundle extras, JumpActivityParameter parameter) {
        extras.putString("KEY_JUMP_PAGENAME", pageName);
        startActivity(activity, NativeBookStoreTwoLevelActivity.class, extras, parameter);
    }

    /**
     * A topic's detail, from is where it was opened (for the stat).
     */
    public static void openTopicDetail(Activity activity, String topicName, String topicId, int from, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("LOCAL_STORE_IN_TITLE", topicName);
        extras.putString("topic_comment_id", topicId);
        extras.putInt("from", from);
        openNativePage(activity, "topicdetail", extras, parameter);
    }

    /**
     * The earlier topics of a book.
     */
    public static void openPreviousTopicList(Activity activity, long bid, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("URL_BUILD_PERE_BOOK_ID", bid);
        openNativePage(activity, "topicintrolist", extras, parameter);
    }

    /**
     * The fans tasks of a book's fans club.
     */
    public static void goToFansTask(Activity activity, long bid, int ctype, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("URL_BUILD_PERE_BOOK_ID", bid);
        extras.putInt("CTYPE", ctype);
        openNativePage(activity, "fanstask", extras, parameter);
    }

    /**
     * One gift of a fans club; from is where it was opened.
     */
    public static void openFansGiftDetail(Activity activity, String bid, String giftId, String giftName, int ctype,
            JumpActivityParameter parameter, String from) {
        Bundle extras = new Bundle();
        extras.putString("bid", bid);
        extras.putString("fans_gift_id", giftId);
        extras.putString("LOCAL_STORE_IN_TITLE", giftName);
        extras.putInt("CTYPE", ctype);
        extras.putString("from", from);
        openNativePage(activity, "fansgiftdetail", extras, parameter);
    }

    /**
     * The VIP monthly page; channel names the entrance for the stat.
     */
    public static void openVipMonthlyPage(Activity activity, String channel) {
        openWebPage(activity, AppConfig3.H5_URL + "vip.html?channel=" + channel, null);
    }

    /**
     * The hot comments of a chapter, from floor floorIndex on, floorNext at a time.
     */
    public static void goToHotChapterComments(Activity activity, String title, String bid, String chapterId, String chapterUuid,
            boolean isShowQA, boolean isFinish, int floorIndex, int floorNext, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("LOCAL_STORE_IN_TITLE", title);
        extras.putLong("URL_BUILD_PERE_BOOK_ID", Long.parseLong(bid));
        extras.putInt("URL_BUILD_PERE_CHAPTER_ID", Integer.parseInt(chapterId));
        extras.putLong("URL_BUILD_PERE_CHAPTER_UUID", Long.parseLong(chapterUuid));
        extras.putBoolean("LOCAL_STORE_KEY_IS_SHOW_QA", isShowQA);
        extras.putBoolean("LOCAL_STORE_KEY_IS_FINISH", isFinish);
        extras.putInt("floor_index", floorIndex);
        extras.putInt("floor_next", floorNext);
        extras.putInt("CTYPE", 7);
        openNativePage(activity, "hotchaptercomment", extras, parameter);
    }

    /**
     * The famous-author-say page at a tab and column.
     */
    public static void goFamousAuthorSay(Activity activity, int tab, int columnId, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("KEY_PAGEINDEX", tab);
        extras.putInt("column_id", columnId);
        openNativePage(activity, "famousauthorsay", extras, parameter);
    }

    /**
     * One series of an author's cards.
     */
    public static void openKapaiSeries(Activity activity, String intervieweeId, int seriesId, String seriesName, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("kapai_interviewee_id", intervieweeId);
        extras.putInt("kapai_series_id", seriesId);
        extras.putString("kapai_series_name_key", seriesName);
        openNativePage(activity, "kapaiseries", extras, parameter);
    }

    /**
     * One card of a series; ids are the series' card ids, position the card's place among them.
     */
    public static void openKapaiDetail(Activity activity, String intervieweeId, int cardId, int position, String ids,
            String thumbnail, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("kapai_interviewee_id", intervieweeId);
        extras.putInt("kapai_id", cardId);
        extras.putInt("kapai_detail_position", position);
        extras.putString("kapai_detail_id_str", ids);
        extras.putString("kapai_thumbnail", thumbnail);
        openNativePage(activity, "kapaidetail", extras, parameter);
    }
}
