/*
 * Drives an author profile screen: it fetches the author's details through a scheduled network
 * task, marks which listed books are already in the local bookshelf database, and hands the result
 * to the attached callback. Follow, add-to-bookshelf and live-show actions first check network
 * availability, and most also check login; on failure they show a toast or open the login screen
 * instead of acting. Network callbacks post their UI work through one Handler, and those posted
 * steps check the view field before touching it, so detachView keeps late results away from a
 * closed screen. cancelTasks removes the most recent detail and follow tasks from the scheduler.
 */
package com.privedor.presenter;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privedor.contract.AuthorContract.AuthorDetailCallback;
import com.privedor.contract.AuthorContract.AuthorView;
import com.privedor.model.AuthorDetail;
import com.privedor.model.AuthorBook;
import com.privedor.model.task.AuthorDetailTask;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.ReaderTask;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.FocusAuthorTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.liveshow.utils.LiveShowUtils;
import com.qq.reader.view.CustomToast;

import org.json.JSONObject;

public class AuthorPresenter implements AuthorView {
    /**
     * Bound to the looper of the thread that constructs the presenter, so the presenter must be
     * created on a looper thread such as the main thread. Network callbacks post through it so
     * that view calls and toasts run there.
     */
    private Handler handler = new Handler();

    /**
     * Null after detachView; every use either checks it first or is reachable only after such a
     * check.
     */
    private AuthorDetailCallback view;

    /**
     * Holds only the latest detail request; a new load replaces it, so cancelTasks can remove only
     * that one. It stays null until the first load.
     */
    private ReaderTask detailTask;

    /**
     * Latest follow request, replaced on each follow; null until the first follow that passes the
     * checks.
     */
    private ReaderTask focusTask;

    public AuthorPresenter (AuthorDetailCallback view) {
        this.view = view;
    }

    @Override
    public void setView (AuthorDetailCallback view) {
        this.view = view;
    }

    @Override
    public void loadAuthorDetail (int livingStartYn, long userId, String indexId) {
        requestAuthorDetail(livingStartYn, userId, indexId);
    }

    /**
     * Builds an AuthorDetailTask with an inline callback and queues it on the shared scheduler.
     * Parsing and bookshelf lookups run on whatever thread the scheduler calls back on, before
     * anything is posted.
     */
    private void requestAuthorDetail (int livingStartYn, long userId, String indexId) {
        detailTask = new AuthorDetailTask(new ReaderTaskCallback() {

            @Override
            public void onConnectionRecieveData (ReaderProtocolTask task, String json, long ext) {
                Gson gson = new GsonBuilder().create();
                // The parse can yield null, which is why the loop checks it; the view receives the
                // value as is, null included.
                final AuthorDetail detail = gson.fromJson(json, AuthorDetail.class);
                // flag the entries that are already on the bookshelf
                if (detail != null && detail.bookList != null) {
                    for (AuthorBook item : detail.bookList) {
                        // The id is turned into a string for the lookup, e.g. bookId 1234 becomes
                        // "1234"; any non-null mark means the book is on the shelf.
                        item.inBookShelf = MarkDbHandler.getInstance().getMark(item.bookId + "", true) != null;
                    }
                }
                // detail is final so the posted Runnable can capture it; delivery waits until the
                // handler's thread runs the Runnable.
                handler.post(new Runnable() {

                    @Override
                    public void run () {
                        if (view != null) view.onAuthorDetailLoaded(detail);
                    }
                });
            }

            @Override
            public void onConnectionError (ReaderProtocolTask task, Exception e) {
                handler.post(new Runnable() {

                    @Override
                    public void run () {
                        // Uses the application context, so the toast still shows after the view is
                        // detached; only the view call is guarded.
                        CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                R.string.live_show_request_user_info_failed, Toast.LENGTH_SHORT).show();
                        if (view != null) view.onAuthorDetailFailed();
                    }
                });
            }
        }, livingStartYn, userId, indexId);
        TaskScheduler.getInstance().addTask(detailTask);
    }

    /**
     * Dereferences view without a null check, so callers reach it only after confirming view is
     * non-null. The literal argument is passed to the login starter as is.
     */
    private void gotoLogin () {
        LoginManager.startLoginActivity(view.getActivity(), 7);
        view.getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    @Override
    public void followAuthor (long userId) {
        // Checks run in order: network, then login, then the request. With a detached view both
        // checks are skipped and the request is sent anyway.
        if (view != null && !DisplayUtils.isNetworkAvailable(view.getActivity())) {
            Toast.makeText(view.getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT)
                    .show();
        } else if (!LoginManager.isLoggedIn() && view != null) { // 没登录
            gotoLogin();
        } else {
            focusTask = new FocusAuthorTask(new ReaderTaskCallback() {

                @Override
                public void onConnectionRecieveData (ReaderProtocolTask task, String json, long ext) {
                    try {

                        JSONObject obj = new JSONObject(json);
                        // optInt returns 0 when "code" is missing, so a JSON object without that
                        // field is handled like code 0.
                        final int code = obj.optInt("code");
                        handler.post(new Runnable() {

                            @Override
                            public void run () {
                                // Only code 0 updates the view (followed flag, then success
                                // notice); -2 shows the same toast without touching the view, and
                                // any other code shows a server error.
                                if (code == 0) {
                                    if (view != null) {
                                        view.setFollowed(true);
                                        view.onFollowSuccess();
                                    }
                                    CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                            R.string.followed, Toast.LENGTH_SHORT).show();
                                } else if (code == -2) {
                                    CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                            R.string.followed, Toast.LENGTH_SHORT).show();
                                } else {
                                    CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                            R.string.author_edit_fenda_server_error, Toast.LENGTH_SHORT)
                                            .show();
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
                public void onConnectionError (ReaderProtocolTask task, Exception e) {
                    handler.post(new Runnable() {

                        @Override
                        public void run () {
                            CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                    R.string.author_edit_fenda_server_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, userId + "");
            // The numeric id is sent as its decimal string, e.g. 42 becomes "42".
            TaskScheduler.getInstance().addTask(focusTask);
        }
    }

    @Override
    public void addToBookShelf (long bookId) {
        if (view != null && !DisplayUtils.isNetworkAvailable(view.getActivity())) {
            CustomToast.makeToast(view.getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT)
                    .show();
        } else if (!LoginManager.isLoggedIn() && view != null) { // 没登录
            gotoLogin();
        } else {
            // Takes the application context instead of the view's activity, so this branch works
            // even when view is null.
            Context context = ReaderApplication.getApplicationImp()
                    .getApplicationContext();
            JSAddToBookShelf addtoBookShelf = new JSAddToBookShelf(context);
            addtoBookShelf.addById(String.valueOf(bookId));
            if (view != null) {
                // The view is told the book is on the shelf right after addById returns; no result
                // from the add is checked.
                view.setBookInShelf(bookId, true);
            }
        }

    }

    @Override
    public void detachView () {
        view = null;
    }

    @Override
    public void cancelTasks () {
        // Either field may still be null here if no request of that kind was made.
        TaskScheduler.getInstance().removeTask(detailTask);
        TaskScheduler.getInstance().removeTask(focusTask);
    }

    @Override
    public void onResume () {

    }

    /**
     * Same network-then-login gating as followAuthor before starting live playback.
     */
    @Override
    public void playLive (Context context, String userId) {
        if (view != null && !DisplayUtils.isNetworkAvailable(view.getActivity())) {
            CustomToast.makeToast(view.getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT)
                    .show();
        } else if (!LoginManager.isLoggedIn() && view != null) { // 没登录
            gotoLogin();
        } else {
            LiveShowUtils.playLive(context, userId, null);
        }
    }

    @Override
    public void enterLiveRoom (Context context, String liveRoomId, int livingStartyn) {
        if (view != null && !DisplayUtils.isNetworkAvailable(view.getActivity())) {
            CustomToast.makeToast(view.getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT)
                    .show();
        } else {
            LiveShowUtils.enterLiveRoom(context, liveRoomId, livingStartyn, new LiveShowUtils.EnterRoomCallback() {

                @Override
                public void onResult(boolean b) {
                    // The room-entry result is passed through to the view if it is still attached;
                    // a cancel is ignored.
                    if (view != null) view.onEnterLiveRoom(b);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    public void openLiveRoom (Context context, String writerId) {
        if (view != null && !DisplayUtils.isNetworkAvailable(view.getActivity())) {
            CustomToast.makeToast(view.getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT)
                    .show();
        } else {
            LiveShowUtils.openLiveRoom(context, writerId, null);
        }
    }

}
