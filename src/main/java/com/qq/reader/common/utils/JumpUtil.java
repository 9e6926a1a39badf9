package com.qq.reader.common.utils;

import com.qq.reader.module.worldnews.treasure.WorldNewsTreasureData;
import com.qq.reader.module.worldnews.treasure.WorldNewsTreasureDialog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.R;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.activity.NewLoginActivity;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.bookstore.secondpage.BaseColumnData;
import com.qq.reader.module.bookstore.secondpage.SecondPageColumnCreator;
import com.qq.reader.module.bookstore.charge.NativeBookStoreMonthlyChargeAcitivty;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreSecondpageActivity;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreSecondpageTabActivity;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.kapai.bean.KapaiItem;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.sns.bookcomment.activity.BookCommentEditActivity;
import com.qq.reader.module.sns.fansclub.activity.TabInfom;
import com.qq.reader.module.topiccomment.bean.AggTopicBean;
import com.qq.reader.module.bookstore.search.SearchTabInfo;
import com.qq.reader.module.comic.ComicModuleConfig;
import com.qq.reader.module.comic.activity.NativeComicReadEndActivity;

import java.util.ArrayList;
import com.torratro.activity.reader.ReaderLauncher;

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
     * Reads the book bid at once (a list's item that skips its detail page); source names the
     * entrance for the stat.
     */
    public static void openBookWithSource(Activity activity, String bid, JumpActivityParameter parameter, String source) {
        openBook(activity, Long.parseLong(bid), null, 0, false, 0, parameter);
    }

    /**
     * Opens what a server's link names: a qurl through URLCenter, any other address as a web page.
     */
    public static void jump(Activity activity, String link, JumpActivityParameter parameter) {
        if (link != null && link.startsWith("uniteqqgreader://")) {
            try {
                URLCenter.excuteURL(activity, link, parameter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            openWebPage(activity, link, parameter);
        }
    }

    /**
     * The detail page of the edition that stands for a book that is gone.
     */
    public static void openAlternateBook(Activity activity, String bid, JumpActivityParameter parameter) {
        goBookDetail(activity, bid, null, null, parameter);
    }

    /**
     * Reads an online book by its id: the reading screen opens the chapter its tag keeps, or the
     * first chapter of a book not read before (a new tag under the book's folder). A comic (type 9)
     * opens on the comic reader instead. The flag and the source the callers pass are not read by
     * the screen.
     */
    public static void openBook(Activity activity, long bid, String bookName, int bookType, boolean flag, int from,
            JumpActivityParameter parameter) {
        if (bookType == 9) {
            // a comic opens on the comic reader, where it was last read
            ComicModuleConfig.getInstance().loadModule(activity);
            ReaderLauncher.launch(activity, String.valueOf(bid), bookName, null);
            return;
        }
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
     * The world news page (the rewards given to books), its news from time on.
     */
    public static void openWorldNewsPage(Activity activity, long time, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("key_time", time);
        openNativePage(activity, "worldnews", extras, parameter);
    }

    /**
     * What a reader found in a world news treasure of book bid (its result dialog).
     */
    public static void goTreasureResult(Activity activity, String bid, String chapterId, WorldNewsTreasureData data,
            JumpActivityParameter parameter) {
        new WorldNewsTreasureDialog(activity, data).show();
    }

    /**
     * The book that a world news reward went to, read from its chapter chapterId (gid: the reward's
     * channel, which the reading screen does not read).
     */
    public static void openWorldNewsBook(Activity activity, long bid, String chapterId, String gid, JumpActivityParameter parameter) {
        String id = String.valueOf(bid);
        OnlineTag tag = OnlineTagDao.getInstance().getOnlineTag(id);
        if (tag == null) {
            tag = new OnlineTag(id, OnlineTagDao.getBookDir(id), System.currentTimeMillis());
        }
        try {
            tag.setCurChapterId(Integer.parseInt(chapterId));
        } catch (NumberFormatException e) {
            // no chapter: the book opens where it was last read
        }
        OnlineTagDao.getInstance().saveTag(tag);
        openBook(activity, bid, null, 0, false, 0, parameter);
    }

    /**
     * A topic's detail, from is where it was opened (for the stat).
     */
    public static void openTopicDetail(Activity activity, String topicName, String topicId, int from, JumpActivityParameter parameter) {
        startActivity(activity, createTopicIntent(activity, topicName, topicId, from), parameter);
    }

    /**
     * The intent of a topic's detail, which a notice of a comment sent into the topic also opens.
     */
    public static Intent createTopicIntent(Context context, String topicName, String topicId, int from) {
        Intent intent = new Intent(context, NativeBookStoreTwoLevelActivity.class);
        intent.putExtra("KEY_JUMP_PAGENAME", "topicdetail");
        intent.putExtra("LOCAL_STORE_IN_TITLE", topicName);
        intent.putExtra("topic_comment_id", topicId);
        intent.putExtra("from", from);
        return intent;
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
        extras.putString("LOCAL_STORE_IN_TITLE", "粉丝任务");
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
     * openFansGiftDetail, as the find page's comment card names it (the gift of a fans sticker).
     */
    public static void openBookComment(Activity activity, String bid, String giftId, String giftName, int ctype,
            JumpActivityParameter parameter, String from) {
        openFansGiftDetail(activity, bid, giftId, giftName, ctype, parameter, from);
    }

    /**
     * The VIP monthly charge screen, as the open-VIP dialogs open it; channel names the entrance
     * for the stat.
     */
    public static void openVipMonthlyPage(Activity activity, String channel) {
        Bundle extras = new Bundle();
        extras.putString("LOCAL_STORE_IN_TITLE", "开通会员");
        extras.putString("vip_paysource", channel);
        startActivity(activity, NativeBookStoreMonthlyChargeAcitivty.class, extras, null);
    }

    /** openVipMonthlyPage, as callers of other versions name it. */
    public static void goOpenVip(Activity activity, String channel) {
        openVipMonthlyPage(activity, channel);
    }

    public static void goToOpenVip(Activity activity, String channel) {
        openVipMonthlyPage(activity, channel);
    }

    public static void openVip(Activity activity, String channel) {
        openVipMonthlyPage(activity, channel);
    }

    public static void openVipPage(Activity activity, String channel) {
        openVipMonthlyPage(activity, channel);
    }

    public static void openVipCharge(Activity activity, String channel) {
        openVipMonthlyPage(activity, channel);
    }

    public static void openVipMonthly(Activity activity, String channel) {
        openVipMonthlyPage(activity, channel);
    }

    /**
     * The replies of a book PK (pkId), from floor floorIndex on, floorNext at a time.
     */
    public static void goToReplyList(Activity activity, String title, String pkId, int floorIndex, int floorNext, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("LOCAL_STORE_IN_TITLE", title);
        extras.putString("URL_BUILD_PERE_BOOK_ID", pkId);
        extras.putInt("floor_index", floorIndex);
        extras.putInt("floor_next", floorNext);
        openNativePage(activity, "pkcomment", extras, parameter);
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
     * The famous-author-say page (its columns; the list of a column pages on from there) at a tab
     * and column.
     */
    public static void goFamousAuthorSay(Activity activity, int tab, int columnId, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putInt("LOCAL_STORE_IN_TAB_INDEX", tab);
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
        extras.putString("KEY_JUMP_PAGENAME", "kapaiseries");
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
        extras.putString("KEY_JUMP_PAGENAME", "kapaidetail");
        startActivity(activity, "com.qq.reader.module.kapai.act.NativeBookStoreKapaiDetailActivity", extras, parameter);
    }

    /**
     * The cards just drawn, newCount of them new and sCount of rank S.
     */
    public static void openKapaiList(Activity activity, ArrayList<KapaiItem> items, int newCount, int sCount, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("key_array", items);
        extras.putInt("key_new_kapai_count", newCount);
        extras.putInt("key_new_s_kapai_count", sCount);
        startActivity(activity, "com.qq.reader.module.kapai.act.NativeBookStoreAllObtainKapaiActivity", extras, parameter);
    }

    /**
     * The card draw screen.
     */
    public static void goExtractKapai(Activity activity, JumpActivityParameter parameter) {
        startActivity(activity, "com.qq.reader.module.kapai.act.NativeBookStoreKapaiExtractActivity", null, parameter);
    }

    /**
     * The cards an author has drawn, series by series.
     */
    public static void goUserSeriesMain(Activity activity, String intervieweeId, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("kapai_interviewee_id", intervieweeId);
        openNativePage(activity, "kapaimain", extras, parameter);
    }

    // ------------------------------------------------------------ comics

    /**
     * The comic coupon page.
     */
    public static void openCouponPage(Activity activity, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("LOCAL_STORE_IN_TITLE", "漫画券");
        openNativePage(activity, "comiccoupon", extras, parameter);
    }

    /**
     * The screen after a comic's last section: readMode 1 came from the page-by-page reader.
     */
    public static void goComicReadEnd(Activity activity, String comicId, String comicName, int readMode) {
        Bundle extras = new Bundle();
        extras.putString("KEY_JUMP_PAGENAME", "comicreadend");
        extras.putString("KEY_COMIC_ID", comicId);
        extras.putString("KEY_COMIC_NAME", comicName);
        extras.putInt("KEY_COMIC_READ_MODE", readMode);
        startActivity(activity, NativeComicReadEndActivity.class, extras, null);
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
        extras.putString("KEY_JUMP_PAGENAME", "pn_booklist");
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
     * The reward dialog of a book list, over the screen that asked for it.
     */
    public static void goBookListReward(Activity activity, long bookListId) {
        new com.qq.reader.module.booklist.detail.activity.BookListRewardDialog(activity, bookListId).show();
    }

    /**
     * The tastes (genes) the book lists are picked by; fromBookList when asked from a book list.
     */
    public static void goBookListChangeGene(Activity activity, boolean fromBookList) {
        Bundle extras = new Bundle();
        extras.putBoolean("from_booklist", fromBookList);
        openNativePage(activity, "changeGene", extras, null);
    }

    public static void openBookList(Activity activity, long bookListId, JumpActivityParameter parameter) {
        goBookListDetail(activity, bookListId, parameter);
    }

    /**
     * With create (a web page's JSBookList.createBookList) a new list in the book list editor, else the
     * detail of the list.
     */
    public static void openBookList(Activity activity, long bookListId, JumpActivityParameter parameter, boolean create) {
        if (create) {
            goBookListEdit(activity, false, parameter);
        } else {
            goBookListDetail(activity, bookListId, parameter);
        }
    }

    /**
     * A book list's detail; statParams (JSON) goes with it for the page's stat.
     */
    public static void openBookList(Activity activity, long bookListId, String statParams, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("key_booklist_id", bookListId);
        extras.putString("stat_params", statParams);
        startActivity(activity, BOOK_LIST_DETAIL, extras, parameter);
    }

    /**
     * After a new user's first list: the user's book lists.
     */
    public static void jumpToBookList(Activity activity, JumpActivityParameter parameter) {
        goMyBookList(activity, parameter);
    }

    /**
     * The book list editor with the given extras (bookListMaxNum for a new list). Without a parameter
     * its result (the saved draft or the committing list) comes back under request 1009.
     */
    public static void goToEditBookList(Activity activity, Bundle extras, JumpActivityParameter parameter) {
        startActivity(activity, BOOK_LIST_EDIT, extras,
                parameter != null ? parameter : new JumpActivityParameter().setRequestCode(1009));
    }

    /**
     * A list not yet published opens in the editor: the list itself where the caller holds it, else
     * by its id.
     */
    public static void openUnpublishedBookList(Activity activity, BookList bookList, long bookListId, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putParcelable("bookList", bookList);
        extras.putLong("bookListId", bookListId);
        startActivity(activity, BOOK_LIST_EDIT, extras, parameter);
    }

    /**
     * What the user collected, at a tab (0: book lists).
     */
    public static void goToCollectBook(Activity activity, int tab, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        if (tab == 0) {
            extras.putString("KEY_ACTIONTAG", "myCollection_bookList");
            extras.putString("LOCAL_STORE_IN_TITLE", "收藏的书单");
        }
        openNativePage(activity, "mycollection", extras, parameter);
    }

    /**
     * The device's network settings, where a page that failed to load can have its network checked.
     */
    public static void goNetworkCheck(Activity activity, JumpActivityParameter parameter) {
        startActivity(activity, new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), parameter);
    }

    // ------------------------------------------------------------ users and search

    /**
     * A user's page (uid).
     */
    public static void goToUserCenter(Activity activity, String uid, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("userId", uid);
        openNativePage(activity, "pn_mine", extras, parameter);
    }

    /**
     * An author's page: the user page of the author's id, under the author's name.
     */
    public static void goToAuthorPage(Activity activity, String authorId, String name, String icon, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("userId", authorId);
        extras.putString("LOCAL_STORE_IN_TITLE", name);
        openNativePage(activity, "pn_mine", extras, parameter);
    }

    /**
     * A user's page by the user's id; isAuthor when the user writes books.
     */
    public static void jumpToUserPage(Activity activity, boolean isAuthor, String uid, String name, String icon) {
        if (isAuthor) {
            goToAuthorPage(activity, uid, name, icon, null);
        } else {
            goToUserCenter(activity, uid, null);
        }
    }

    /**
     * The search screen, with a word to search for (empty: none yet).
     */
    public static void openSearch(Activity activity, String searchKey) {
        Bundle extras = new Bundle();
        extras.putString("searchkey", searchKey);
        startActivity(activity, "com.qq.reader.activity.NativeBookStoreSearchActivity", extras, null);
    }

    /**
     * The search screen on its book, listen or comic tab (the book store tab's search button);
     * from names the entrance for the stat.
     */
    public static void goBookSearch(Activity activity, String searchKey, String from) {
        openSearchOnTab(activity, searchKey, "book");
    }

    public static void goAudioSearch(Activity activity, String searchKey, String from) {
        openSearchOnTab(activity, searchKey, "listen");
    }

    public static void goComicSearch(Activity activity, String searchKey, String from) {
        openSearchOnTab(activity, searchKey, "comic");
    }

    private static void openSearchOnTab(Activity activity, String searchKey, String tab) {
        Bundle extras = new Bundle();
        extras.putString("searchkey", searchKey);
        extras.putString("KEY_ACTIONTAG", tab);
        startActivity(activity, "com.qq.reader.activity.NativeBookStoreSearchActivity", extras, null);
    }

    /**
     * A qurl goes through URLCenter; any other address opens as a web page.
     */
    public static void openUrl(Activity activity, String url, JumpActivityParameter parameter) {
        if (URLCenter.isMatchQURL(url)) {
            try {
                URLCenter.excuteURL(activity, url, parameter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            openWebPage(activity, url, parameter);
        }
    }

    // ------------------------------------------------------------ fans club

    private static final String FANS_CLUB = "com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity";
    private static final String FANS_RANK = "com.qq.reader.module.sns.fansclub.activity.FansRankActivity";

    /**
     * A book's fans club at a tab; isFrom tells where it was opened, autoSign signs in on opening.
     */
    public static void goToFansMain(Activity activity, Long bid, String bookName, String author, int tabIndex, int ctype,
            boolean autoSign, int isFrom, JumpActivityParameter parameter) {
        if (activity == null) {
            return;
        }
        startActivity(activity, createBookCommentIntent(activity, bid, bookName, author, tabIndex, ctype, autoSign, isFrom), parameter);
    }

    /**
     * The intent of a book's fans club (its feed, hot and fans tabs), which a notice of a comment
     * sent there also opens.
     */
    public static Intent createBookCommentIntent(Context context, long bid, String bookName, String author, int tabIndex, int ctype,
            boolean autoSign, int isFrom) {
        Intent intent = new Intent();
        intent.setClassName(context, FANS_CLUB);
        intent.putExtra("URL_BUILD_PERE_BOOK_ID", bid);
        intent.putExtra("PARA_TYPE_BOOK_NAME", bookName);
        intent.putExtra("PARA_TYPE_AUTHOR_NAME", author);
        intent.putExtra("local_tab_defaultindex", tabIndex);
        intent.putExtra("CTYPE", ctype);
        intent.putExtra("comment_square_my_auto_sign", autoSign);
        intent.putExtra("isfrom", isFrom);
        ArrayList<TabInfom> tabs = new ArrayList<TabInfom>();
        tabs.add(new TabInfom("fansfeed", context.getString(R.string.fans_tab_feed)));
        tabs.add(new TabInfom("fanshot", context.getString(R.string.fans_tab_hot)));
        tabs.add(new TabInfom("fanslist", context.getString(R.string.fans_tab_fans)));
        intent.putParcelableArrayListExtra("local_tab_info", tabs);
        return intent;
    }

    /**
     * The comment zones of the books on the reader's shelf (the find page's book comment square).
     */
    public static void openCommentZoneList(Activity activity, Bundle extras, JumpActivityParameter parameter) {
        startActivity(activity, "com.qq.reader.module.findpage.activity.FindPageBookCommentSquareActivity", extras, parameter);
    }

    /**
     * The official supporters' club of a book (its feed and hot tabs).
     */
    public static void goOfficialClub(Activity activity, long bid, String title, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("URL_BUILD_PERE_BOOK_ID", bid);
        extras.putString("LOCAL_STORE_IN_TITLE", title);
        extras.putString("PARA_TYPE_BOOK_NAME", title);
        extras.putInt("CTYPE", 9);
        ArrayList<TabInfom> tabs = new ArrayList<TabInfom>();
        tabs.add(new TabInfom("officialclubfeed", activity.getString(R.string.fans_tab_feed)));
        tabs.add(new TabInfom("officialclubhot", activity.getString(R.string.fans_tab_hot)));
        extras.putParcelableArrayList("local_tab_info", tabs);
        startActivity(activity, "com.qq.reader.module.sns.officialclub.activity.NativeBookstoreOfficialClubActivity", extras, parameter);
    }

    /**
     * The comment box for a book's club (ctype: the club's kind), its answer coming back under
     * request code 1002; content and taskKey reopen a comment that could not be sent.
     */
    public static void goCommentCommit(Activity activity, Long bid, String content, String taskKey, int ctype,
            JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("URL_BUILD_PERE_BOOK_ID", bid == null ? 0 : bid);
        extras.putString("PARA_TYPE_TOPIC_CONTENT", content);
        extras.putString("KEY_TASK_KEY", taskKey);
        extras.putInt("CTYPE", ctype);
        startActivity(activity, BookCommentEditActivity.class, extras,
                parameter != null ? parameter : new JumpActivityParameter().setRequestCode(BookCommentEditActivity.REQUEST_COMMENT));
    }

    /**
     * The comment box of a book's club with a picture (imagePath) and a topic already in it, its
     * text the topic's description unless content is given.
     */
    public static void goToComment(Activity activity, Long bid, String content, String taskKey, int ctype, float score,
            String imagePath, String topicName, String topicDescription, int from, String bookName, String authorName,
            JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("URL_BUILD_PERE_BOOK_ID", bid == null ? 0 : bid);
        extras.putString("PARA_TYPE_TOPIC_CONTENT", content != null ? content : topicDescription);
        extras.putString("KEY_TASK_KEY", taskKey);
        extras.putInt("CTYPE", ctype);
        extras.putString("aggtopicName", topicName);
        extras.putString("PARA_TYPE_IMAGE_PATH", imagePath);
        startActivity(activity, BookCommentEditActivity.class, extras,
                parameter != null ? parameter : new JumpActivityParameter().setRequestCode(BookCommentEditActivity.REQUEST_COMMENT));
    }

    /**
     * The comment box of a topic: what is sent goes into the topic.
     */
    public static void goPublishTopicComment(Activity activity, AggTopicBean topic, String content, String taskKey,
            JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("aggtopicName", topic.getTopicName());
        extras.putLong("aggtopicId", topic.getTopicId());
        extras.putString("PARA_TYPE_TOPIC_CONTENT", content);
        extras.putString("KEY_TASK_KEY", taskKey);
        startActivity(activity, BookCommentEditActivity.class, extras,
                parameter != null ? parameter : new JumpActivityParameter().setRequestCode(BookCommentEditActivity.REQUEST_COMMENT));
    }

    /**
     * A comment of a club with its replies (floorIndex on, floorNext at a time); showReply opens
     * it at the replies.
     */
    public static void openCommentDetail(Activity activity, Long bid, String commentId, int ctype, String uid, int floorIndex,
            int floorNext, boolean showReply, int from, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("URL_BUILD_PERE_BOOK_ID", bid);
        extras.putString("COMMENT_ID", commentId);
        extras.putInt("CTYPE", ctype);
        extras.putString("COMMENT_UID", uid);
        extras.putInt("floor_index", floorIndex);
        extras.putInt("floor_next", floorNext);
        extras.putBoolean("show_reply", showReply);
        extras.putInt("from_message", from);
        openNativePage(activity, "bookclubreply", extras, parameter);
    }

    /**
     * The vote panel of a book: its monthly ticket, recommend ticket and reward tabs (showTab the
     * one shown), isFrom where it was opened, cid the chapter. Without a parameter its result comes back
     * under request 60001, which the screens that open it read.
     */
    public static void openVoteDialog(Activity activity, long bid, int showTab, int isFrom, int cid, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("bid", bid);
        extras.putInt("showTab", showTab);
        extras.putInt("isFrom", isFrom);
        extras.putInt("cid", cid);
        startActivity(activity, "com.qq.reader.view.votedialogfragment.VoteChooseTabActivity", extras,
                parameter != null ? parameter : new JumpActivityParameter().setRequestCode(60001));
    }

    /**
     * The store's ranks at a tab (index the rank shown in it).
     */
    public static void goRankPage(Activity activity, int tab, int index, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("KEY_ACTIONTAG", String.valueOf(tab));
        extras.putInt("KEY_ACTIONID", index);
        openNativePage(activity, "pn_stack_rank_detail", extras, parameter);
    }

    /**
     * The fans of a book, ranked as rankType says.
     */
    public static void goToFansRankList(Activity activity, String rankType, long bid, int ctype, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("action_tag", rankType);
        extras.putLong("action_bid", bid);
        extras.putInt("CTYPE", ctype);
        extras.putString("KEY_JUMP_PAGENAME", "page_fans_rank");
        startActivity(activity, FANS_RANK, extras, parameter);
    }

    /**
     * The fans of a book's club (ctype: the club's kind, 9 for the official club): its fans ranking
     * at the week's tab.
     */
    public static void goFansList(Activity activity, long bid, int ctype, JumpActivityParameter parameter) {
        goToFansRankList(activity, "0", bid, ctype, parameter);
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

    // ------------------------------------------------------------ users and authors

    /**
     * A user's page (the user centre of that user).
     */
    public static void goUserHomePage(Activity activity, String uid, String nickName, String iconUrl, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("userId", uid);
        extras.putString("LOCAL_STORE_IN_TITLE", nickName);
        extras.putString("iconUrl", iconUrl);
        openNativePage(activity, "pn_mine", extras, parameter);
    }

    /** goUserHomePage, as callers of other versions name it. */
    public static void goUserCenter(Activity activity, String uid, String nickName, String iconUrl, JumpActivityParameter parameter) {
        goUserHomePage(activity, uid, nickName, iconUrl, parameter);
    }

    /**
     * The page of a fan or a reply's writer: the author's page when the user is an author
     * (isAuthor), the user's page otherwise.
     */
    public static void goUserOrAuthorHomePage(Activity activity, boolean isAuthor, String uid, String authorId, String iconUrl, String nickName) {
        if (isAuthor) {
            openAuthorPage(activity, authorId, nickName, iconUrl, null);
        } else {
            goUserHomePage(activity, uid, nickName, iconUrl, null);
        }
    }

    // ------------------------------------------------------------ author Q&A

    /**
     * The questions whose ids (comma-joined) a column card lists, under its title; columnId is the
     * column they come from ("key_from").
     */
    public static void goFamousAuthorSayList(Activity activity, String title, int columnId, JumpActivityParameter parameter, String ids) {
        Bundle extras = new Bundle();
        extras.putString("LOCAL_STORE_IN_TITLE", title);
        extras.putInt("key_from", columnId);
        extras.putString("KEY_EXTRA_INFO", ids);
        openNativePage(activity, "famousauthorsaylist", extras, parameter);
    }

    /**
     * One question with its answer, which plays there, is agreed with and rewarded.
     */
    public static void goQuestionDetail(Activity activity, String questionId) {
        goFamousAuthorSayList(activity, activity == null ? null : activity.getString(R.string.audio_question_detail),
                0, null, questionId);
    }

    /**
     * Asks an author a question, in the comment box.
     */
    public static void openAudioQuestion(Activity activity, long authorId) {
        Bundle extras = new Bundle();
        extras.putInt(BookCommentEditActivity.KEY_MODE, BookCommentEditActivity.MODE_ASK);
        extras.putLong("audio_authorid", authorId);
        startActivity(activity, BookCommentEditActivity.class, extras, null);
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
     * The message centre (MessageActivity), asked for at a tab (extras "position": 0 notices, 1
     * interactions); its one list holds both.
     */
    public static void goMessageCenter(Activity activity, Bundle extras, JumpActivityParameter parameter) {
        startActivity(activity, "com.qq.reader.module.qmessage.MessageActivity", extras, parameter);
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
     * A column of the book store. A column of the chosen books (SecondPageColumnCreator knows its
     * key) is a second page of the store's cards, in tabs when the column has several.
     */
    public static void goToColumn(Activity activity, JumpActivityParameter parameter, String columnId) {
        Bundle extras = new Bundle();
        extras.putString("KEY_JUMP_PAGEDID", columnId);
        BaseColumnData columnData = SecondPageColumnCreator.createColumnData(columnId);
        if (columnData != null) {
            extras.putParcelable("columnData", columnData);
            extras.putString("KEY_JUMP_PAGENAME", "pn_secondpage_column");
            extras.putString("LOCAL_STORE_IN_TITLE", columnData.getDisplayType());
            startActivity(activity, columnData.getTabType() == SecondPageColumnCreator.SecondPageTabType.MULTITAB
                    ? NativeBookStoreSecondpageTabActivity.class : NativeBookStoreSecondpageActivity.class, extras, parameter);
            return;
        }
        extras.putString("KEY_ACTIONID", columnId);
        openNativePage(activity, "pn_thirdpage", extras, parameter);
    }

    /**
     * A category of the book store.
     */
    public static void goToCategory(Activity activity, JumpActivityParameter parameter, String categoryId) {
        Bundle extras = new Bundle();
        extras.putString("KEY_ACTIONID", categoryId);
        extras.putString("KEY_JUMP_PAGENAME", "pn_thirdpage_classify");
        startActivity(activity, "com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreADVBookStackActivity", extras, parameter);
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

    // ------------------------------------------------------------ feed, month area, author

    /**
     * A comic's detail page.
     */
    public static void goComicDetail(Activity activity, String comicId, String statParams, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("KEY_COMIC_ID", comicId);
        extras.putString("stat_params", statParams);
        openNativePage(activity, "pn_comic_detail", extras, parameter);
    }

    /**
     * The books of a reading tag (the tag gather list).
     */
    public static void jumpToLabel(Activity activity, String tagId, String tagName, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("KEY_JUMP_PAGEDID", tagId);
        extras.putString("LOCAL_STORE_IN_TITLE", tagName);
        openNativePage(activity, "pn_label", extras, parameter);
    }

    /**
     * An author's main page, by the author qurl.
     */
    /** the author's page by id alone */
    public static void openAuthorPage(Activity activity, String authorId, JumpActivityParameter parameter) {
        openAuthorPage(activity, authorId, "", "", parameter);
    }

    public static void openAuthorPage(Activity activity, String authorId, String name, String iconUrl, JumpActivityParameter parameter) {
        try {
            URLCenter.excuteURL(activity, String.format("uniteqqgreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s",
                    authorId, java.net.URLEncoder.encode(name == null ? "" : name, "utf-8"),
                    java.net.URLEncoder.encode(iconUrl == null ? "" : iconUrl, "utf-8")), parameter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The VIP monthly charge screen for a renewal; channel names the entrance for the stat (the
     * screen reads no months or auto-pay).
     */
    public static void openVipWithMonths(Activity activity, int months, boolean autoPay, String channel) {
        openVipMonthlyPage(activity, channel);
    }

    /**
     * The books of a category, filtered by actionTag (",-1,1,-1,-1,6": the sort and filter slots)
     * with the filters' first choices in initialData.
     */
    public static void goCategoryList(Activity activity, String actionTag, String categoryId, String categoryName,
            java.util.ArrayList<SearchTabInfo.SearchActionTagLv3InitialDataModel> initialData, Bundle extras, JumpActivityParameter parameter) {
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putString("KEY_ACTIONID", categoryId);
        args.putString("KEY_ACTIONTAG", actionTag);
        args.putString("LOCAL_STORE_IN_TITLE", categoryName);
        args.putSerializable("search_tag_initial_data", initialData);
        openNativePage(activity, "pn_thirdpage_classify", args, parameter);
    }

    /**
     * Shares a picture of a book (an author's letter, say): the share pop-up with the picture at
     * imagePath, the title and the summary. shareType names the kind of share for the stat.
     */
    public static void startShare(Activity activity, long bookId, String url, String iconUrl, int from, int flag,
            String imagePath, String title, String summary, int shareType, String bookName, String authorName,
            JumpActivityParameter parameter) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        com.qq.reader.share.card.ImageShare share = new com.qq.reader.share.card.ImageShare().setImagePath(imagePath);
        share.setTitle(title).setSummary(summary).setShareType(shareType);
        new com.qq.reader.view.ShareDialog(activity, share).show();
    }

    // ------------------------------------------------------------ user centre
    private static final String USER_INFO_EDITOR = "com.qq.reader.activity.UserInfoEditorActivity";
    private static final String USER_FOLLOW_LIST = "com.qq.reader.module.usercenter.activity.UserFollowListActivity";
    private static final String QA_AND_LISTEN = "com.qq.reader.activity.QaAndListenActivity";

    /**
     * The profile editor, with the user's info ("key_user_info") and where it was opened from
     * ("origin"); it hands the edited info back under "_key".
     */
    public static void goEditUserInfo(Activity activity, Bundle extras, JumpActivityParameter parameter) {
        startActivity(activity, USER_INFO_EDITOR, extras, parameter);
    }

    /**
     * The decoration page (reading backgrounds, fonts), its tab by "index" in the extras.
     */
    public static void jumpWithExtras(Activity activity, Bundle extras, JumpActivityParameter parameter) {
        startActivity(activity, "com.qq.reader.module.bookstore.qnative.activity.NativeRankDecoActivity", extras, parameter);
    }

    /**
     * The cards a user holds (the card overview of the user's id).
     */
    public static void goKapaiPage(Activity activity, String userId, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("kapai_interviewee_id", userId);
        openNativePage(activity, "kapaimain", extras, parameter);
    }

    /**
     * The reader's vouchers.
     */
    public static void openVoucherPage(Activity activity, JumpActivityParameter parameter) {
        openNativePage(activity, "coupondetail", new Bundle(), parameter);
    }

    /**
     * The logged-in reader's questions and answers, at a tab.
     */
    public static void jumpWithParams(Activity activity, int tab, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putInt("LOCAL_STORE_IN_TAB_INDEX", tab);
        extras.putString("URL_BUILD_PERE_UID", com.qq.reader.common.login.LoginManager.getLoginUser().getUserId());
        startActivity(activity, QA_AND_LISTEN, extras, parameter);
    }

    /**
     * Whom a user follows and who follows the user: actionTag "1" the first list, isOwn 1 for the
     * reader's own lists.
     */
    public static void jumpToFocus(Activity activity, long userId, int isOwn, String actionTag, JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putLong("userID", userId);
        extras.putInt("isOwn", isOwn);
        extras.putString("KEY_ACTIONTAG", actionTag);
        extras.putString("KEY_JUMP_PAGENAME", "page_follow_list");
        startActivity(activity, USER_FOLLOW_LIST, extras, parameter);
    }

    /**
     * What an author said (the famous-author-say page of the author).
     */
    public static void jumpToAuthorSay(Activity activity, String authorId) {
        Bundle extras = new Bundle();
        extras.putString("authorId", authorId);
        openNativePage(activity, "famousauthorsay", extras, null);
    }

    /**
     * An author's news: the author's page.
     */
    public static void jumpToAuthorNews(Activity activity, String authorId, JumpActivityParameter parameter) {
        goToAuthorPage(activity, authorId, null, null, parameter);
    }

    // ------------------------------------------------------------ the benefit tab

    /**
     * The benefit tab's free-VIP list in full, as a grid of the card's models.
     */
    public static void openBenefitGridPage(Activity activity, String title, ArrayList<? extends android.os.Parcelable> advModels,
            JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("LOCAL_STORE_IN_TITLE", title);
        extras.putParcelableArrayList("LOCAL_STORE_IN_DATALIST", new ArrayList<android.os.Parcelable>(advModels));
        openNativePage(activity, "benefitfreevipgrid", extras, parameter);
    }

    /**
     * The benefit tab's royal-play list in full, as a grid of the card's models.
     */
    public static void openBenefitAdvList(Activity activity, String title, ArrayList<? extends android.os.Parcelable> advModels,
            JumpActivityParameter parameter) {
        Bundle extras = new Bundle();
        extras.putString("LOCAL_STORE_IN_TITLE", title);
        extras.putParcelableArrayList("LOCAL_STORE_IN_DATALIST", new ArrayList<android.os.Parcelable>(advModels));
        openNativePage(activity, "benefitroyalplaygrid", extras, parameter);
    }
}
