/*
 * Feed tab that also follows comment posting. It listens to the CommentPublisher edit dispatcher
 * while its view exists. On a successful upload it swaps the pending card for the server's
 * comment; otherwise it adds failed cards. A deletion returned under request code 20100 removes
 * the matching card. Comment editing requested through doFunction passes a login check first.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.CommentPublisher;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.sns.fansclub.page.FansFeedPage;
import com.qq.reader.module.sns.fansclub.views.FansclubFeedXListFooter;

import org.json.JSONObject;

public class NativeFragmentOfFansClubTabFeed extends NativeFragmentOfFansClubBase implements CommentPublisher.EditTriggerListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Registered here and removed in onDestroyView, so edit callbacks arrive only while the
        // view exists.
        CommentPublisher.EditTriggerDispatcher.getInstance().addListener(this);
        return view;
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
    public void onDestroyView() {
        CommentPublisher.EditTriggerDispatcher.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    protected void initListViews(View view) {
        super.initListViews(view);

        this.mXListView.setXListFooter(new FansclubFeedXListFooter(this.mXListView.getContext()));
    }

    @Override
    public void notifyData() {
        ((FansFeedPage)mHoldPage).addFailedCards();
        super.notifyData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only request code 20100 is handled; a delete result carries the comment id whose
            // card is removed before the list is refreshed.
            case 20100:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String action = data.getStringExtra("operation_comment_action");
                    if ("operation_comment_action_del"
                            .equalsIgnoreCase(action)) {
                        String index = data.getStringExtra("operation_comment_id");
                        ((FansFeedPage)mHoldPage).removeCardBySignal(index);
                        this.refresh();
                    }
                }
                break;
        }
    }

    // CommentPublisher.EditTriggerListener
    @Override
    public void doFunction(Bundle bundle) {
        // The type is forced to 5 just before the switch, so every call takes the login-gated
        // comment path.
        bundle.putInt("function_type", 5);
        switch (bundle.getInt("function_type")) {
            case 5:
                if (LoginManager.isLoggedIn()) {
                    goCommitCommentAct(bundle);
                } else {
                    LoginCallback2 callback = new LoginCallback2() {

                        @Override
                        public void onLoginResult(int loginResultCode) {
                            // Only login result 1 opens the comment editor; any other result drops
                            // the request.
                            switch (loginResultCode) {
                                case 1:
                                    goCommitCommentAct(bundle);
                                    break;
                            }
                        }
                    };

                    FragmentActivity activity = this.getActivity();
                    // If the host is not a ReaderBaseActivity, login never starts and nothing
                    // opens.
                    if(activity != null && activity instanceof ReaderBaseActivity) {
                        ReaderBaseActivity baseActivity = (ReaderBaseActivity)activity;
                        baseActivity.mLoginNextTask = callback;
                        baseActivity.startLogin();
                    }
                }
                break;
        }
    }

    private void goCommitCommentAct(final Bundle bundle) {
        int ctype = bundle.getInt("CTYPE");
        // Bundle.getLong yields 0 when the key is absent, and the value is then boxed into a Long.
        Long id = bundle.getLong("URL_BUILD_PERE_BOOK_ID");
        String content = bundle.getString("PARA_TYPE_TOPIC_CONTENT");
        String tag = bundle.getString("KEY_TASK_KEY");
        JumpUtil.goCommentCommit(NativeFragmentOfFansClubTabFeed.this.getActivity(), id, content, tag, ctype, null);
    }

    @Override
    public void onEditTrigger(boolean isUploaded, JSONObject info, String signal, int ctype) {
        // An edit without a signal cannot be matched to a card, so it is ignored.
        if (TextUtils.isEmpty(signal)) {
            return;
        }

        if (mHoldPage != null) {
            FansFeedPage page = (FansFeedPage)mHoldPage;

            if (isUploaded && info != null) {
                // The pending card with this signal is removed and its slot reused; for example, a
                // card found at 3 is replaced at 3, while an unmatched signal passes
                // Integer.MAX_VALUE to insertCard.
                int targetIndex = page.removeCardBySignal(signal);
                if (targetIndex == -1) {
                    targetIndex = Integer.MAX_VALUE;
                }

                page.insertCard(targetIndex, info.optJSONObject("comment"));
                this.refresh();
            } else {
                // A failed upload, or one without info, re-adds failed cards and refreshes.
                page.addFailedCards();
                this.refresh();
            }
        }
    }
}
