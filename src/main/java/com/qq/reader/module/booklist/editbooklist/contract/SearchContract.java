package com.qq.reader.module.booklist.editbooklist.contract;

import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;

import java.util.ArrayList;
import java.util.List;

/*
 *   MVP Interface
 * */
public interface SearchContract {

    /**
     * View callbacks for the search flow; each carries only the single value that changed.
     */
    interface SearchViewCallback {

        void onError(String message);

        void onLoading(boolean isLoading);

        void onRefreshing(boolean isRefreshing);

        void onEndReached(boolean isEnd);

        void onSearchStart();

        void onKeywordChanged(String keyword);

        void onEmpty();

        void onItemChanged(int index);

        void onSelectionChanged(boolean isSelected);

        void onBookListAdded(BookList book, boolean isChecked);

        void onTitleChanged(String title);

        void onPageChanged(int pageIndex);

        void onCountChanged(int count);

        void onVisibilityChanged(boolean isVisible);

        void onEnabledChanged(boolean isEnabled);

        void onToast(String message);

    }

    /**
     * Holds search results, keyword and per-page selection for the search screen.
     */
    interface SearchModel {

        int getPageCount();

        ArrayList<BookListBook> getBooks();

        boolean isLoading();

        boolean containsBook(long id, String title);

        void loadKeyword(String keyword);

        void refresh();

        void loadMore();

        void reset();

        void clearBooks();

        void addBooks(List<BookListBook> books);

        void removeBook(long id);

        void addBookList(BookList bookList, long numTotal);

        void setKeyword(String keyword);

        void setPageSelected(int category, boolean isSelected);

        void clearSelection();

        /**
         * Takes a SearchResultListener, whose onBookChosen receives one book at a time.
         */
        void loadPage(int currentPageIndex, SearchResultListener listener);

        boolean hasNextPage();

    }

    interface SearchResultListener {

        void onBookChosen(BookListBook book);
        
    }

}
