/*
 * Drives the screen where books are searched and picked for a book list. searchBooks starts a
 * fresh BookListSearchPage and loadNextPage starts a follow-on page; NativePageLoader loads both,
 * and the results arrive as messages to the handler. The handler stamps each card with a selection
 * state, then merges or shows the page, or discards it if it is no longer current. selectBook
 * toggles cards between chosen and selectable and re-stamps every card so the limit state stays in
 * step. submitSelection hands the chosen books to the view in pick order, and fetchAssociateKeys
 * runs alongside, replacing its previous task.
 */
package com.qq.reader.module.booklist.editbooklist.presenter;

import android.os.Handler;
import android.os.Message;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.BookListBookSearchGetAssociateKeyTask;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.contract.EditContract;
import com.qq.reader.module.booklist.editbooklist.model.AssociateKey;
import com.qq.reader.module.booklist.editbooklist.model.BookListSearchPage;
import com.qq.reader.module.booklist.editbooklist.view.BookListBookSearchCard;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListBookSearchPresenter implements EditContract.EditPresenter {

    private int totalCount;
    /**
     * Ids of books already in the list, filled only by setExistingBooks; selecting or deselecting
     * never changes it.
     */
    private Set<Long> selectedIds = new HashSet<>();
    /**
     * Books picked in this session. The linked set keeps pick order, which submitSelection passes
     * on, and membership follows BookListBook's equality.
     */
    private Set<BookListBook> selectedBooks = new LinkedHashSet<>();

    private BookListBookSearchGetAssociateKeyTask searchTask;
    private BookListSearchPage searchPage;
    private BookListSearchPage nextPage;
    private EditContract.EditView view;
    /**
     * Built with no Looper argument, so it is bound to the looper of the thread that constructs
     * the presenter; page-load messages and every runnable posted below run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // page loaded
                case 500000:
                case 500001:
                    try {
                        if (msg.obj != null) {
                            BookListSearchPage page = (BookListSearchPage) msg.obj;
                            // States are stamped before the identity checks, so even a page that
                            // is then dropped gets its cards marked.
                            markBookStates(page);
                            // addmore
                            if (page != searchPage) {
                                // A page that is neither the current search nor the pending next
                                // page belongs to an older search or a superseded load, and it is
                                // ignored.
                                if (page != nextPage) {
                                    break;
                                }
                                // Cleared before merging, so a second delivery of the same page
                                // fails the check above and is not appended twice.
                                nextPage = null;
                                searchPage.addMore(page);
                                if (view != null) {
                                    view.showMoreResults(searchPage);
                                }
                            } else {
                                // first page
                                if (page.getBooks().size() == 0) {
                                    if (view != null) {
                                        view.setEndOfList(true);
                                        view.setLoading(false);
                                        view.showEmptyView();
                                    }
                                } else {
                                    if (view != null) {
                                        view.setLoading(false);
                                        view.showSearchResult(searchPage);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        MonitorLog.log("BookListBookSearchPresenter", e.getMessage());
                    }
                    break;
                // page load failed
                case 500004:
                    if (msg.obj != null) {
                        BookListSearchPage page = (BookListSearchPage) msg.obj;
                        // A failed follow-on load only reports the failure, while a failed first
                        // page turns loading off and shows the empty state as a load failure.
                        if (page != searchPage) {
                            if (view != null) {
                                view.onRequestFailed();
                            }
                        } else {
                            if (view != null) {
                                view.setLoading(false);
                                view.setEmptyState(true);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public BookListBookSearchPresenter(EditContract.EditView view) {
        this.view = view;
    }

    @Override
    public void setExistingBooks(ArrayList<BookListBook> books, int totalCount) {
        this.totalCount = totalCount;
        if (books != null) {
            for (BookListBook book : books) {
                selectedIds.add(book.getBookId());
            }
        }
    }

    /*
     *   init search books state:
     *   1 already in list, 2 chosen, 3 limit reached, 4 selectable
     * */
    private void markBookStates(BookListSearchPage page) {
        if (page != null) {
            // The limit counts only picks from this session: totalCount 2 with two chosen books
            // leaves 0, so reachLimit is true.
            boolean reachLimit = (totalCount - selectedBooks.size()) == 0;
            List<BaseCard> cards = page.getCards();
            for (BaseCard card : cards) {
                BookListBookSearchCard bookSearchCard = ((BookListBookSearchCard) card);
                BookListBook book = bookSearchCard.getBookListBook();
                // The order of the checks sets precedence: chosen in this session (2) wins over
                // already in the list (1), and only the remaining cards get 3 at the limit or 4
                // otherwise.
                if (selectedBooks.contains(book)) {
                    bookSearchCard.setBookSelectState(2);
                } else {
                    if (selectedIds.contains(book.getBookId())) {
                        bookSearchCard.setBookSelectState(1);
                    } else {
                        bookSearchCard.setBookSelectState(reachLimit ? 3 : 4);
                    }
                }
            }
        }
    }

    @Override
    public void fetchAssociateKeys(final String keyword) {
        // The previous suggestion task is removed from the scheduler before a new one is created
        // and added.
        if (searchTask != null) {
            TaskScheduler.getInstance().removeTask(searchTask);
        }
        searchTask = new BookListBookSearchGetAssociateKeyTask(keyword, new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(final ReaderProtocolTask task, String rawPackage, long totalSize) {
                try {
                    try {
                        JSONObject data = new JSONObject(rawPackage);
                        JSONArray associateKeyArray = data.optJSONArray("matchList");
                        final ArrayList<AssociateKey> associateKeys = new ArrayList<>();
                        if (associateKeyArray != null) {
                            for (int i = 0; i < associateKeyArray.length(); i++) {
                                // getJSONObject throws on a non-object entry, and the
                                // JSONException catch then abandons the whole list, so no
                                // suggestions are shown.
                                JSONObject associateKeyObject = associateKeyArray.getJSONObject(i);
                                AssociateKey associateKey = new AssociateKey();
                                associateKey.setKey(associateKeyObject.optString("title"));
                                associateKey.setType(1);
                                associateKeys.add(associateKey);
                            }
                        }
                        // The typed keyword is put first with type 0, ahead of the matched titles,
                        // and it is added even when matchList is missing.
                        associateKeys.add(0, new AssociateKey(keyword, 0));
                        if (view != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the handler thread, because detachView may
                                    // have run after the post.
                                    if (view != null) {
                                        view.showAssociateKeys(associateKeys);
                                    }
                                }
                            });
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared only if it is still the same task, so a newer request
                            // started in the meantime keeps its reference.
                            if (searchTask == task) {
                                searchTask = null;
                            }
                        }
                    });
                }
            }

            @Override
            public void onConnectionError(final ReaderProtocolTask task, Exception exception) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (searchTask == task) {
                            searchTask = null;
                        }
                    }
                });
            }
        });
        TaskScheduler.getInstance().addTask(searchTask);
    }

    @Override
    public void searchBooks(String key) {
        if (view != null) {
            view.setLoading(true);
            view.setEmptyState(false);
            view.setEndOfList(false);
            view.setSearchBarEnabled(false);
        }
        searchPage = new BookListSearchPage(null);
        // Dropping the pending next page means its late result fails the identity checks in the
        // handler.
        nextPage = null;
        searchPage.setKeyword(key);
        searchPage.setListener(view);
        NativePageLoader.getInstance().loadPage(ReaderApplication.getApplicationImp(), searchPage, handler, false);
    }

    @Override
    public void loadNextPage() {
        // Needs searchBooks to have run first, since it reads searchPage's keyword and next start.
        // The new page then becomes nextPage, and any earlier pending load is replaced, so its
        // result will be ignored.
        BookListSearchPage page = new BookListSearchPage(null);
        page.setKeyword(searchPage.getKeyword());
        page.setNextStart(searchPage.getNextStart());
        page.setListener(view);
        nextPage = page;
        NativePageLoader.getInstance().loadPage(ReaderApplication.getApplicationImp(), page, handler, false);
    }

    @Override
    public void detachView() {
        // With the view gone every callback is skipped, but loads still finish and update page and
        // selection state.
        view = null;
    }

    @Override
    public void selectBook(int position) {
        BookListBookSearchCard card = (BookListBookSearchCard) searchPage.getCards().get(position);
        if (card.getBookSelectState() == 2) {
            deselectCard(card);
            return;
        }
        if (card.getBookSelectState() == 4) {
            selectCard(card);
            return;
        }
        // At the limit, the toast gives the maximum as totalCount plus the existing ids, so
        // totalCount 5 with 15 existing books shows 20. State 1 matches no branch and does
        // nothing.
        if (card.getBookSelectState() == 3) {
            if (view != null) {
                view.showToast("最多可添加" + (totalCount + selectedIds.size()) + "本书");
            }
        }
    }

    @Override
    public void submitSelection() {
        ArrayList<BookListBook> books = new ArrayList<>();
        for (BookListBook book : selectedBooks) {
            books.add(book);
        }
        if (view != null) {
            view.showSelectedBooks(books);
        }
    }

    private void selectCard(BookListBookSearchCard card) {
        selectedBooks.add(card.getBookListBook());
        card.setBookSelectState(2);
        // Re-stamps every card, so once this pick reaches the limit the remaining selectable cards
        // turn to state 3.
        markBookStates(searchPage);
        if (view != null) {
            view.refreshSelectionCount();
        }
    }

    private void deselectCard(BookListBookSearchCard card) {
        selectedBooks.remove(card.getBookListBook());
        card.setBookSelectState(4);
        // Re-stamping after a removal frees one slot, so cards at state 3 return to 4 when the
        // limit had been reached.
        markBookStates(searchPage);
        if (view != null) {
            view.refreshSelectionCount();
        }
    }

}
