/*
 * Declares three interfaces for a book list screen with search. SearchViewCallback reports errors,
 * loading, paging, counts, visibility and selection changes. SearchModel covers the list's books,
 * title, description, creation, submit and lifecycle steps. SearchResultListener hands back one
 * chosen book.
 */
package com.qq.reader.module.booklist.editbooklist.contract;

import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;

import java.util.ArrayList;
import java.util.List;

/*
 *   MVP Interface
 * */
public interface SearchContract {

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
     * The book list editor's presenter: the list's books, title and description, their limits and the submit.
     */
    interface SearchModel {

        int getBookCount();

        ArrayList<BookListBook> getAddedBooks();

        boolean canInputDescription();

        boolean containsBook(long id, String title);

        void setDescription(String keyword);

        void addBook();

        void onBack();

        void destroy();

        void submit();

        void onBooksAdded(List<BookListBook> books);

        void removeBook(long id);

        void loadBookList(BookList bookList, long numTotal);

        void setTitle(String keyword);

        void createBookList(int category, boolean isSelected);

        void onPause();

        /**
         * Takes the current page index together with a SearchResultListener, the interface
         * declared below that receives each chosen book.
         */
        void bindView(int currentPageIndex, SearchResultListener listener);

        boolean canInputTitle();

    }

    /**
     * Has a single method, so it can be supplied as an anonymous class or lambda.
     */
    interface SearchResultListener {

        void onBookChosen(BookListBook book);
        
    }

}
