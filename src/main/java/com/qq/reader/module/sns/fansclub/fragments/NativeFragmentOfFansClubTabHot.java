/*
 * Hot tab, using the feed layout and footer. It listens to CommentPublisher edits while its view
 * exists. On a successful upload it inserts the returned comment at the index of the card that
 * matches the signal. Failed uploads and unmatched signals change nothing.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.common.emotion.CommentPublisher;
import com.qq.reader.module.sns.fansclub.page.FansHotPage;
import com.qq.reader.module.sns.fansclub.views.FansclubFeedXListFooter;

import org.json.JSONObject;

public class NativeFragmentOfFansClubTabHot extends NativeFragmentOfFansClubBase implements CommentPublisher.EditTriggerListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container, savedInstanceState);
        CommentPublisher.EditTriggerDispatcher.getInstance().addListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, pairing the registration in onCreateView.
        CommentPublisher.EditTriggerDispatcher.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.nativebookstore_fansclub_feed_fragment;
    }

    @Override
    protected String getListViewCrashTag() {
        return null;
    }

    @Override
    protected void initListViews(View view) {
        super.initListViews(view);
        this.mXListView.setXListFooter(new FansclubFeedXListFooter(this.mXListView.getContext()));
    }

    @Override
    public void notifyData() {
        super.notifyData();
    }

    @Override
    public void onEditTrigger(boolean isUploaded, JSONObject info, String signal, int ctype) {
        if (TextUtils.isEmpty(signal)) {
            return;
        }

        if (mHoldPage != null) {
            FansHotPage page = (FansHotPage)mHoldPage;

            if (isUploaded && info != null) {
                // Unlike the feed tab, the matched card is not removed; a -1 index skips both the
                // insert and the refresh.
                int targetIndex = page.getCardIndexBySignal(signal);
                if (targetIndex != -1) {
                    page.insertCard(targetIndex, info.optJSONObject("comment"));
                    refresh();
                }
            }
        }
    }
}
