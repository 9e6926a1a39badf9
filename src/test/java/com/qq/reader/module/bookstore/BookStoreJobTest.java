package com.qq.reader.module.bookstore;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.content.Intent;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.fragment.OpenVIPDialogFragment;
import com.qq.reader.module.bookstore.charge.NativeBookStoreMonthlyChargeAcitivty;
import com.qq.reader.activity.NativeBookStoreSearchActivity;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.search.DropDownEditText;
import com.qq.reader.module.bookstore.search.NewSearchTabView;
import com.qq.reader.module.bookstore.search.SearchData;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForADVStack;
import com.qq.reader.module.bookstore.qnative.model.BookAdvSortSelectModel;
import com.qq.reader.module.bookstore.qnative.page.impl.BookAdvListPage;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import server.SocialFamily;
import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The book store's jobs, from the program's start: the store tab shows its rank tabs and
 * categories, a row opening its books, and its search button the search on books; a rank tab lists
 * the books in the rank's order, and a state chosen in the sort popup changes a category's books; the voucher page
 * lists the user's vouchers, or its empty card; the medal hall that a qurl opens shows the
 * user's medals of each kind from the stand-in, its loading view gone once they show, and a medal's detail; a category's qurl opens its books, which the
 * filter changes; a book's surroundings show its lists and comments; the
 * welfare list shows its activities, each opening its qurl, and one without a qurl nothing; search suggests as one types, finds
 * by word in its tabs, filters, opens a role's direct page and refuses an empty word, and keeps a
 * release alert for a book it did not find (not one without a name); the PK review
 * column counts one vote a reader and shows the reader's side again, and a reply in its comments
 * is kept and listed when they open again, and an agree on it there is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class BookStoreJobTest {

    /**
     * Replaced before every test, so no test sees the screens another test left open.
     */
    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    /** Lets the page's request come back, then returns the view shown with that text or id. */
    private View waitFor(String idOrText) throws Exception {
        // Every caller of this helper shares the same limit of 200; a test that needs another
        // limit calls host.waitFor directly, as the charge page does with 100.
        return host.waitFor(idOrText, 200);
    }

    @Test
    public void storeTabShowsRankTabsAndCategoriesARowOpensItsBooksAndSearchOpensOnBooks() throws Exception {
        host.tap("\u4e66\u57ce");
        assertNotNull(waitFor("novel"));
        assertNotNull(host.find("\u5973\u751f"));
        // The count label is compared as a string, so its unit text must match exactly, not just
        // the number.
        assertEquals("3\u518c", ((TextView) host.find("stack_title_count")).getText().toString());
        host.tap("novel");
        assertEquals("NativeBookStoreADVBookStackActivity", host.current().getClass().getSimpleName());
        // Brings the category's own book into view; the next line's null check then shows that a
        // book of another category is not listed.
        host.scroll("The Lighthouse Keeper");
        assertNull(host.find("River Town"));
        host.back();
        // The header's right button opens search; the started screen must carry KEY_ACTIONTAG
        // "book", so search opens on books.
        host.tap("title_right");
        assertEquals("NativeBookStoreSearchActivity", host.current().getClass().getSimpleName());
        assertEquals("book", host.current().getIntent().getStringExtra("KEY_ACTIONTAG"));
    }

    @Test
    public void rankTabListsBooksInRankOrderAndAStateChosenInTheSortPopupChangesTheList() throws Exception {
        host.tap("\u4e66\u57ce");
        assertNotNull(waitFor("novel"));
        // Rank entries answer an item click on their list, not a click on the row view, so the
        // helper fires performItemClick.
        tapRow("Newest");
        assertNotNull(waitFor("Salt Roads"));
        // Order is read from on-screen vertical position: an earlier book's top has a smaller y
        // than the next one's.
        assertTrue(top(host.find("Salt Roads")) < top(host.find("River Town")));
        assertTrue(top(host.find("River Town")) < top(host.find("Numbers in the Garden")));

        tapRow("All categories");
        assertNotNull(waitFor("novel"));
        host.tap("novel");
        assertNotNull(waitFor("Salt Roads"));
        host.tap("top_selector_filtrate");
        // The sort popup is read as the latest PopupWindow Robolectric recorded for the
        // application, so it must be the last popup opened.
        View popup = shadowOf(host.app()).getLatestPopupWindow().getContentView();
        ((View) findText(popup, "\u5b8c\u7ed3").getParent()).performClick();
        // btn_save applies the chosen state; until it is clicked the list keeps its old books.
        popup.findViewById(R.id.btn_save).performClick();
        // Waits until the filtered list drops Salt Roads, giving up after 200 rounds, which is up
        // to 10 s of sleep.
        for (int i = 0; i < 200 && host.find("Salt Roads") != null; i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertNull(host.find("Salt Roads"));
        assertNotNull(host.find("The Lighthouse Keeper"));
    }

    /** Taps the list row that shows the text, as the list's item click. */
    private void tapRow(String text) {
        // host.find must find the text, or row is null and the first getParent call throws.
        View row = host.find(text);
        // Climbs until the view is a direct child of an AdapterView. If no ancestor is one, the
        // climb reaches a parent that is not a View and the cast fails.
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        // The position comes from the list itself, and the id passed is always 0, so a listener
        // that reads the id sees 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Lets the screen opened by the click come up before the caller looks at host.current().
        host.settle();
    }

    private static int top(View view) {
        int[] at = new int[2];
        // Fills x into at[0] and y into at[1], both in window coordinates. For example, rows whose
        // tops are at y 120 and 240 compare as 120 < 240.
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void columnQurlOpensItsSecondPageWhosePraiseAsksAGuestToLogInAndCountsOncePerReader() throws Exception {
        host.openQurl("uniteqqgreader://nativepage/client/column?cId=goodzone");
        assertEquals("NativeBookStoreSecondpageActivity", host.current().getClass().getSimpleName());
        assertNotNull(waitFor("The Lighthouse Keeper"));
        // Before any praise the label shows the escaped text, not a count.
        assertEquals("\u96c6\u8d5e", ((TextView) host.find("book_parise_txt")).getText().toString());
        // As a guest the tap opens the login screen instead of counting; back returns to the
        // column.
        host.tap("book_parise");
        assertEquals("NewLoginActivity", host.current().getClass().getSimpleName());
        host.back();

        // Logs in without reopening the column, so the next tap counts as this reader's praise.
        ProgramHost.loginByPhone();
        host.tap("book_parise");
        // The praise label now reads 1.
        assertNotNull(waitFor("1"));
        host.tap("book_parise");
        String refused = null;
        // Reads the latest toast each round until it is the refusal, up to 200 rounds.
        for (int i = 0; i < 200 && !"Already praised this week".equals(refused); i++) {
            host.settle();
            Thread.sleep(50);
            refused = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
        }
        assertEquals("Already praised this week", refused);
        // The refused second tap leaves the count at 1.
        assertEquals("1", ((TextView) host.find("book_parise_txt")).getText().toString());
    }

    @Test
    public void pkReviewColumnCountsOneVotePerReaderAndKeepsTheReadersSide() throws Exception {
        host.openQurl("uniteqqgreader://nativepage/client/column?cId=pkreviewboy");
        assertNotNull(waitFor("book_parise"));
        host.scroll("pk_red_ll");
        // Logs in only after the page has loaded, so the vote is cast by a reader on an
        // already-open page.
        ProgramHost.loginByPhone();
        // The red side starts at 0 for this reader.
        assertEquals("0", ((TextView) host.find("pk_red_count_tv")).getText().toString());
        host.tap("pk_red_ll");
        // contentEquals compares the label's CharSequence directly, so no String is built each
        // round.
        for (int i = 0; i < 200 && !"1".contentEquals(((TextView) host.find("pk_red_count_tv")).getText()); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertEquals("1", ((TextView) host.find("pk_red_count_tv")).getText().toString());
        host.back();

        host.openQurl("uniteqqgreader://nativepage/client/column?cId=pkreviewboy");
        assertNotNull(waitFor("book_parise"));
        host.scroll("pk_red_ll");
        // The red side's label shows the supported string, so the page knows which side this
        // reader took.
        assertEquals(host.app().getString(R.string.pk_supported), ((TextView) host.find("pk_red_tv")).getText().toString());
        assertEquals("1", ((TextView) host.find("pk_red_count_tv")).getText().toString());
        assertEquals("0", ((TextView) host.find("pk_blue_count_tv")).getText().toString());
        // The stored counts for pk-pkreview hold 1 in the first slot, matching the red count of 1
        // on screen.
        assertEquals(1, StandInServer.shared().getStore().pkVotes.get("pk-pkreview")[0]);
    }

    @Test
    public void aReplyInThePkCommentsIsKeptAndListedWhenTheyOpenAgain() throws Exception {
        // Logs in before opening, so the reply is posted as this reader.
        ProgramHost.loginByPhone();
        host.openQurl("uniteqqgreader://nativepage/client/column?cId=pkreviewboy");
        assertNotNull(waitFor("book_parise"));
        host.scroll("加入讨论");
        host.tap("加入讨论");
        assertNotNull(waitFor("reply_edit"));
        // Types into reply_edit of the discussion screen; reply_send then posts the reply.
        host.type("reply_edit", "Red wins by a mile");
        host.tap("reply_send");
        host.back();
        host.tap("加入讨论");
        assertNotNull(waitFor("Red wins by a mile"));
        assertNotNull(waitFor("(1)"));
        // the PK card, opened again, shows the reply and its count
        host.back();
        host.openQurl("uniteqqgreader://nativepage/client/column?cId=pkreviewboy");
        host.scroll("加入讨论(1)");
        host.scroll("Red wins by a mile");
        // its agree reaches the stand-in's store
        host.tap("reply_comment_agree_tag");
        // Each stored reply with this text must have exactly one agreeing reader after the tap.
        for (SocialFamily.ChapterReply r : StandInServer.shared().social.chapterReplies) {
            if (r.content.equals("Red wins by a mile")) {
                assertEquals(1, r.agreedBy.size());
            }
        }
    }

    @Test
    public void openVipDialogOpensTheMonthlyChargePageWhereBillingOpensNoMonth() throws Exception {
        // the renewal of the VIP zone card (three months) opens the charge screen too
        assertTrue(host.jump("openVipWithMonths", "3&true&by011") instanceof NativeBookStoreMonthlyChargeAcitivty);
        host.back();
        // After back, the current screen is a FragmentActivity, so the dialog can be shown through
        // its support fragment manager.
        FragmentActivity main = (FragmentActivity) host.current();
        OpenVIPDialogFragment dialog = new OpenVIPDialogFragment();
        Bundle args = new Bundle();
        // vipType 1 and the pay source "by060" are the dialog's arguments; the pay source must
        // reach the charge page unchanged.
        args.putInt("vipType", 1);
        args.putString("type_paysource", "by060");
        dialog.setArguments(args);
        dialog.show(main.getSupportFragmentManager(), "openvip");
        // Lets the fragment create its dialog, so getDialog() is not null on the next line.
        host.settle();
        dialog.getDialog().findViewById(R.id.btn_openup_bg).performClick();
        // The started Intent is taken from main's shadow, since the dialog starts the page from
        // main.
        Intent charge = shadowOf(main).getNextStartedActivity();
        assertEquals(NativeBookStoreMonthlyChargeAcitivty.class.getName(), charge.getComponent().getClassName());
        assertEquals("by060", charge.getStringExtra("vip_paysource"));

        // Each value goes through Uri.encode, so the non-ASCII title survives the & and =
        // separators of the extras string.
        Activity page = host.openActivity(NativeBookStoreMonthlyChargeAcitivty.class.getName(),
                "LOCAL_STORE_IN_TITLE=" + Uri.encode("\u5f00\u901a\u4f1a\u5458") + "&vip_paysource=by060&open_vip_success_need_auto_return=b:true");
        assertEquals("\u5f00\u901a\u4f1a\u5458", ((TextView) host.find("profile_header_title")).getText().toString());
        // the page's cards come from the stand-in's month list: the privileges, the month that costs
        // least a month, the union offers, the auto-pay note of the month that renews itself
        assertNotNull(host.waitFor("12\u4e2a\u6708148\u5143\uff0c\u6bcf\u6708\u4ec512.3\u5143", 100));
        ListView cards = (ListView) host.find("monthly_charge_cards");
        // Starts from every text in the window, then adds each card built by the adapter with
        // getView(i, null, cards), so cards scrolled off screen are counted too.
        String shown = ProgramHost.texts(page.getWindow().getDecorView());
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            shown += ProgramHost.texts(cards.getAdapter().getView(i, null, cards));
        }
        // The pipes around each phrase mean it must be the whole text of one view in the output of
        // texts, not part of one. The collected text is the failure message, so a failure prints
        // everything shown.
        assertTrue(shown, shown.contains("|\u5168\u573a\u514d\u8d39|") && shown.contains("|\u89c6\u9891\u4f1a\u5458\u8054\u5408\u5305\u6708|")
                && shown.contains(page.getString(R.string.monthly_autopay_desc)));
        host.tap("monthly_charge_open");
        String told = null;
        for (int i = 0; i < 200 && told == null; i++) {
            host.settle();
            Thread.sleep(50);
            if (ShadowToast.getLatestToast() != null) {
                told = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
            }
        }
        assertEquals("未支付，没有开通包月", told);
        // An unpaid open leaves the page up and its result RESULT_CANCELED, so no auto return
        // happens.
        assertFalse(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void voucherPageShowsTheUsersVouchersAndTheEmptyCardWhenThereAreNone() throws Exception {
        // loginByPhone returns the reader's id as a decimal string, and that id picks the Store
        // user.
        Store.User user = StandInServer.shared().getStore().user(Long.parseLong(ProgramHost.loginByPhone()));
        // Copies user 10001's vouchers to the logged-in reader so the page has vouchers to list.
        user.vouchers.addAll(StandInServer.shared().getStore().user(10001).vouchers);
        JumpUtil.openVoucherPage(host.current(), null);
        // Lets the started page come up before host.current() is read.
        host.settle();
        assertEquals("NativeBookStoreTwoLevelActivity", host.current().getClass().getSimpleName());
        assertNotNull(waitFor("20% off one book"));
        assertEquals("Discount", ((TextView) host.find("tv_left_class")).getText().toString());
        host.back();

        // Clearing the same user's list makes the reopened page show its empty card and none of
        // the earlier vouchers.
        user.vouchers.clear();
        JumpUtil.openVoucherPage(host.current(), null);
        assertNotNull(waitFor(host.app().getString(R.string.empty_page_no_coupon_title)));
        assertNull(host.find("20% off one book"));
    }

    @Test
    public void medalHallOpenedByQurlShowsTheUsersMedalsAndSharesThem() throws Exception {
        host.openQurl("uniteqqgreader://nativepage/client/honorMedalHall?userId=10001&tabIndex=0");
        assertEquals("MedalHallActivity", host.current().getClass().getSimpleName());
        assertNotNull(waitFor("First book"));
        host.scroll("Night reader");
        // The count label reads 2 of 5, and a medal the user lacks is not listed.
        assertEquals("2 of 5 medals", ((TextView) host.find("medal_quatity")).getText().toString());
        assertNull(host.find("Founder"));
        // The header's right button opens the share panel, whose targets and cancel entry must be
        // found; the share panel raises no toast.
        host.tap("profile_header_right_collect");
        assertNotNull(host.find("QQ空间"));
        assertNotNull(host.find("取消"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void medalHallHidesItsLoadingViewOnceTheMedalsShow() throws Exception {
        host.openQurl("uniteqqgreader://nativepage/client/honorMedalHall?userId=10001&tabIndex=0");
        assertNotNull(waitFor("First book"));
        // Once a medal shows, medal_hall_loading is no longer found.
        assertNull(host.find("medal_hall_loading"));
    }

    @Test
    public void categoryQurlOpensItsBooksAndAFilterChangesThem() throws Exception {
        host.openQurl("uniteqqgreader://nativepage/client/category?cId=1");
        assertEquals("NativeBookStoreADVBookStackActivity", host.current().getClass().getSimpleName());
        host.scroll("The Lighthouse Keeper");
        assertNull(host.find("River Town"));
        // Reaches the list fragment and its page's sort model directly, to pick a filter without
        // opening its popup.
        NativeBookStoreTwoLevelActivity screen = (NativeBookStoreTwoLevelActivity) host.current();
        NativePageFragmentForADVStack list = (NativePageFragmentForADVStack) screen.getCurrentFragment();
        BookAdvSortSelectModel model = ((BookAdvListPage) list.mHoldPage).getSortModel();
        for (int i = 0; i < model.getSize(); i++) {
            BookAdvSortSelectModel.SortOption option = model.get(i);
            // Marks only the option whose text is "stories" and clears every other one, so exactly
            // one option stays chosen.
            option.selected = "stories".equals(option.text);
        }
        // Passing the model with a null view applies the choice as the popup's confirm would,
        // reloading the list.
        list.onClick(null, model);
        assertNotNull(waitFor("River Town"));
        assertNull(host.find("The Lighthouse Keeper"));
    }

    @Test
    public void medalDetailShowsTheMedalAndAnUnknownOneItsFailureView() throws Exception {
        host.openQurl("uniteqqgreader://nativepage/client/honorMedalDetail?userId=10001&medalId=m2");
        assertEquals("MedalDetailActivity", host.current().getClass().getSimpleName());
        assertNotNull(waitFor("Given for: night reader"));
        assertEquals("Night reader", ((TextView) host.find("medal_name")).getText().toString());
        host.back();
        host.openQurl("uniteqqgreader://nativepage/client/honorMedalDetail?userId=10001&medalId=m9");
        assertNotNull(waitFor("loading_fail"));
        assertNull(host.find("detail_content"));
    }

    @Test
    public void surroundingOfABookShowsItsListsAndComments() throws Exception {
        Store store = StandInServer.shared().getStore();
        // Stores a comment by user 10001 on book 1002 before the page opens, so the page's request
        // returns it; the last argument 0 is passed as it stands.
        store.addComment(1002, 10001, "Counting seeds is fun.", 0);
        host.openQurl("uniteqqgreader://nativepage/book/surrounding?bookId=1002&bname=Numbers in the Garden");
        assertNotNull(waitFor("Numbers everywhere"));
        assertNotNull(host.find("Counting seeds is fun."));
        // A list of another book is not among this book's lists.
        assertNull(host.find("Stories of rivers"));
    }

    @Test
    public void welfareListShowsEachActivityAndATapOpensItsQurl() throws Exception {
        // Two items with empty image URLs; the first item's value opens the medal hall, the second
        // a category.
        String items = "[{\"imageUrl\":\"\",\"value\":\"uniteqqgreader://nativepage/client/honorMedalHall?userId=10001\"},"
                + "{\"imageUrl\":\"\",\"value\":\"uniteqqgreader://nativepage/client/category?cId=2\"}]";
        Activity list = host.openActivity("com.qq.reader.module.bookstore.charge.WelfareActivityListActivity",
                "jsonStr=" + Uri.encode(items));
        GridView grid = (GridView) list.findViewById(R.id.list_gv);
        assertEquals(2, grid.getAdapter().getCount());
        // Builds a fresh cell for position 0 with no view to reuse, so its click comes only from
        // the bound item.
        View first = grid.getAdapter().getView(0, null, grid);
        first.findViewById(R.id.roundImageView).performClick();
        // The tap starts MedalHallActivity from the list, read back as the next Intent on its
        // shadow.
        assertEquals("com.qq.reader.module.bookstore.qnative.activity.MedalHallActivity",
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welfareActivityWithoutAQurlOpensNothingInACellReusedFromOneWithIt() throws Exception {
        String items = "[{\"imageUrl\":\"\",\"value\":\"uniteqqgreader://nativepage/client/category?cId=2\"},"
                + "{\"imageUrl\":\"\",\"value\":\"\"}]";
        Activity list = host.openActivity("com.qq.reader.module.bookstore.charge.WelfareActivityListActivity",
                "jsonStr=" + Uri.encode(items));
        GridView grid = (GridView) list.findViewById(R.id.list_gv);
        // Binds position 1, whose value is empty, into the cell made for position 0, so the click
        // target must be reset, not kept from the reused cell.
        View cell = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        cell.findViewById(R.id.roundImageView).performClick();
        // A null next Intent means the click started nothing.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void searchSuggestsFindsFiltersAndRefusesAnEmptyWord() throws Exception {
        NativeBookStoreSearchActivity search = (NativeBookStoreSearchActivity) host.openActivity(
                "com.qq.reader.activity.NativeBookStoreSearchActivity", "");
        host.tap("searchBtn");
        // Searching with an empty word shows no result fragment.
        assertNull(search.getCurrentFragment());

        host.type("searchBar", "keep");
        ListView suggestions = ((DropDownEditText) host.find("searchBar")).getListView();
        // Polls up to 100 rounds for the three suggestions typed "keep" brings.
        for (int i = 0; i < 100 && suggestions.getAdapter().getCount() < 3; i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertEquals(3, suggestions.getAdapter().getCount());
        // The third suggestion is the role, whose keyword must be Keeper Wren.
        SearchData role = (SearchData) suggestions.getAdapter().getItem(2);
        assertEquals("Keeper Wren", role.getKeyWord());
        // Clicks position 2 with a null view, which opens the role's direct page.
        suggestions.performItemClick(null, 2, 0);
        host.settle();
        assertEquals("NativeBookStoreTwoLevelActivity", host.current().getClass().getSimpleName());
        assertNotNull(waitFor("The Lighthouse Keeper"));
        host.back();

        host.type("searchBar", "a");
        host.tap("searchBtn");
        // the first page fills no screen, so the list has loaded the next one too
        assertNotNull(scrollTo("Numbers in the Garden"));
        // The page indicator reads "1 / 2", and a book the word does not match is not listed.
        assertEquals("1 / 2", ((TextView) host.find("search_pageNO")).getText().toString());
        assertNull(host.find("River Town"));

        NewSearchTabView filters = (NewSearchTabView) host.find("search_tab_view");
        host.tap("筛选");
        // Takes the popup of the filter tab at index 2, the one the tap opened.
        View popup = filters.getPopupWindow(2).getContentView();
        // Clicking the finished state marks it before confirm, which the color check just below
        // relies on.
        findText(popup, "完结").performClick();
        // the chosen item is drawn apart from the other
        assertTrue(((TextView) findText(popup, "完结")).getCurrentTextColor() != ((TextView) findText(popup, "连载")).getCurrentTextColor());
        popup.findViewById(R.id.search_tab_confirm).performClick();
        // After confirm the results fit one page, so the indicator reads "1 / 1".
        assertNotNull(waitFor("1 / 1"));
        assertNotNull(scrollTo("River Town"));
        assertNull(host.find("Numbers in the Garden"));

        host.tap("书单");
        View rivers = scrollTo("Stories of rivers");
        // its count of books, which the stand-in sends as bookNum
        assertEquals("·1本", ((TextView) ((View) rivers.getParent()).findViewById(R.id.concept_tag_1)).getText().toString());
    }

    @Test
    public void searchKeepsAReleaseAlertForABookItDidNotFindButNotOneWithoutAName() throws Exception {
        Context app = host.app();
        String reader = ProgramHost.loginByPhone();
        host.openActivity("com.qq.reader.activity.NativeBookStoreSearchActivity", "");
        host.type("searchBar", "Lighthouse");
        host.tap("searchBtn");
        // A word with no results shows search_nothing, whose tap opens the release alert dialog.
        assertNotNull(waitFor("search_nothing"));
        host.tap("search_nothing");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String[]> kept = StandInServer.shared().getStore().releaseAlerts;
        // The size before saving, so the check can prove exactly one alert was added.
        int before = kept.size();

        dialog.findViewById(R.id.release_alert_confirm).performClick();
        // Confirming with an empty book name raises the escaped toast and leaves the dialog open.
        assertEquals("\u4e66\u540d\u4e0d\u80fd\u4e3a\u7a7a", toast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.release_alert_bookname)).setText("The Lighthouse Keeper II");
        ((EditText) dialog.findViewById(R.id.release_alert_authorname)).setText("Ada Lune");
        dialog.findViewById(R.id.release_alert_confirm).performClick();
        String set = app.getString(R.string.search_alert_success);
        // Waits up to 200 rounds for the success toast.
        for (int i = 0; i < 200 && !set.equals(toast()); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertEquals(set, toast());
        assertFalse(dialog.isShowing());
        assertEquals(before + 1, kept.size());
        // The new alert holds the book name, the author and the reader's id in that order, for
        // example "The Lighthouse Keeper II|Ada Lune|" followed by the id.
        assertEquals("The Lighthouse Keeper II|Ada Lune|" + reader, String.join("|", kept.get(before)));
    }

    private static String toast() {
        // Reads the toast_msg view inside the latest toast's custom view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    /** Scrolls the results down to the row with the text; null when no row has it. */
    private View scrollTo(String text) {
        // Works only on the screen that holds list_layout, which is the search results.
        ListView list = (ListView) host.find("list_layout");
        // The count is read again each round, so rows added by a page load during the loop are
        // reached as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Selects each position from the top and settles, so the row is laid out before it is
            // searched.
            list.setSelection(i);
            host.settle();
            View row = host.find(text);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /**
     * Searches depth first, checking a view before its children, and returns the first TextView
     * whose text equals the given text, or null.
     */
    private static View findText(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
