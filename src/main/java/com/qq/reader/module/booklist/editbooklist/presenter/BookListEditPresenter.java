/*
 * Keeps the state of a book-list editor screen and reports every change back through the view
 * callback. There are two entry points: createBookList restores a draft from BookListManager, and
 * loadBookList either takes a given list or fetches one by id with BookListDetailTask and parses
 * the JSON reply. Edits arrive through removeBook, onBooksAdded, setTitle, setDescription and
 * containsBook, which update the shared book list and flags and keep the count hint and the submit
 * readiness on the view in step. submit validates and then either submits a new list or sends the
 * changes with a result callback. onBack and onPause save drafts through buildPreviewList, and
 * destroy clears the view, so every view call is null-guarded.
 */
package com.qq.reader.module.booklist.editbooklist.presenter;

import android.text.TextUtils;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.BookListDetailTask;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.BookListManager;
import com.qq.reader.module.booklist.editbooklist.contract.SearchContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for creating or editing a book list. While editing, four id sets record how the
 * current books differ from the loaded ones, and submit sends them.
 */
public class BookListEditPresenter implements SearchContract.SearchModel
{
    /**
     * Passed to onBookListAdded after a new list is submitted; the edit path and onBack pass false
     * instead.
     */
    private boolean showDetail;
    private SearchContract.SearchViewCallback view;
    /**
     * Shared, live list of current books; new books are inserted at the front and getAddedBooks
     * hands out this same instance.
     */
    private ArrayList<BookListBook> books;
    private String title;
    private String description;
    /**
     * Upper bound on the number of books, taken from the loaded list or draft, or from
     * createBookList's argument when no draft exists.
     */
    private int maxAddCount;
    /**
     * Set by any edit; onBack uses it to decide, while editing, between showing onEmpty and saving
     * a draft.
     */
    private boolean modified;
    /**
     * When editedCount is at or above this limit after loading, the view is told through
     * onItemChanged(maxEditLimit).
     */
    private int maxEditLimit;
    private int editedCount;
    private long bookListId;
    /**
     * True only after loadBookList; the four id sets are allocated there, so every use of them is
     * behind an editing check.
     */
    private boolean editing;
    /**
     * Set once a new list is submitted so onPause stops saving it as a draft.
     */
    private boolean submitted;
    /**
     * Receives original ids that are added back or whose reason is set; submit sends it as the
     * first id list.
     */
    private Set<Long> addedBookIds;
    /**
     * Receives ids that were not in the original list when they are added; submit sends it as the
     * second id list.
     */
    private Set<Long> removedBookIds;
    /**
     * Receives original ids when they are removed; it is not sent by submit.
     */
    private Set<Long> deletedBookIds;
    /**
     * Snapshot of the book ids present right after loading, against which later adds and removals
     * are classified.
     */
    private Set<Long> originalBookIds;
    
    /**
     * Every view call in the presenter checks for null because destroy may clear the reference at
     * any time.
     */
    public BookListEditPresenter(SearchContract.SearchViewCallback view) {
        super();
        this.view = view;
        this.books = new ArrayList<BookListBook>();
    }
    
    /**
     * The draft's own max count wins; n is used only when no draft exists, and then submit
     * readiness is reported as false.
     */
    private void loadCachedList(final int n) {
        final BookList loadDraft = BookListManager.getInstance().loadDraft();
        this.applyBookList(loadDraft);
        if (loadDraft == null) {
            this.maxAddCount = n;
            if (this.view != null) {
                this.view.onLoading(false);
            }
        }
    }
    
    @Override
    public void createBookList(final int n, final boolean showDetail) {
        this.showDetail = showDetail;
        this.loadCachedList(n);
    }
    
    @Override
    public void loadBookList(final BookList list, final long n) {
        // The id sets are created fresh on every call, so an earlier edit session's bookkeeping is
        // discarded.
        this.editing = true;
        this.addedBookIds = new HashSet<Long>();
        this.removedBookIds = new HashSet<Long>();
        this.deletedBookIds = new HashSet<Long>();
        this.originalBookIds = new HashSet<Long>();
        if (list == null) {
            this.loadBookListDetail(n);
        }
        else {
            this.applyBookList(list);
            // Original ids must be collected after applyBookList has filled books, or later diffs
            // would treat every book as new.
            this.collectOriginalIds();
            if (this.editedCount >= this.maxEditLimit && this.view != null) {
                this.view.onItemChanged(this.maxEditLimit);
            }
        }
    }
    
    /**
     * Adds the id of every current book, so calling it twice only repeats entries already in the
     * set.
     */
    private void collectOriginalIds() {
        final Iterator<BookListBook> iterator = this.books.iterator();
        while (iterator.hasNext()) {
            this.originalBookIds.add(iterator.next().getBookId());
        }
    }
    
    /**
     * A positive id shows a refresh state with input disabled; otherwise the visibility error
     * state is shown, but the request is still sent.
     */
    private void loadBookListDetail(final long n) {
        if (this.view != null) {
            if (n > 0L) {
                this.view.onRefreshing(true);
                this.view.onEnabledChanged(false);
            }
            else {
                this.view.onVisibilityChanged(true);
            }
        }
        final BookListDetailTask bookListDetailTask = new BookListDetailTask(n, new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String s, long l) {
                // A null parse result, from a bad id or malformed JSON, switches the view to the
                // visibility error state.
                final BookList list = parseBookList(s);
                if (list == null && view != null) {
                    view.onVisibilityChanged(true);
                }
                else {
                    applyBookList(list);
                    // As in loadBookList, ids are snapshotted only after the fetched books have
                    // been applied.
                    collectOriginalIds();
                    if (view != null) {
                        view.onRefreshing(false);
                        view.onEnabledChanged(true);
                        view.onVisibilityChanged(false);
                        if (editedCount >= maxEditLimit) {
                            view.onItemChanged(maxEditLimit);
                        }
                    }
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                // Network failure uses the same visibility state as an unparseable reply.
                if (view != null) {
                    view.onVisibilityChanged(true);
                }
            }
        });
        TaskScheduler.getInstance().addTask(bookListDetailTask);
    }
    
    /**
     * Returns null on any JSONException or when bsid is missing or not positive; otherwise the
     * title, intro, limits and books are copied into a new BookList.
     */
    private BookList parseBookList(final String s) {
        try {
            final JSONObject sheetJson = new JSONObject(s).getJSONObject("bookSheetInfo");
            if (sheetJson == null) {
                return null;
            }
            final BookList list = new BookList();
            list.setTitle(sheetJson.optString("bsName"));
            list.setDesc(sheetJson.optString("bsIntro"));
            // The fallback of -1 makes a missing id fail the positive check below.
            final long bookListId = sheetJson.optLong("bsid", -1L);
            if (bookListId <= 0L) {
                return null;
            }
            list.setBookListId(bookListId);
            list.setMaxBookNum(sheetJson.optInt("maxAddBooksNum"));
            list.setMaxEditLimit(sheetJson.optInt("maxEditLimit"));
            list.setEditedNum(sheetJson.optInt("editedCount"));
            final JSONArray jsonArray = sheetJson.getJSONArray("books");
            if (jsonArray == null) {
                return list;
            }
            final ArrayList<BookListBook> books = new ArrayList<BookListBook>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                final JSONObject bookJson = jsonArray.optJSONObject(i);
                if (bookJson != null) {
                    final BookListBook book = new BookListBook();
                    book.setBookName(bookJson.optString("title"));
                    // A book without an id gets -1 and is still added to the list.
                    book.setBookId(bookJson.optLong("id", -1L));
                    book.setBookAuthor(bookJson.optString("author"));
                    book.setCoverUrl(bookJson.optString("cover"));
                    book.setRecommendReason(bookJson.optString("intro"));
                    book.setBookType(bookJson.optInt("bookType"));
                    // The detail URL is derived from the type and id just read, so it must come
                    // after both setters.
                    book.setQurl(BookListBook.buildDetailUrl(book.getBookType(), book.getBookId()));
                    books.add(book);
                }
            }
            list.setBooks(books);
            return list;
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Appends rather than replaces, so calling this on a presenter that already holds books adds
     * to them; a null list changes nothing.
     */
    private void applyBookList(final BookList list) {
        if (list != null) {
            if (list.getBooks() != null) {
                this.books.addAll(list.getBooks());
            }
            this.maxAddCount = list.getMaxBookNum();
            this.maxEditLimit = list.getMaxEditLimit();
            this.editedCount = list.getEditedNum();
            this.bookListId = list.getBookListId();
            this.title = list.getTitle();
            this.description = list.getDesc();
            if (this.view != null) {
                this.view.onKeywordChanged(this.title);
                this.view.onTitleChanged(this.description);
                this.view.onSearchStart();
                // Readiness here depends only on the count, e.g. 3 books gives false and 4 gives
                // true; updateSubmitEnabled also checks title and description.
                if (this.books.size() >= 4) {
                    this.view.onLoading(true);
                }
                else {
                    this.view.onLoading(false);
                }
                this.updateCountHint();
            }
        }
    }
    
    /**
     * Three cases, e.g. with a maximum of 20: 3 books shows the minimum-of-four hint, 10 shows the
     * added count of 10, and 20 or more shows the maximum of 20.
     */
    private void updateCountHint() {
        if (this.view != null) {
            final int size = this.books.size();
            if (size < 4) {
                this.view.onError("最少4本");
            }
            else if (size < this.maxAddCount) {
                this.view.onError("已添加" + size + "本");
            }
            else {
                this.view.onError("最多" + this.maxAddCount + "本");
            }
        }
    }
    
    /**
     * Only the first book with this id is removed; the view refresh and the modified flag happen
     * even if none matched.
     */
    @Override
    public void removeBook(final long n) {
        final Iterator<BookListBook> iterator = this.books.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getBookId() == n) {
                if (this.editing) {
                    // Removing an original book records it as deleted and cancels any earlier
                    // re-add; removing a new book cancels its pending addition.
                    if (this.originalBookIds.contains(n)) {
                        this.deletedBookIds.add(n);
                        if (this.addedBookIds.contains(n)) {
                            this.addedBookIds.remove(n);
                        }
                    }
                    else if (this.removedBookIds.contains(n)) {
                        this.removedBookIds.remove(n);
                    }
                }
                iterator.remove();
                break;
            }
        }
        if (this.view != null) {
            this.view.onSearchStart();
            this.updateSubmitEnabled();
            // Once a slot frees up, selection is enabled again.
            if (this.books.size() < this.maxAddCount) {
                this.view.onSelectionChanged(true);
            }
        }
        this.updateCountHint();
        this.modified = true;
    }
    
    /**
     * Mutates the caller's list: when the view is present and the total would exceed the cap,
     * entries are dropped from its tail, e.g. a maximum of 20, 18 held and 5 incoming gives a
     * toast and keeps 2.
     */
    @Override
    public void onBooksAdded(final List<BookListBook> list) {
        if (this.view != null && this.books.size() + list.size() > this.maxAddCount) {
            this.view.onToast("最多可添加" + this.maxAddCount + "本");
            while (this.books.size() + list.size() > this.maxAddCount) {
                list.remove(list.size() - 1);
            }
        }
        // Incoming books go to the front in their given order.
        this.books.addAll(0, list);
        for (final BookListBook bookListBook : list) {
            if (this.editing) {
                // Adding back an original book records it as added and clears a pending deletion;
                // any other book is recorded in removedBookIds.
                if (this.originalBookIds.contains(bookListBook.getBookId())) {
                    this.addedBookIds.add(bookListBook.getBookId());
                    if (this.deletedBookIds.contains(bookListBook.getBookId())) {
                        this.deletedBookIds.remove(bookListBook.getBookId());
                    }
                }
                else {
                    this.removedBookIds.add(bookListBook.getBookId());
                }
            }
            if (this.books.size() > this.maxAddCount) {
                break;
            }
        }
        if (this.view != null) {
            this.view.onSearchStart();
            this.updateSubmitEnabled();
            // A full list disables further selection; removeBook re-enables it.
            if (this.books.size() >= this.maxAddCount) {
                this.view.onSelectionChanged(false);
            }
        }
        this.updateCountHint();
        this.modified = true;
    }
    
    /**
     * Reports readiness through onLoading: true only with at least 4 books and a title and
     * description that are non-empty and have a positive EmotionParser length.
     */
    private void updateSubmitEnabled() {
        if (this.view != null) {
            if (this.books.size() >= 4 && !TextUtils.isEmpty(this.description) && EmotionParser.getTextLength(this.description) > 0 && !TextUtils.isEmpty(this.title) && EmotionParser.getTextLength(this.title) > 0) {
                this.view.onLoading(true);
            }
            else {
                this.view.onLoading(false);
            }
        }
    }
    
    @Override
    public ArrayList<BookListBook> getAddedBooks() {
        return this.books;
    }
    
    /**
     * True for null, empty, or text made only of newlines; other whitespace counts as content.
     */
    private boolean isBlank(final String s) {
        return TextUtils.isEmpty(s) || s.replaceAll("\n", "").length() == 0;
    }
    
    /**
     * Validates and submits the list. Checks run in order and stop at the
     * first failure: title, description of at least 20, then each book's reason of at least 10.
     */
    @Override
    public void submit() {
        if (TextUtils.isEmpty(this.title)) {
            if (this.view != null) {
                this.view.onPageChanged(R.string.book_list_edit_title_submit_warning_empty);
            }
            return;
        }
        if (!EmotionParser.hasText(this.title)) {
            if (this.view != null) {
                this.view.onPageChanged(R.string.book_list_edit_title_submit_warning_pure_emotion);
            }
            return;
        }
        // Minimum 20 by EmotionParser's measure; a description of only newlines also fails here.
        if (TextUtils.isEmpty(this.description) || EmotionParser.getTextLength(this.description) < 20 || this.isBlank(this.description)) {
            if (this.view != null) {
                this.view.onToast(this.formatString(R.string.book_list_edit_description_submit_warning_empty, 20));
            }
            return;
        }
        if (!EmotionParser.hasText(this.description)) {
            if (this.view != null) {
                this.view.onPageChanged(R.string.book_list_edit_description_submit_warning_pure_emotion);
            }
            return;
        }
        // Too many books skips every reason check and falls through to the maximum-count toast at
        // the end.
        if (this.books.size() <= this.maxAddCount) {
            final Iterator<BookListBook> iterator = this.books.iterator();
            while (iterator.hasNext()) {
                final String recommendReason = iterator.next().getRecommendReason();
                if (TextUtils.isEmpty(recommendReason)) {
                    if (this.view != null) {
                        this.view.onToast("每本书都需填写推荐语");
                    }
                    return;
                }
                if (EmotionParser.getTextLength(recommendReason) < 10) {
                    if (this.view != null) {
                        this.view.onToast("每本书的推荐语不少于10字");
                    }
                    return;
                }
            }
            // Only one trailing newline is stripped, and the stored description itself is changed.
            if (this.description.length() > 0 && this.description.charAt(this.description.length() - 1) == '\n') {
                this.description = this.description.substring(0, this.description.length() - 1);
            }
            // A new list is handed to BookListManager at once with state 102; the edit path
            // instead waits for the commit callback.
            if (!this.editing) {
                final BookList list = new BookList();
                list.setBooks(this.books);
                list.setTitle(this.title);
                list.setDesc(this.description);
                list.setMaxBookNum(this.maxAddCount);
                list.setBookListState(102);
                list.setLastEditTime(System.currentTimeMillis());
                this.submitted = true;
                BookListManager.getInstance().submitBookList(list);
                if (this.view != null) {
                    this.view.onBookListAdded(list, this.showDetail);
                }
                return;
            }
            final BookList editedList = new BookList();
            editedList.setBooks(this.books);
            editedList.setTitle(this.title);
            editedList.setDesc(this.description);
            editedList.setMaxBookNum(this.maxAddCount);
            editedList.setMaxEditLimit(this.maxEditLimit);
            editedList.setBookListState(102);
            editedList.setLastEditTime(System.currentTimeMillis());
            editedList.setBookListId(this.bookListId);
            if (this.view != null) {
                // onEndReached(true) brackets the commit; both callback paths turn it off again.
                this.view.onEndReached(true);
            }
            final ArrayList<Long> addedIds = new ArrayList<Long>();
            // The sets are copied into lists in the set's iteration order, with no guaranteed
            // order.
            for (final Object next : this.addedBookIds.toArray()) {
                addedIds.add((Long)next);
            }
            final ArrayList<Long> removedIds = new ArrayList<Long>();
            for (final Object next2 : this.removedBookIds.toArray()) {
                removedIds.add((Long)next2);
            }
            BookListManager.getInstance().submitBookListChanges(editedList, addedIds, removedIds, new BookListManager.BookListCommitCallback() {
                @Override
                public void onCommitResult(int code, String msg) {
                    if (view != null) {
                        view.onEndReached(false);
                        // Codes -6 through -1 only show the server message, 0 shows it and reports
                        // the edited list, and any other code shows the not-available page.
                        switch (code) {
                            case -6:
                            case -5:
                            case -4:
                            case -3:
                            case -2:
                            case -1:
                                view.onToast(msg);
                                break;
                            case 0:
                                view.onToast(msg);
                                view.onBookListAdded(editedList, false);
                                break;
                            default:
                                view.onPageChanged(R.string.not_available);
                                break;
                        }
                    }
                }

                @Override
                public void onConnectionFailed() {
                    if (view != null) {
                        view.onEndReached(false);
                        view.onPageChanged(R.string.net_not_available);
                    }
                }
            });
            return;
        }
        if (this.view != null) {
            this.view.onToast("最多可添加" + this.maxAddCount + "本");
        }
    }
    
    @Override
    public int getBookCount() {
        return this.books.size();
    }
    
    /**
     * While editing with changes, the view is only told through onEmpty; in every other case a
     * draft is saved and the list returned by saveDraft is reported.
     */
    @Override
    public void onBack() {
        if (this.editing && this.modified) {
            if (this.view != null) {
                this.view.onEmpty();
            }
            return;
        }
        final BookList buildPreviewList = this.buildPreviewList();
        if (this.view != null) {
            this.view.onBookListAdded(buildPreviewList, false);
        }
    }
    
    /**
     * Builds a snapshot in state 101 sharing the live books list and returns whatever saveDraft
     * returns.
     */
    private BookList buildPreviewList() {
        final BookList list = new BookList();
        list.setBooks(this.books);
        list.setTitle(this.title);
        list.setDesc(this.description);
        list.setMaxBookNum(this.maxAddCount);
        list.setBookListState(101);
        list.setLastEditTime(System.currentTimeMillis());
        return BookListManager.getInstance().saveDraft(list);
    }
    
    @Override
    public void destroy() {
        this.view = null;
    }
    
    @Override
    public void bindView(final int n, final SearchContract.SearchResultListener searchResultListener) {
        // Position n must be a valid index into books, otherwise ArrayList.get throws
        // IndexOutOfBoundsException.
        searchResultListener.onBookChosen(this.books.get(n));
    }
    
    /**
     * Drops one character per pass from the end, re-measuring with EmotionParser.getTextLength,
     * until the length is at most n; empty input or a negative n gives null.
     */
    private String trimToLength(final String s, int n) {
        String s2;
        if (TextUtils.isEmpty(s)) {
            s2 = null;
        }
        else {
            s2 = null;
            if (n >= 0) {
                String s3 = s;
                while (EmotionParser.getTextLength(s3) > n) {
                    s3 = s3.substring(0, s3.length() - 1);
                }
                s2 = s3;
            }
        }
        return s2;
    }
    
    @Override
    public void setTitle(final String s) {
        if (s != null) {
            if (!s.equals(this.title)) {
                this.modified = true;
            }
            String title;
            // Over-long input is cut to 30, a toast is shown and the cut text is pushed back to
            // the input; shorter input has its newlines removed and is pushed back only if that
            // changed it.
            if (EmotionParser.getTextLength(s) > 30) {
                final String trimToLength = this.trimToLength(s, 30);
                if (this.view != null) {
                    this.view.onToast(this.formatString(R.string.book_list_edit_title_edit_tip, 30));
                    this.view.onKeywordChanged(trimToLength);
                }
                title = trimToLength;
            }
            else {
                final String replace = s.replace("\n", "");
                if (this.view != null && !replace.equals(s)) {
                    this.view.onKeywordChanged(replace);
                }
                title = replace;
            }
            this.title = title;
            this.updateSubmitEnabled();
        }
    }
    
    @Override
    public void setDescription(final String s) {
        if (s != null) {
            if (!s.equals(this.description)) {
                this.modified = true;
            }
            String description;
            // Descriptions keep their newlines; only the 500 limit is enforced, with the cut text
            // pushed back through onTitleChanged.
            if (EmotionParser.getTextLength(s) > 500) {
                description = this.trimToLength(s, 500);
                if (this.view != null) {
                    this.view.onToast(this.formatString(R.string.book_list_edit_description_edit_tip, 500));
                    this.view.onTitleChanged(description);
                }
            }
            else {
                description = s;
            }
            this.description = description;
            this.updateSubmitEnabled();
        }
    }
    
    /**
     * Sets the recommendation reason for a book. A null reason is rejected. An empty one is
     * accepted and clears the reason, which submit later refuses.
     */
    @Override
    public boolean containsBook(final long n, final String s) {
        if (s != null) {
            // An original id is recorded before validation, so even a rejected reason leaves it in
            // addedBookIds.
            if (this.editing && this.originalBookIds.contains(n)) {
                this.addedBookIds.add(n);
            }
            // Pure-emoji text is rejected before the length check, so it gets the emoji toast
            // rather than the length one.
            if (!TextUtils.isEmpty(s) && !EmotionParser.hasText(s)) {
                if (this.view != null) {
                    this.view.onToast("推荐语不支持纯表情");
                }
                return false;
            }
            if (!TextUtils.isEmpty(s) && EmotionParser.getTextLength(s) < 10) {
                if (this.view != null) {
                    this.view.onToast("推荐语不少于10字");
                }
                return false;
            }
            final Iterator<BookListBook> iterator = this.books.iterator();
            while (iterator.hasNext()) {
                final BookListBook bookListBook = iterator.next();
                // Only the first book with the id is updated; modified is still set if no book
                // matches.
                if (bookListBook.getBookId() == n) {
                    bookListBook.setRecommendReason(s);
                    break;
                }
            }
            this.modified = true;
            return true;
        }
        return false;
    }
    
    @Override
    public void addBook() {
        if (this.books.size() >= this.maxAddCount) {
            if (this.view != null) {
                this.view.onToast("最多可添加" + this.maxAddCount + "本");
            }
        }
        else if (this.view != null) {
            // Tells the view how many slots remain, e.g. a maximum of 20 with 15 books gives 5.
            this.view.onCountChanged(this.maxAddCount - this.books.size());
        }
    }
    
    @Override
    public boolean canInputTitle() {
        // Blocks further typing once the title already measures 30, matching setTitle's cut.
        if (this.title != null && EmotionParser.getTextLength(this.title) >= 30) {
            if (this.view != null) {
                this.view.onToast(this.formatString(R.string.book_list_edit_title_edit_tip, 30));
            }
            return false;
        }
        return true;
    }
    
    @Override
    public boolean canInputDescription() {
        // Blocks further typing once the description reaches 500, matching setDescription's cut.
        if (this.description != null && EmotionParser.getTextLength(this.description) >= 500) {
            if (this.view != null) {
                this.view.onToast(this.formatString(R.string.book_list_edit_description_edit_tip, 500));
            }
            return false;
        }
        return true;
    }
    
    @Override
    public void onPause() {
        // Only new lists not yet submitted are saved as drafts. Edits of an existing list are not.
        if (!this.editing && !this.submitted) {
            this.buildPreviewList();
        }
    }
    
    /**
     * Fills the one format argument of a string resource, e.g. the title tip with 30.
     */
    public String formatString(final int n, final int n2) {
        return String.format(ReaderApplication.getApplicationImp().getString(n), n2);
    }
    
}
