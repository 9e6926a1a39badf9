/*
 * Runs follow and unfollow requests for a target given by cbid, first making sure the user is
 * logged in and, when unfollowing, asking for confirmation. followOrLogin is the entry point: when
 * logged in it calls confirmUnfollow directly; otherwise it registers that call as the login next
 * task on a ReaderBaseActivity and starts login. confirmUnfollow either shows a dialog that leads
 * to doUnfollow or goes straight to doFollow. Both requests are queued on TaskScheduler, and their
 * network callbacks hop to the UI thread to show toasts and pass the resulting status to the
 * caller's FollowCallback.
 */
package com.qq.reader.module.usercenter.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.usercenter.protocol.FollowTask;
import com.qq.reader.module.usercenter.protocol.UnFollowTask;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;

import java.util.HashMap;

import org.json.JSONObject;

public class FollowManager {



    /**
     * Lazily created shared instance; being volatile lets the double-checked lock in getInstance
     * publish a fully built object to other threads.
     */
    private static volatile FollowManager instance = null;

    public FollowManager() {
    }

    /**
     * Checks once without the lock for the common case, then again inside the lock, so two racing
     * first calls create only one instance.
     */
    public static FollowManager getInstance() {
        if(instance == null) {
            synchronized (FollowManager.class) {
                if(instance == null) {
                    instance = new FollowManager();
                }
            }
        }

        return instance;
    }









        /**
         * Queues a FollowTask for cbid and authorName; activity and type are accepted but not read
         * here. The response JSON decides the outcome: code 0 delivers the status field, -5 shows
         * the follow-limit toast, and any other code shows the generic error toast.
         */
        private void doFollow(final Activity activity, final int type, String cbid, String authorName, final FollowCallback callback) {
        FollowTask task = new FollowTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long lastModify) {
                try {
                    JSONObject feedjsonob = new JSONObject(data);
                    int respType = feedjsonob.optInt("code");
                    // Only this branch reaches the callback; for example, a body with code 0 and
                    // status 2 shows the followed toast and then passes 2 to onFollowResult.
                    if (respType == 0){
                        final int status = feedjsonob.optInt("status");
                        // With a null callback the success toast is skipped too, because both run
                        // inside the same posted Runnable.
                        if (callback != null) {
                            DisplayUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Status values other than 1 and 2, including a missing field
                                    // read as 0, are passed on without a toast.
                                    if(status == 1 || status == 2) {
                                        showToast("已关注");
                                    }
                                    callback.onFollowResult(status);
                                }
                            });
                        }
                    }else if (respType == -5){
                        DisplayUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("最多可关注2000人");
                            }
                        });
                    }else {
                        DisplayUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("出错啦，请稍后重试");
                            }
                        });
                    }
                } catch (Exception e) {
                    // A malformed body is logged and gets the generic error toast, no callback.
                    e.printStackTrace();
                    DisplayUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("出错啦，请稍后重试");
                        }
                    });
                }
            }

            // Network failures only show a toast; the callback is not invoked, so a caller waiting
            // on it sees no change.
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                DisplayUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("网络异常，请稍后重试");
                    }
                });
            }
        }, cbid, authorName);
        // The request runs asynchronously, and this method returns before any result arrives.
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * Mirrors doFollow for UnFollowTask but has no special limit code: only code 0 counts as
     * success.
     */
    private void doUnfollow(final Activity activity, final int type, String cbid, String authorName, final FollowCallback callback) {
        UnFollowTask task = new UnFollowTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long lastModify) {
                try {
                    JSONObject feedjsonob = new JSONObject(data);
                    if (feedjsonob.optInt("code") == 0){
                        if (callback != null) {
                            DisplayUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Success is reported as status 0 before the cancelled toast;
                                    // as in doFollow, both are skipped when the callback is null.
                                    callback.onFollowResult(0);
                                    showToast("已取消关注");
                                }
                            });
                        }
                    }else {
                        DisplayUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("出错啦，请稍后重试");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DisplayUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("出错啦，请稍后重试");
                        }
                    });
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                DisplayUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("网络异常，请稍后重试");
                    }
                });
            }
        }, cbid, authorName);
        TaskScheduler.getInstance().addTask(task);
    }


    /**
     * When logged in, the request continues at once. Otherwise the work can only be deferred if
     * activity is a ReaderBaseActivity; for any other activity, or null, the call does nothing.
     */
    public void followOrLogin(final Activity activity, final int type, final String cbid, final String cbname,
        final boolean unfollow, final int from, final FollowCallback callback) {
        if(LoginManager.isLoggedIn()) {
            confirmUnfollow(activity, type, cbid, cbname, unfollow, from, callback);
        } else if(activity != null && activity instanceof ReaderBaseActivity) {
            LoginCallback2 nextTask = new LoginCallback2() {
                @Override
                public void onLoginResult(int loginResult) {
                    // Only login result 1 resumes the request with the captured arguments; any
                    // other result drops it silently.
                    switch(loginResult) {
                        case 1:
                            confirmUnfollow(activity, type, cbid, cbname, unfollow, from, callback);
                    }

                }
            };
            ((ReaderBaseActivity)activity).setLoginNextTask(nextTask);
            ((ReaderBaseActivity)activity).startLogin();
        }
    }








    /**
     * isform is the unfollow flag from followOrLogin: true means the target is already followed,
     * so a dialog asks before doUnfollow; false follows immediately.
     */
    private void confirmUnfollow(final Activity activity, final int type, final String cbid,
        String cbname, boolean isform, final int from, final FollowCallback callback) {
        if(isform) {
            //已关注
            String message = "";
            // type 1 gets the shorter message; any other type gets the wording about author
            // updates and new book listings.
            if(type == 1) {
                message = "取消关注后将无法收到TA的动态";
            } else {
                message = "取消关注后将无法收到作者动态和新书上架消息";
            }

            AlertDialog alertDialog = new AlertDialog.AlertDialogBuilder(activity)
                    .setTitle(ReaderApplication.getApplicationImp().getString(R.string.dialog_shortcut_title))
                    .setMessage(message)
                    .setPositiveButton("取消关注", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismisses the dialog first, then queues the request and logs
                            // event_D144 and event_z506, with the from value sent as origin.
                            dialog.dismiss();
                            doUnfollow(activity, type, cbid, cbname, callback);
                            RDM.stat("event_D144",null, ReaderApplication.getApplicationImp());
                            final HashMap<String, String> map = new HashMap<>();
                            map.put("origin",from + "");
                            RDM.stat("event_z506", map, ReaderApplication.getApplicationImp());
                        }
                    }).setNegativeButton("继续关注", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();

            // The dialog is shown only for a live activity, yet event_D143 below is still logged
            // for type 2 even when the dialog was not shown.
            if (activity != null && !activity.isFinishing()) {
                alertDialog.show();
            }
            if (type == 2){
                RDM.stat("event_D143",null, ReaderApplication.getApplicationImp());

            }
        } else {

            // Following needs no confirmation; event_D142 is logged only for type 2.
            doFollow(activity, type, cbid, cbname, callback);
            if (type == 2){
                RDM.stat("event_D142",null, ReaderApplication.getApplicationImp());

            }
        }
    }


    /**
     * Receives a status on the UI thread: 0 after an unfollow, or the status field from a follow
     * response.
     */
    public interface FollowCallback {
        public void onFollowResult(int status);
    }


    /**
     * Toasts go through the application context rather than the activity passed to the request
     * methods.
     */
    private void showToast(String msg){
        CustomToast.makeToast(ReaderApplication.getApplicationImp(), msg, Toast.LENGTH_SHORT).show();
    }
}
