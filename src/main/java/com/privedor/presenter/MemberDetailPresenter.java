/*
 * Fetches a member's details for a live-show screen and passes them to the attached callback, and
 * gates live playback and live-room actions on network state and, for playback, on login. The
 * class implements no interface; callers use its public methods directly. Network results are
 * posted through one Handler and checked against a nullable view, so detachView stops them from
 * reaching a closed screen. cancelTask removes only the latest detail request.
 */
package com.privedor.presenter;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privedor.contract.MemberDetailContract.MemberDetailCallback;
import com.privedor.model.MemberDetail;
import com.privedor.model.task.MemberDetailTask;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.liveshow.utils.LiveShowUtils;
import com.qq.reader.view.CustomToast;

public class MemberDetailPresenter {

    /**
     * Bound to the looper of the constructing thread, so construction must happen on a looper
     * thread; all view calls are posted through it.
     */
    private Handler handler = new Handler();

    private MemberDetailCallback view;

    /**
     * Replaced on each load and null before the first, so cancelTask can reach only the most
     * recent request.
     */
    private MemberDetailTask detailTask;

    public MemberDetailPresenter(MemberDetailCallback view) {
        super();
        this.view = view;
    }

    public void setView(MemberDetailCallback view) {
        this.view = view;
    }

    public void loadMemberDetail(String memberId, int livingStartYn) {
        // The public method takes memberId first, while the private one takes livingStartYn first;
        // the swap here keeps them matched.
        requestMemberDetail(livingStartYn, memberId);
    }

    private void requestMemberDetail(int livingStartYn, String memberId) {
        detailTask = new MemberDetailTask(new ReaderTaskCallback() {

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json,
                                                long ext) {
                Gson gson = new GsonBuilder().create();
                // The parse can yield null; it is passed to showMemberInfo unchanged.
                final MemberDetail detail = gson.fromJson(json, MemberDetail.class);

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (view != null) view.showMemberInfo(detail);
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The toast uses the application context, so it shows even when the view
                        // is gone.
                        CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                R.string.live_show_request_user_info_failed,
                                Toast.LENGTH_SHORT).show();
                        // Posting again queues hideLoading behind any Runnables already waiting,
                        // so it runs after the toast call and after that earlier work.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (view != null) view.hideLoading();
                            }
                        });
                    }
                });
            }
        }, livingStartYn, memberId);
        TaskScheduler.getInstance().addTask(detailTask);
    }

    private void gotoLogin() {
        // Dereferences view without a check; it is reached only from branches that confirmed view
        // is non-null.
        LoginManager.startLoginActivity(view.getActivity(), 7);
        view.getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    public void detachView() {
        view = null;
    }

    public void cancelTask() {
        TaskScheduler.getInstance().removeTask(detailTask);
    }

    public void playLive(Context context, String userId) {
        // Network is checked first, then login. With view null both checks are skipped and
        // playback starts directly.
        if (view != null && !DisplayUtils.isNetworkAvailable(view.getActivity())) {
            CustomToast.makeToast(view.getActivity(), R.string.network_unavailable,
                    Toast.LENGTH_SHORT).show();
        } else if (!LoginManager.isLoggedIn() && view != null) { // 没登录
            gotoLogin();
        } else {
            LiveShowUtils.playLive(context, userId, null);
        }
    }

    public void enterLiveRoom(Context context, String liveRoomId, int livingStartyn) {
        // Only network availability is checked before entering the room; no login step here.
        if (view != null && !DisplayUtils.isNetworkAvailable(view.getActivity())) {
            CustomToast.makeToast(view.getActivity(), R.string.network_unavailable,
                    Toast.LENGTH_SHORT).show();
        } else {
            LiveShowUtils.enterLiveRoom(context, liveRoomId, livingStartyn, new LiveShowUtils.EnterRoomCallback() {

                @Override
                public void onResult(boolean b) {
                    // The room-entry result is forwarded as the shut-up state; a cancel is
                    // ignored.
                    if (view != null) view.setShutUpState(b);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    public void openLiveRoom(Context context, String writerId) {
        // Network availability is the only gate before opening the room.
        if (view != null && !DisplayUtils.isNetworkAvailable(view.getActivity())) {
            CustomToast.makeToast(view.getActivity(), R.string.network_unavailable,
                    Toast.LENGTH_SHORT).show();
        } else {
            LiveShowUtils.openLiveRoom(context, writerId, null);
        }
    }

    public void onResume() {
    }
}
