package com.privedor.contract;

import android.app.Activity;

import com.privedor.model.MemberEndPage;

/**
 * A viewer's end page of a live show: the presenter (MemberEndPageView) loads the host's books and
 * follows the host for the page (MemberEndPageCallback).
 */
public interface MemberEndPageContract {
    interface MemberEndPageView {
        void setView(MemberEndPageCallback view);

        void loadEndPage(int liveId);

        void addToBookShelf(long bookId);

        void followAuthor();

        void detachView();

        void shareEndPage();

        void openMemberPage(long liveId);
    }

    interface MemberEndPageCallback {
        void onEndPageLoaded(MemberEndPage endPage);

        void setBookInShelf(boolean inShelf, long bookId);

        void setFollowed(boolean followed);

        Activity getActivity();
    }
}
