/*
 * Loads a live show's end page for a viewer, marks which of its listed books are already in the
 * local bookshelf database, stores the result, and passes it to the attached view on the handler's
 * thread. The stored result feeds later actions: following uses its author id, and the share
 * action opens the author page from its author fields, so both do nothing until a load has stored
 * non-null data. Add-to-bookshelf and follow first check network and then login; posted callbacks
 * check the view before using it, so detachView keeps late results away from a closed screen.
 */
package com.privedor.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privedor.contract.MemberEndPageContract.MemberEndPageCallback;
import com.privedor.contract.MemberEndPageContract.MemberEndPageView;
import com.privedor.model.AuthorBook;
import com.privedor.model.MemberEndPage;
import com.privedor.model.task.MemberEndPageTask;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.FocusAuthorTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.view.CustomToast;

import org.json.JSONObject;

public class MemberEndPagePresenter implements MemberEndPageView {

    /**
     * Bound to the constructing thread's looper; every view call and toast from a network callback
     * is posted through it.
     */
    private Handler handler = new Handler();
    private MemberEndPageCallback view;
    /**
     * Set from the load callback even when the parse yields null, which clears it; followAuthor
     * and shareEndPage read it and skip their work while it is null.
     */
    private MemberEndPage endPageData;

    public MemberEndPagePresenter(MemberEndPageCallback view) {
        this.view = view;
    }

    @Override
    public void setView(MemberEndPageCallback view) {
        this.view = view;
    }

    @Override
    public void loadEndPage(int liveId) {
        requestEndPage(liveId);
    }

    private void requestEndPage(int liveId) {
        MemberEndPageTask task = new MemberEndPageTask(new ReaderTaskCallback() {

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json,
                                                long ext) {

                Gson gson = new GsonBuilder().create();
                // Kept in a final local so the Runnable delivers this response's object even if a
                // later load overwrites the field first.
                final MemberEndPage endPage = gson.fromJson(json, MemberEndPage.class);
                endPageData = endPage;

                // flag the entries that are already on the bookshelf
                if (endPage != null && endPage.bookList != null) {

                    for (AuthorBook item : endPage.bookList) {
                        // The id is turned into a string for the lookup, e.g. bookId 1234 becomes
                        // "1234"; a non-null mark means the book is already on the shelf.
                        item.inBookShelf = MarkDbHandler.getInstance().getMark(item.bookId + "", true) != null;
                    }
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (view != null) view.onEndPageLoaded(endPage);
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A failed load leaves the stored data and the view untouched; only a
                        // toast is shown.
                        CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                R.string.live_show_request_end_page_info_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, liveId);
        TaskScheduler.getInstance().addTask(task);
    }

    private void gotoLogin() {
        // No null check on view here; callers reach it only after confirming view is non-null.
        LoginManager.startLoginActivity(view.getActivity(), 7);
        view.getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    @Override
    public void addToBookShelf(long bookId) {
        // Network is checked first, then login. With view null both checks are skipped and the
        // book is added anyway.
        if (view != null && !DisplayUtils.isNetworkAvailable(view.getActivity())) {
            CustomToast.makeToast(view.getActivity(), R.string.network_unavailable,
                    Toast.LENGTH_SHORT).show();
        } else if (!LoginManager.isLoggedIn() && view != null) { // 没登录
            gotoLogin();
        } else {
            Context context = ReaderApplication.getApplicationImp()
                    .getApplicationContext();
            JSAddToBookShelf addtoBookShelf = new JSAddToBookShelf(context);
            addtoBookShelf.addById(String.valueOf(bookId));
            if (view != null) {
                // The view is told right after addById returns; no result from the add is checked.
                // This callback takes the flag first, then the id.
                view.setBookInShelf(true, bookId);
            }
        }

    }

    @Override
    public void followAuthor() {
        if (view != null && !DisplayUtils.isNetworkAvailable(view.getActivity())) {
            CustomToast.makeToast(view.getActivity(), R.string.network_unavailable,
                    Toast.LENGTH_SHORT).show();
        } else if (!LoginManager.isLoggedIn() && view != null) { // 没登录
            gotoLogin();
        } else if (endPageData != null) {
            FocusAuthorTask task = new FocusAuthorTask(new ReaderTaskCallback() {

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task, String json,
                                                    long ext) {
                    try {

                        JSONObject obj = new JSONObject(json);
                        // optInt returns 0 when "code" is absent, so such a reply is treated as a
                        // successful follow.
                        final int code = obj.optInt("code");
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Only code 0 marks the view as followed; -2 shows the same toast
                                // without updating the view, and any other code shows a server
                                // error.
                                if (code == 0) {
                                    if (view != null) view.setFollowed(true);
                                    CustomToast.makeToast(
                                            ReaderApplication.getApplicationImp(),
                                            R.string.followed, Toast.LENGTH_SHORT).show();
                                } else if (code == -2) {
                                    CustomToast.makeToast(
                                            ReaderApplication.getApplicationImp(),
                                            R.string.followed, Toast.LENGTH_SHORT).show();
                                } else {
                                    CustomToast.makeToast(
                                            ReaderApplication.getApplicationImp(),
                                            R.string.author_edit_fenda_server_error,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    } catch (Exception e) {
                        // A reply that is not a JSON object is logged and shown as a server error.
                        e.printStackTrace();
                        onConnectionError(task, e);
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask task, Exception e) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                    R.string.author_edit_fenda_server_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, endPageData.authorId);
            TaskScheduler.getInstance().addTask(task);
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void shareEndPage() {
        if (view != null && endPageData != null) {
            // Opens the author page with the stored author id, name and icon; the last argument is
            // passed as null.
            JumpUtil.openAuthorPage(view.getActivity(), endPageData.authorId, endPageData.authorName,
                    endPageData.authorIcon, null);
        }
    }

    @Override
    public void openMemberPage(long liveId) {
        if (view != null) {
            // Opens the book detail screen with liveId passed as a decimal string; the casts on
            // the null arguments pick the overload that takes a String, a Bundle and a
            // JumpActivityParameter.
            JumpUtil.goBookDetail(view.getActivity(), liveId + "", (String) null, (Bundle) null,
                    (JumpActivityParameter) null);
        }
    }

}
