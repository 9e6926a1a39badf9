package com.privedor.contract;

import android.app.Activity;

import com.privedor.model.HostEndInfo;

/**
 * The host's end page of a live show: the presenter (HostEndPageView) loads the show's figures for
 * the page (HostEndPageCallback).
 */
public interface HostEndPageContract {
    interface HostEndPageView {
        void setView(HostEndPageCallback view);

        void loadEndPage(int liveId);

        void shareEndPage();

        void detachView();
    }

    interface HostEndPageCallback {
        void onEndPageLoaded(HostEndInfo endInfo);

        Activity getActivity();
    }
}
