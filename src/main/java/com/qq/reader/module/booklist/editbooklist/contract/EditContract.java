/*
 * Declares the two sides of the book-picking screen: EditPresenter receives search, paging,
 * selection and submit requests, and EditView gets loading, empty, end-of-list, result and
 * selection updates back. BookListBookSearchPresenter implements EditPresenter, keeps the EditView
 * passed to its constructor, and drops it on detachView. Because EditView extends EventListener,
 * the same object is also set as the listener of each search page.
 */
package com.qq.reader.module.booklist.editbooklist.contract;

import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.model.AssociateKey;
import com.qq.reader.module.booklist.editbooklist.model.BookListSearchPage;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

import java.util.ArrayList;
import java.util.List;

/*
 *   MVP Interface
 * */
public interface EditContract {

    interface EditPresenter {

        /*
         *   set existing books
         * */
        void setExistingBooks(ArrayList<BookListBook> books, int totalCount);

        /*
         *   search books
         * */
        void searchBooks(String key);

        /*
         *   fetch associate keys
         * */
        void fetchAssociateKeys(String key);

        /*
         *   load next page
         * */
        void loadNextPage();

        /*
         *   detach view when destroy
         * */
        void detachView();

        /*
         *   catch user selection
         * */
        void selectBook(int position);

        /*
         *   submit selection
         * */
        void submitSelection();

    }

    interface EditView extends EventListener {

        /*
         *   When load data
         * */
        void setLoading(boolean isLoading);

        /*
         *   When show empty view
         * */
        void setEmptyState(boolean isLoadFailed);

        /*
         *   When list reach end
         * */
        void setEndOfList(boolean isEnd);

        /**
         * Called with the first page of a new search, while showMoreResults gets that same page
         * object after a later page has been appended to it.
         */
        void showSearchResult(BookListSearchPage page);

        void showMoreResults(BookListSearchPage page);

        void showEmptyView();

        void showAssociateKeys(List<AssociateKey> associateKeys);

        void showToast(String warning);

        void refreshSelectionCount();

        void showSelectedBooks(ArrayList<BookListBook> books);

        void setSearchBarEnabled(boolean enabled);

        void onRequestFailed();

    }

}
