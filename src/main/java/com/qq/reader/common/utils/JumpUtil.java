package com.qq.reader.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.activity.MainActivity;
import com.qq.reader.activity.NewLoginActivity;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.cservice.onlineread.OnlineTag;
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
        startActivity(activity, screen.getName(), extras, parameter);
    }

    /**
     * A screen named by its class, so that a jump to it builds before the screen does.
     */
    private static void startActivity(Activity activity, String screen, Bundle extras, JumpActivityParameter parameter) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(activity, intent, parameter);
    }

    // ------------------------------------------------------------ reading

    /**
     * Reads an online book by its id: the reading screen opens the chapter its tag keeps, or the
     * first chapter of a book not read before (a new tag under the book's folder). The book's type
     * (0, or 9 kept as 9), the flag and the source the callers pass are not read by the screen.
     */
    public static void openBook(Activity activity, long bid, String bookName, int bookType, boolean flag, int from,
            JumpActivityParameter parameter) {
        String id = String.valueOf(bid);
        OnlineTag tag = OnlineTagDao.getInstance().getOnlineTag(id);
        if (tag == null) {
            tag = new OnlineTag(id, OnlineTagDao.getBookDir(id), System.currentTimeMillis()).setBookName(bookName).setCurChapterId(1);
            OnlineTagDao.getInstance().saveTag(tag);
        }
        Bundle extras = new Bundle();
        extras.putString("filepath", tag.getBookPath());
        extras.putBoolean("com.qq.reader.fromonline", true);
        startActivity(activity, ReaderPageActivity.class, extras, parameter);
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
    public static void goToFansTask(Activity activity, long bid, int ctype, String position, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("URL_BUILD_PERE_BOOK_ID", bid);
        extras.putInt("CTYPE", ctype);
        extras.putString("position", position);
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
        extras.putString("LOCAL_STORE_IN_TITLE", seriesName);
        startActivity(activity, "com.qq.reader.module.kapai.act.NativeBookStoreKapaiSeriesActivity", extras, parameter);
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
        startActivity(activity, "com.qq.reader.module.kapai.act.NativeBookStoreKapaiDetailActivity", extras, parameter);
    }

    /**
     * The cards an author has drawn, series by series.
     */
    public static void goUserSeriesMain(Activity activity, String intervieweeId, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("kapai_interviewee_id", intervieweeId);
        openNativePage(activity, "kapaimain", extras, parameter);
    }

    // ------------------------------------------------------------ book

    /**
     * A book's detail page; statParams (JSON) and the extras go with it for the page's stat.
     */
    public static void goBookDetail(Activity activity, String bid, String statParams, Bundle extras, JumpActivityParameter parameter) {
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putLong("URL_BUILD_PERE_BOOK_ID", Long.parseLong(bid));
        args.putString("stat_params", statParams);
        openNativePage(activity, "pn_bookdetailpage", args, parameter);
    }

    /**
     * The listen-book detail page of an audio book.
     */
    public static void goAudioBookDetail(Activity activity, String mediaId, String statParams, Bundle extras, JumpActivityParameter parameter) {
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putString("mediaId", mediaId);
        args.putString("stat_params", statParams);
        openNativePage(activity, "audiodetail", args, parameter);
    }

    /**
     * What is made around a book (its "surrounding").
     */
    public static void goBookSurrounding(Activity activity, long bid, String bookName, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("URL_BUILD_PERE_BOOK_ID", bid);
        extras.putString("LOCAL_STORE_IN_TITLE", bookName);
        openNativePage(activity, "surrounding", extras, parameter);
    }

    /**
     * The books of a hot tag.
     */
    public static void goToHotTagSecondPage(Activity activity, String tagId, String tagName, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("KEY_JUMP_PAGEDID", tagId);
        extras.putString("LOCAL_STORE_IN_TITLE", tagName);
        openNativePage(activity, "pn_label", extras, parameter);
    }

    // ------------------------------------------------------------ book lists

    private static final String BOOK_LIST_DETAIL = "com.qq.reader.module.booklist.detail.activity.BookListDetailActivity";
    private static final String BOOK_LIST_SQUARE = "com.qq.reader.module.booklist.square.view.NativeBookListSquareActivity";
    private static final String MY_BOOK_LIST = "com.qq.reader.module.booklist.mybooklist.NativeMyBookListActivity";
    private static final String BOOK_LIST_EDIT = "com.qq.reader.module.booklist.editbooklist.view.BookListEditActivity";

    public static void goBookListDetail(Activity activity, long bookListId, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("key_booklist_id", bookListId);
        startActivity(activity, BOOK_LIST_DETAIL, extras, parameter);
    }

    /**
     * The book list square sorted by sort ("classics", "most_hot"), for the preference tag.
     */
    public static void goBookListSquare(Activity activity, String sort, String tag, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("KEY_ACTIONTAG", sort);
        extras.putString("key_preference", tag);
        startActivity(activity, BOOK_LIST_SQUARE, extras, parameter);
    }

    public static void goMyBookList(Activity activity, JumpActivityParameter parameter) {
        startActivity(activity, MY_BOOK_LIST, null, parameter);
    }

    /**
     * The book lists a user made.
     */
    public static void goUserBookList(Activity activity, String uid, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("_id", uid);
        openNativePage(activity, "hisbooklist", extras, parameter);
    }

    /**
     * The book lists that hold a book; dataType names the list kind.
     */
    public static void goBookListWithBook(Activity activity, String bid, String bookType, String dataType, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("_id", bid);
        extras.putString("book_type", bookType);
        extras.putString("data_type", dataType);
        openNativePage(activity, "pn_secondpage_booklist", extras, parameter);
    }

    /**
     * The comments of a book list, from floor floorIndex on, floorNext at a time.
     */
    public static void goBookListComment(Activity activity, long bookListId, int floorIndex, int floorNext, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("URL_BUILD_PERE_BOOK_ID", bookListId);
        extras.putInt("floor_index", floorIndex);
        extras.putInt("floor_next", floorNext);
        openNativePage(activity, "booklistcomment", extras, parameter);
    }

    /**
     * The topics of the book lists, at a tab.
     */
    public static void goTopicList(Activity activity, String tabIndex, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("KEY_ACTIONTAG", tabIndex);
        openNativePage(activity, "booklisttopic", extras, parameter);
    }

    /**
     * The book list editor; a new user is led on to the book lists after the first one.
     */
    public static void goBookListEdit(Activity activity, boolean isNewUser, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putBoolean("needJumpBookList", isNewUser);
        startActivity(activity, BOOK_LIST_EDIT, extras, parameter);
    }

    /**
     * The reward of a book list is given on its detail screen.
     */
    public static void goBookListReward(Activity activity, long bookListId) {
        goBookListDetail(activity, bookListId, null);
    }

    /**
     * The tastes (genes) the book lists are picked by; fromBookList when asked from a book list.
     */
    public static void goBookListChangeGene(Activity activity, boolean fromBookList) {
        Bundle extras = new Bundle();
        extras.putBoolean("from_booklist", fromBookList);
        openNativePage(activity, "changeGene", extras, null);
    }

    // ------------------------------------------------------------ fans club

    private static final String FANS_CLUB = "com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity";
    private static final String FANS_RANK = "com.qq.reader.module.sns.fansclub.activity.FansRankActivity";

    /**
     * A book's fans club at a tab; isFrom tells where it was opened, autoSign signs in on opening.
     */
    public static void goToFansMain(Activity activity, Long bid, String bookName, String author, int tabIndex, int ctype,
            boolean autoSign, int isFrom, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("URL_BUILD_PERE_BOOK_ID", bid);
        extras.putString("PARA_TYPE_BOOK_NAME", bookName);
        extras.putString("PARA_TYPE_AUTHOR_NAME", author);
        extras.putInt("local_tab_defaultindex", tabIndex);
        extras.putInt("CTYPE", ctype);
        extras.putBoolean("comment_square_my_auto_sign", autoSign);
        extras.putInt("isfrom", isFrom);
        startActivity(activity, FANS_CLUB, extras, parameter);
    }

    /**
     * The fans of a book, ranked as rankType says.
     */
    public static void goToFansRankList(Activity activity, String rankType, long bid, int ctype, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("action_tag", rankType);
        extras.putLong("action_bid", bid);
        extras.putInt("CTYPE", ctype);
        startActivity(activity, FANS_RANK, extras, parameter);
    }

    /**
     * The fans of a book's club.
     */
    public static void goFansList(Activity activity, long bid, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("URL_BUILD_PERE_BOOK_ID", bid);
        openNativePage(activity, "fanslist", extras, parameter);
    }

    public static void goToGiftList(Activity activity, String bid, int ctype, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("bid", bid);
        extras.putInt("CTYPE", ctype);
        openNativePage(activity, "fansgiftlist", extras, parameter);
    }

    /**
     * A fan's record in a book's club: actionTag "acquire" (what was gained) or another record kind.
     */
    public static void goToFansRecord(Activity activity, long bid, String actionTag, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("URL_BUILD_PERE_BOOK_ID", bid);
        extras.putString("KEY_ACTIONTAG", actionTag);
        openNativePage(activity, "fansrecord", extras, parameter);
    }

    /**
     * The rewards given in a book's club.
     */
    public static void goToBookClubReward(Activity activity, long bid, int ctype, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("URL_BUILD_PERE_BOOK_ID", bid);
        extras.putInt("CTYPE", ctype);
        openNativePage(activity, "bookclubreward", extras, parameter);
    }

    // ------------------------------------------------------------ medals

    public static void goHonorMedalHall(Activity activity, String tabIndex, String userId) {
        Bundle extras = new Bundle();
        extras.putString("LOCAL_STORE_IN_TAB_INDEX", tabIndex);
        extras.putString("userId", userId);
        extras.putString("KEY_JUMP_PAGENAME", "medalhall");
        startActivity(activity, "com.qq.reader.module.bookstore.qnative.activity.MedalHallActivity", extras, null);
    }

    /**
     * One medal of a user; the medal's id goes under the key the medal screens share.
     */
    public static void goHonorMedalDetail(Activity activity, String userId, String medalId) {
        Bundle extras = new Bundle();
        extras.putString("LOCAL_STORE_IN_TAB_INDEX", medalId);
        extras.putString("userId", userId);
        startActivity(activity, "com.qq.reader.module.bookstore.qnative.activity.MedalDetailActivity", extras, null);
    }

    // ------------------------------------------------------------ other

    /**
     * The message centre at a tab (extras "position": 0 notices, 1 interactions).
     */
    public static void goMessageCenter(Activity activity, Bundle extras, JumpActivityParameter parameter) {
        openNativePage(activity, "interactions", extras, parameter);
    }

    /**
     * The detail of one paragraph comment; topNoteId is shown first.
     */
    public static void goParaCommentDetail(Activity activity, String commentId, String topNoteId, int isFrom, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("commentId", commentId);
        extras.putString("topNoteId", topNoteId);
        extras.putInt("isfrom", isFrom);
        openNativePage(activity, "paraCommentDetail", extras, parameter);
    }

    /**
     * The page a reader's key opens (the keyword the server gave), from is where it was asked.
     */
    public static void goKeyPage(Activity activity, String key, int from, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("KEY_ACTIONTAG", key);
        extras.putInt("from", from);
        openNativePage(activity, "readerkey", extras, parameter);
    }

    /**
     * A column of the book store.
     */
    public static void goToColumn(Activity activity, JumpActivityParameter parameter, String columnId) {
        Bundle extras = new Bundle();
        extras.putString("KEY_JUMP_PAGEDID", columnId);
        openNativePage(activity, "pn_thirdpage", extras, parameter);
    }

    /**
     * A category of the book store.
     */
    public static void goToCategory(Activity activity, JumpActivityParameter parameter, String categoryId) {
        Bundle extras = new Bundle();
        extras.putString("KEY_ACTIONID", categoryId);
        openNativePage(activity, "pn_thirdpage_classify", extras, parameter);
    }

    /**
     * The home screen at a tab of the recommend feed (tabId "100001" ...).
     */
    public static void goToRecommendTab(Activity activity, JumpActivityParameter parameter, boolean backToMain, String tabId, int index) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        if (backToMain) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("main_tab_tag", "feed_tab");
        intent.putExtra("tab_id", tabId);
        intent.putExtra("tab_index", index);
        startActivity(activity, intent, parameter);
    }
}
