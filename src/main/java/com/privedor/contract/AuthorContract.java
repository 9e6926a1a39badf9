package com.privedor.contract;

import android.app.Activity;
import android.content.Context;

import com.privedor.model.AuthorDetail;

/**
 * An author's card of the live show: the presenter (AuthorView) loads the author's detail, follows
 * the author, shelves the author's books and opens the author's live room for the card
 * (AuthorDetailCallback).
 */
public interface AuthorContract {
    interface AuthorView {
        void setView(AuthorDetailCallback view);

        void loadAuthorDetail(int livingStartYn, long userId, String indexId);

        void followAuthor(long userId);

        void addToBookShelf(long bookId);

        void detachView();

        void cancelTasks();

        void onResume();

        void playLive(Context context, String userId);

        void enterLiveRoom(Context context, String liveRoomId, int livingStartyn);

        void openLiveRoom(Context context, String writerId);
    }

    interface AuthorDetailCallback {
        void onAuthorDetailLoaded(AuthorDetail detail);

        void onAuthorDetailFailed();

        void setFollowed(boolean followed);

        void onFollowSuccess();

        void setBookInShelf(long bookId, boolean inShelf);

        void onEnterLiveRoom(boolean entered);

        Activity getActivity();
    }
}
