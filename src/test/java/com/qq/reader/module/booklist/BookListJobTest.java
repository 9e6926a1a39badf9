package com.qq.reader.module.booklist;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.qq.reader.R;

import com.qq.reader.start.ProgramHost;
import com.qq.reader.view.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The book list jobs, from the program's start: the user's own lists open by their qurl and a list
 * is deleted from them; the topics of the book lists open by their qurl, and a topic opens its list.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListJobTest {

    private StandInServer server;
    private ProgramHost host;
    private Store.User reader;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared();
        reader = server.getStore().user(Long.parseLong(ProgramHost.loginByPhone()));
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    /** Lets the stand-in answer (up to 30 s, the loader's requests may wait behind others). */
    private View waitFor(String idOrText) throws Exception {
        return host.waitFor(idOrText, 600);
    }

    /** Scrolls the list row by row until a row shows the text. */
    private View scrollTo(ListView list, String text) {
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            host.settle();
            View view = host.find(text);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private Store.BookList addList(long bsid, String name) {
        Store.BookList list = new Store.BookList();
        list.bsid = bsid;
        list.owner = reader.uid;
        list.name = name;
        list.intro = "Made for this test.";
        list.books.add(new long[]{1001, 0});
        synchronized (server.getStore()) {
            server.getStore().bookLists.put(bsid, list);
        }
        return list;
    }

    @Test
    public void myBookListsShowTheUsersListsAndALongPressDeletesOne() throws Exception {
        addList(2901, "Lists to let go");
        addList(2904, "Lists to keep");
        host.openQurl("uniteqqgreader://nativepage/booklist/myBookList");
        ListView lists = (ListView) host.current().findViewById(R.id.my_booklist_layout);
        for (int i = 0; i < 600 && lists.getCount() < 2; i++) {
            host.settle();
            Thread.sleep(50);
        }
        View row = scrollTo(lists, "Lists to let go");
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        host.settle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && server.getStore().bookLists.containsKey(2901L); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertFalse(server.getStore().bookLists.containsKey(2901L));
        for (int i = 0; i < 100 && host.find("Lists to let go") != null; i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertNull(host.find("Lists to let go"));
        assertNotNull(host.find("Lists to keep"));
        server.getStore().bookLists.remove(2904L);
    }

    @Test
    public void topicListByItsQurlShowsOneTopicPerListAndATopicOpensItsList() throws Exception {
        addList(2902, "Talk of the town");
        host.openQurl("uniteqqgreader://nativepage/booklist/topicList?tabIndex=1");
        assertNotNull(waitFor("tv_topic_title"));
        assertNotNull(scrollTo((ListView) host.current().findViewById(R.id.list_layout), "Talk of the town"));
        assertNotNull(host.find("Made for this test."));
        host.tap("Talk of the town");
        assertTrue(host.current() instanceof com.qq.reader.module.booklist.detail.activity.BookListDetailActivity);
        assertEquals(2902L, host.current().getIntent().getLongExtra("key_booklist_id", 0));
        server.getStore().bookLists.remove(2902L);
    }

    @Test
    public void detailOpenedByItsQurlShowsTheListItsCollectTogglesAndItsAuthorIsFollowed() throws Exception {
        Store.BookList list = server.getStore().bookLists.get(2002L);
        Store.User user = reader;
        host.openQurl("uniteqqgreader://nativepage/booklist/detail?bid=2002");
        assertNotNull(waitFor(server.getStore().books.get(list.books.get(0)[0]).title));
        ((android.widget.ListView) host.current().findViewById(R.id.booklist_detail_list)).setSelection(0);
        host.settle();
        // another reader's list: the detail tells the day it was made, and its author card follows the author
        String made = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(list.createTime));
        assertTrue(ProgramHost.texts(host.current().getWindow().getDecorView()).contains("创建于" + made));
        host.tap("dofollow_ll");
        for (int i = 0; i < 300 && !user.follows.contains(list.owner); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertTrue(user.follows.contains(list.owner));
        assertEquals(host.current().getString(R.string.followed), ((android.widget.TextView) host.find("dofollow_tv")).getText().toString());

        host.tap("booklist_detail_collect_layout");
        for (int i = 0; i < 300 && !user.collectedLists.contains(2002L); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertTrue(user.collectedLists.contains(2002L));
        assertNotNull(waitFor("已收藏 1"));
        for (int i = 0; i < 300 && !host.current().findViewById(R.id.booklist_detail_collect_layout).isClickable(); i++) {
            host.settle();
            Thread.sleep(50);
        }
        host.tap("booklist_detail_collect_layout");
        for (int i = 0; i < 300 && user.collectedLists.contains(2002L); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertFalse(user.collectedLists.contains(2002L));
        host.settle();
        // the answer's own toast, not the connection error's
        assertEquals("已取消收藏", ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast()
                .getView().findViewById(R.id.toast_msg)).getText().toString());

        // its 分享 opens the share sheet; another's list is reported from its 更多
        host.tap("分享");
        assertNotNull(host.find("QQ空间"));
        host.back();
        int reports = list.reports.size();
        host.tap("更多");
        host.tap("举报");
        for (int i = 0; i < 300 && list.reports.size() == reports; i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertEquals(user.uid, list.reports.get(reports)[0]);

        // the list's online book goes on the shelf, unread, where a tap opens it on the reading screen;
        // back on the shelf it is read
        host.tap("tv_add_itembook");
        assertNotNull(waitFor("已在书架"));
        host.back();
        host.tap("书架");
        String title = server.getStore().books.get(list.books.get(0)[0]).title;
        assertTrue(((View) host.find(title).getParent().getParent()).findViewById(R.id.bookshelf_book_unread).isShown());
        host.tap(title);
        assertTrue(host.current() instanceof com.qq.reader.activity.ReaderPageActivity);
        assertFalse(host.current().isFinishing());
        host.back();
        assertFalse(((View) host.find(title).getParent().getParent()).findViewById(R.id.bookshelf_book_unread).isShown());
        com.qq.reader.common.db.handle.MarkDbHandler.getInstance().deleteMark(String.valueOf(list.books.get(0)[0]), true);
    }

    /**
     * A new list from the user's lists ("创建书单"): four books come back from the add-book screen,
     * but the submit is refused (the toast says why) while the text is under 20 characters or a book has no
     * recommendation. Left with it unsent, the editor keeps it as a draft that my lists shows at once.
     */
    @Test
    public void theEditorTakesBooksFromTheAddScreenAndRefusesASubmitWithoutReasons() throws Exception {
        com.qq.reader.module.booklist.editbooklist.BookListManager.getInstance().deleteDraft();
        host.openQurl("uniteqqgreader://nativepage/booklist/myBookList");
        assertNotNull(waitFor("创建书单"));
        host.tap("创建书单");
        android.app.Activity editor = host.current();
        assertTrue(editor instanceof com.qq.reader.module.booklist.editbooklist.view.BookListEditActivity);
        host.type("book_list_edit_title", "Roads and salt");
        host.type("book_list_edit_des", "Twenty or more characters about these books.");
        // the add button says what it does
        assertNotNull(host.find("添加书籍"));
        host.tap("book_list_edit_add_book");
        android.content.Intent add = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        java.util.ArrayList<com.qq.reader.module.booklist.common.BookListBook> books = new java.util.ArrayList<>();
        for (int i = 0; i < 4; i++) {
            com.qq.reader.module.booklist.common.BookListBook book = new com.qq.reader.module.booklist.common.BookListBook();
            book.setBookId(1001 + i);
            book.setBookName("Book " + i);
            books.add(book);
        }
        org.robolectric.Shadows.shadowOf(editor).receiveResult(add, 1,
                new android.content.Intent().putParcelableArrayListExtra("addBookDataListKey", books));
        host.settle();
        assertEquals("已添加4本", ((android.widget.TextView) editor.findViewById(R.id.book_list_edit_add_book_hint)).getText().toString());
        View submit = editor.findViewById(R.id.profile_header_right_button);
        assertTrue(submit.isEnabled());
        android.widget.EditText text = (android.widget.EditText) editor.findViewById(R.id.book_list_edit_des);
        text.setText("Too short.");
        submit.performClick();
        host.settle();
        assertEquals("简介至少写20字", ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast()
                .getView().findViewById(R.id.toast_msg)).getText().toString());
        text.setText("Twenty or more characters about these books.");
        submit.performClick();
        host.settle();
        assertEquals("每本书都需填写推荐语", ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast()
                .getView().findViewById(R.id.toast_msg)).getText().toString());
        assertFalse(editor.isFinishing());
        // back from the add screen, then from the editor
        host.back();
        host.back();
        assertTrue(editor.isFinishing());
        assertNotNull(host.find("Roads and salt"));
        assertNotNull(host.find("编辑草稿"));
        com.qq.reader.module.booklist.editbooklist.BookListManager.getInstance().deleteDraft();
    }

    /**
     * A new list with a title, a text, four books and a recommendation for each is committed: the
     * stand-in keeps it under the id it handed out, and the commit's local broadcast has my lists
     * reload and show it.
     */
    @Test
    public void theEditorCommitsANewListThatComesBackToMyLists() throws Exception {
        // another test's editor may have left its draft, which turns "创建书单" into "编辑草稿"
        com.qq.reader.module.booklist.editbooklist.BookListManager.getInstance().deleteDraft();
        host.openQurl("uniteqqgreader://nativepage/booklist/myBookList");
        assertNotNull(waitFor("创建书单"));
        android.app.Activity myLists = host.current();
        host.tap("创建书单");
        android.app.Activity editor = host.current();
        host.type("book_list_edit_title", "Salt and iron");
        host.type("book_list_edit_des", "Twenty or more characters about these books.");
        host.tap("book_list_edit_add_book");
        java.util.ArrayList<com.qq.reader.module.booklist.common.BookListBook> books = new java.util.ArrayList<>();
        for (int i = 0; i < 4; i++) {
            com.qq.reader.module.booklist.common.BookListBook book = new com.qq.reader.module.booklist.common.BookListBook();
            book.setBookId(1001 + i);
            book.setBookName("Book " + i);
            // a book of the store, as the add screen marks it
            book.setBookType(1);
            books.add(book);
        }
        android.content.Intent chosen = new android.content.Intent().putParcelableArrayListExtra("addBookDataListKey", books);
        host.current().setResult(1, chosen);
        host.current().finish();
        host.settle();
        ListView rows = (ListView) editor.findViewById(R.id.book_list_edit_list);
        for (int i = 0; i < 4; i++) {
            scrollTo(rows, "推荐理由（必填，10-1000字）");
            host.tap("推荐理由（必填，10-1000字）");
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            ((android.widget.EditText) dialog.findViewById(R.id.edit_text_emotion_edit_text))
                    .setText("A reason of more than ten characters, " + i);
            dialog.findViewById(R.id.edit_text_emotion_positive).performClick();
            host.settle();
        }
        assertNull(scrollTo(rows, "推荐理由（必填，10-1000字）"));
        editor.findViewById(R.id.profile_header_right_button).performClick();
        host.settle();
        assertTrue(editor.isFinishing());
        Store.BookList committed = null;
        for (int i = 0; i < 300 && committed == null; i++) {
            host.settle();
            Thread.sleep(50);
            synchronized (server.getStore()) {
                for (Store.BookList list : server.getStore().bookLists.values()) {
                    if ("Salt and iron".equals(list.name)) {
                        committed = list;
                    }
                }
            }
        }
        assertNotNull(committed);
        assertEquals(4, committed.books.size());
        assertEquals("A reason of more than ten characters, 0", committed.reasons.get(1001L));
        assertTrue(host.current() == myLists);
        assertNotNull(scrollTo((ListView) myLists.findViewById(R.id.my_booklist_layout), "Salt and iron"));
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(ProgramHost.texts(myLists.getWindow().getDecorView()).contains("提交于" + today));
        // a published list leaves no draft behind
        assertNull(com.qq.reader.module.booklist.editbooklist.BookListManager.getInstance().loadDraft());
        // its detail lists its books, each with its words
        host.tap("Salt and iron");
        assertNotNull(waitFor("tv_tag2_itembook"));
        assertNotNull(scrollTo((ListView) host.current().findViewById(R.id.booklist_detail_list), server.getStore().books.get(1001L).title));
        // the reader's own list is deleted from its 更多, once confirmed
        host.tap("更多");
        host.tap("删除");
        host.tap("alert_positive");
        for (int i = 0; i < 300 && server.getStore().bookLists.containsKey(committed.bsid); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertFalse(server.getStore().bookLists.containsKey(committed.bsid));
    }

    /**
     * The add screen's search bar opens the book search: a typed word brings its suggestions, the
     * suggestion's search its books, and the chosen book goes back through the add screen to the
     * editor, still without a recommendation.
     */
    @Test
    public void aBookFoundByTheSearchScreenGoesToTheEditor() throws Exception {
        com.qq.reader.module.booklist.editbooklist.BookListManager.getInstance().deleteDraft();
        host.openQurl("uniteqqgreader://nativepage/booklist/myBookList");
        assertNotNull(waitFor("创建书单"));
        host.tap("创建书单");
        android.app.Activity editor = host.current();
        host.tap("book_list_edit_add_book");
        android.app.Activity add = host.current();
        assertTrue(add instanceof com.qq.reader.module.booklist.editbooklist.BookListAddBookActivity);
        host.tap("book_list_add_book_search_bar");
        android.app.Activity search = host.current();
        assertTrue(search instanceof com.qq.reader.module.booklist.editbooklist.view.BookListBookSearchActivity);

        host.type("searchBar", "salt");
        ListView suggestions = ((com.qq.reader.module.bookstore.search.DropDownEditText) search.findViewById(R.id.searchBar)).getListView();
        for (int i = 0; i < 300 && suggestions.getCount() < 2; i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertEquals(2, suggestions.getCount());
        assertEquals("Salt Roads", ((com.qq.reader.module.booklist.editbooklist.model.AssociateKey) suggestions.getItemAtPosition(1)).getText());
        suggestions.performItemClick(null, 1, 0);
        ListView results = (ListView) search.findViewById(R.id.search_result_list);
        for (int i = 0; i < 300 && results.getCount() < 1; i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertNotNull(waitFor("Salt Roads"));
        results.performItemClick(null, results.getHeaderViewsCount(), 0);
        host.tap("commit_Btn");
        assertTrue(search.isFinishing());
        host.settle();
        assertTrue(add.isFinishing());
        assertTrue(host.current() == editor);
        assertNotNull(waitFor("Salt Roads"));
        assertNotNull(host.find("推荐理由（必填，10-1000字）"));
    }

    /** A search with more hits than a page of ten shows all of them as its list is scrolled to the end. */
    @Test
    public void theSearchScreenShowsEveryPageOfItsHits() throws Exception {
        Store store = server.getStore();
        synchronized (store) {
            for (int i = 1; i <= 15; i++) {
                Store.Book book = new Store.Book();
                book.bid = 9300 + i;
                book.title = "Harbour Song " + i;
                book.author = "Ivy Lake";
                book.intro = "Songs of a harbour.";
                book.category = "novel";
                store.books.put(book.bid, book);
            }
        }
        try {
            com.qq.reader.module.booklist.editbooklist.BookListManager.getInstance().deleteDraft();
            host.openQurl("uniteqqgreader://nativepage/booklist/myBookList");
            assertNotNull(waitFor("创建书单"));
            host.tap("创建书单");
            host.tap("book_list_edit_add_book");
            host.tap("book_list_add_book_search_bar");
            android.app.Activity search = host.current();
            host.type("searchBar", "Harbour Song");
            ListView suggestions = ((com.qq.reader.module.bookstore.search.DropDownEditText) search.findViewById(R.id.searchBar)).getListView();
            for (int i = 0; i < 300 && suggestions.getCount() < 16; i++) {
                host.settle();
                Thread.sleep(50);
            }
            suggestions.performItemClick(null, 0, 0);
            assertNotNull(waitFor("Harbour Song 1"));
            host.scroll("Harbour Song 15");
        } finally {
            synchronized (store) {
                for (int i = 1; i <= 15; i++) {
                    store.books.remove(9300L + i);
                }
            }
        }
    }

    /** With room for one book, a book picked on the search screen and unpicked again leaves room to pick another. */
    @Test
    public void aBookUnpickedOnTheSearchScreenFreesItsPlace() throws Exception {
        android.app.Activity search = host.openActivity(
                "com.qq.reader.module.booklist.editbooklist.view.BookListBookSearchActivity", "addBookNumLimitKey=i:1");
        host.type("searchBar", "a");
        ListView suggestions = ((com.qq.reader.module.bookstore.search.DropDownEditText) search.findViewById(R.id.searchBar)).getListView();
        for (int i = 0; i < 300 && suggestions.getCount() < 3; i++) {
            host.settle();
            Thread.sleep(50);
        }
        suggestions.performItemClick(null, 0, 0);
        ListView results = (ListView) search.findViewById(R.id.search_result_list);
        for (int i = 0; i < 300 && results.getCount() - results.getFooterViewsCount() < 2; i++) {
            host.settle();
            Thread.sleep(50);
        }
        results.performItemClick(null, 0, 0);
        host.settle();
        results.performItemClick(null, 0, 0);
        host.settle();
        results.performItemClick(null, 1, 0);
        host.settle();
        host.tap("commit_Btn");
        assertTrue(search.isFinishing());
        java.util.ArrayList<com.qq.reader.module.booklist.common.BookListBook> picked = org.robolectric.Shadows.shadowOf(search)
                .getResultIntent().getParcelableArrayListExtra("addBookDataListKey");
        assertEquals(1, picked.size());
    }

    /** Another user's lists open by their qurl ("hisBookList"): that user's lists show, and none of another owner. */
    @Test
    public void aUsersListsOpenedByTheirQurlShowOnlyThatUsersLists() throws Exception {
        Store.BookList theirs = addList(2903, "Lists of a neighbour");
        theirs.owner = 10002;
        theirs.books.set(0, new long[]{1001, 1});
        theirs.books.add(new long[]{1002, 1});
        theirs.books.add(new long[]{1003, 1});
        host.openQurl("uniteqqgreader://nativepage/booklist/hisBookList?uid=10002");
        assertNotNull(waitFor("Lists of a neighbour"));
        assertNull(host.find(server.getStore().bookLists.get(2002L).name));
        // a list of three books shows their covers, the stand-in's pictures
        host.settle();
        android.graphics.drawable.Drawable cover = ((android.widget.ImageView) host.find("book_list_book1")).getDrawable();
        assertTrue(cover != null && !(cover instanceof android.graphics.drawable.ColorDrawable));
        server.getStore().bookLists.remove(2903L);
    }

    /**
     * The reward qurl opens the list's reward dialog with the stand-in's prices; a reward that the
     * reader's coins don't cover is refused (billing answers unpaid) and the charge is offered.
     */
    @Test
    public void theRewardDialogOpensByItsQurlAndAnUnpaidRewardIsRefused() throws Exception {
        Store.User user = reader;
        int coins = user.coins;
        host.openQurl("uniteqqgreader://nativepage/booklist/reward?bsid=2002");
        android.app.Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward.isShowing());
        android.widget.TextView price = (android.widget.TextView) reward.findViewById(R.id.tv_drumdtick10);
        for (int i = 0; i < 600 && !"1000书币".equals(price.getText().toString()); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertEquals("1000书币", price.getText().toString());
        reward.findViewById(R.id.iv_drumdtick10).performClick();
        for (int i = 0; i < 600 && ShadowDialog.getLatestDialog() == reward; i++) {
            host.settle();
            Thread.sleep(50);
        }
        AlertDialog charge = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("余额不足，充值并送出鸡腿", charge.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(reward.isShowing());
        assertEquals(coins, user.coins);
        assertEquals(0, server.getStore().bookLists.get(2002L).chickens);
    }

    /** The square opens by its qurl with its three sort tabs, a tab shows the stand-in's lists, and a list opens. */
    @Test
    public void theSquareOpensByItsQurlWithItsSortTabs() throws Exception {
        host.openQurl("uniteqqgreader://nativepage/booklist/booklistSquare?tabIndex=2");
        assertTrue(host.current() instanceof com.qq.reader.module.booklist.square.view.NativeBookListSquareActivity);
        assertNotNull(waitFor("推荐"));
        assertNotNull(host.find("最新"));
        assertNotNull(host.find("最热"));
        // Drawing the screen (twice: one frame moves, the next ends the scroll) takes the pager to
        // the chosen tab, whose page loads once the pager stops.
        host.snapshot("booklist_square");
        host.snapshot("booklist_square");
        assertNotNull(waitFor(server.getStore().bookLists.get(2002L).name));
        // The filter offers the store's categories of each channel; one chosen keeps the lists
        // holding such a book: of the boys' "stories" only 2002 (book 1003), not 2003 (science).
        host.tap("筛选");
        host.tap("stories");
        host.tap("确定");
        com.qq.reader.module.booklist.square.view.NativeBookListSquareActivity square =
                (com.qq.reader.module.booklist.square.view.NativeBookListSquareActivity) host.current();
        for (int i = 0; i < 600 && ProgramHost.texts(square.getCurrentFragment().getView())
                .contains(server.getStore().bookLists.get(2003L).name); i++) {
            host.settle();
            Thread.sleep(50);
        }
        String shown = ProgramHost.texts(square.getCurrentFragment().getView());
        assertFalse(shown, shown.contains(server.getStore().bookLists.get(2003L).name));
        assertTrue(shown, shown.contains(server.getStore().bookLists.get(2002L).name));
        assertNotNull(waitFor(server.getStore().bookLists.get(2002L).name));
        host.tap(server.getStore().bookLists.get(2002L).name);
        assertTrue(host.current() instanceof com.qq.reader.module.booklist.detail.activity.BookListDetailActivity);
        assertEquals(2002L, host.current().getIntent().getLongExtra("key_booklist_id", 0));
        // Opened without a tab index (推荐 first), the same filter on 最热 keeps the same lists.
        host.openQurl("uniteqqgreader://nativepage/booklist/booklistSquare");
        assertNotNull(waitFor(server.getStore().bookLists.get(2003L).name));
        host.tap("最热");
        host.snapshot("booklist_square");
        host.snapshot("booklist_square");
        host.tap("筛选");
        host.tap("stories");
        host.tap("确定");
        square = (com.qq.reader.module.booklist.square.view.NativeBookListSquareActivity) host.current();
        for (int i = 0; i < 600 && ProgramHost.texts(square.getCurrentFragment().getView())
                .contains(server.getStore().bookLists.get(2003L).name); i++) {
            host.settle();
            Thread.sleep(50);
        }
        shown = ProgramHost.texts(square.getCurrentFragment().getView());
        assertFalse(shown, shown.contains(server.getStore().bookLists.get(2003L).name));
        assertTrue(shown, shown.contains(server.getStore().bookLists.get(2002L).name));
    }
}
