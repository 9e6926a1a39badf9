/*
 * Carries out a fan-club task action chosen by a type string. Depending on the type, it runs a
 * URL, passes a Bundle to the EventListener's doFunction, opens a book, comic or help page, or
 * starts a network request. Full attendance and medal requests first go through a login check,
 * then schedule a protocol task whose reply is parsed in its callback. Feedback is shown with
 * toasts posted to the UI thread. The ActionCallback is told only when sign-in, attendance or a
 * medal succeeds. The ctype given to handleAction is kept in a static field and read later in the
 * same call by the comment and subscribe branches.
 */
package com.qq.reader.module.sns.fansclub.helper;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.ObtainBookMedalTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.networkUtil.NetworkUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.report.ChildCountReporter;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.medal.Medal;
import com.qq.reader.module.medal.MedalPopupDataManager;
import com.qq.reader.module.sns.fansclub.dialog.FansSignInManager;
import com.qq.reader.module.sns.fansclub.task.FansFullAttendenceTask;
import com.qq.reader.view.CustomToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FansActionHandler {
    //书籍评论的ctype
    private static int cType = 0;

    /**
     * Receives the type string of the action that finished; only the signIn, fullattendence and
     * obtainBookMedal paths ever call it.
     */
    public interface ActionCallback {
        void onActionDone(String actionName);
    }

    public static void handleAction(final long bookId, int cType, final String dataType, final String actionUrl, long adseq, EventListener listener, final ActionCallback callback) {
        // Stored before any check, so even a call that returns early leaves the static field
        // updated.
        FansActionHandler.cType = cType;
        if (TextUtils.isEmpty(dataType)){
            return;
        }
        // Without a host activity no branch can navigate, so the call does nothing, not even the
        // closing stat.
        if (listener == null || listener.getFromActivity() == null) {
            return;
        }
        if ("activity".equals(dataType)) {
            try {
                // A failing URL is only logged, so the call still goes on to the closing stat.
                URLCenter.excuteURL(listener.getFromActivity(), actionUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("signIn".equals(dataType)) {
            //签到
            if (FansSignInManager.getSignInState() == 0) {
                // When getSignInState returns 0 no sign-in request is made: a default result
                // string is shown, the callback is told at once, and the method returns before any
                // stat is recorded.
                String defaultStr =  ReaderApplication.getApplicationImp().getString(R.string.fans_sign_repeat_default);
                FansSignInManager.showSignInResult(listener.getFromActivity(), defaultStr);
                if (callback != null) {
                    callback.onActionDone(dataType);
                }
                return;
            }
            // The callback fires only when onSignedIn is reached; the stat below is sent right
            // away, before any result.
            FansSignInManager.signIn(listener.getFromActivity(), bookId, cType, new FansSignInManager.SignInCallback() {
                @Override
                public void onSignedIn() {
                    if (callback != null) {
                        callback.onActionDone(dataType);
                    }
                }
            });
            RDM.stat("event_Z229",null, ReaderApplication.getApplicationImp());
        } else if ("replyBookComment".equals(dataType)) {
            //去回复
            Bundle args = new Bundle();
            // Function type 9 with the stored ctype; the reply and add-comment branches send
            // identical bundles and differ only in the stat event.
            args.putInt("function_type", 9);
            args.putInt("CTYPE", FansActionHandler.cType);
            listener.doFunction(args);
            RDM.stat("event_Z230",null, ReaderApplication.getApplicationImp());
        } else if ("reward".equals(dataType)) {
            //去打赏
            Bundle args = new Bundle();
            // Function type 1 with KEY_TASK_KEY 0, 1 or 2 distinguishes reward, recommend ticket
            // and month ticket for the listener; reward records no branch stat.
            args.putInt("function_type", 1);
            args.putInt("KEY_TASK_KEY", 0);
            listener.doFunction(args);
        } else if ("recommendTicket".equals(dataType)) {
            //赠送推荐票
            Bundle args = new Bundle();
            args.putInt("function_type", 1);
            args.putInt("KEY_TASK_KEY", 1);
            listener.doFunction(args);
            RDM.stat("event_Z232",null, ReaderApplication.getApplicationImp());
        } else if ("monthTicket".equals(dataType)) {
            //赠送月票
            Bundle args = new Bundle();
            args.putInt("function_type", 1);
            args.putInt("KEY_TASK_KEY", 2);
            listener.doFunction(args);
            RDM.stat("event_Z237",null, ReaderApplication.getApplicationImp());
        } else if ("fullattendence".equals(dataType)) {
            //全勤
            attendWithLogin(bookId, listener.getFromActivity(), callback);
            RDM.stat("event_Z233",null, ReaderApplication.getApplicationImp());
        } else if ("chatperCommentInterAct".equals(dataType)) {
            // 跳到章评
            JumpUtil.openBook(listener.getFromActivity(), bookId, null, 0, false, -1, null);
            RDM.stat("event_Z231",null, ReaderApplication.getApplicationImp());

        } else if ("addBookComment".equals(dataType)) {
            //去评论
            Bundle args = new Bundle();
            args.putInt("function_type", 9);
            args.putInt("CTYPE", FansActionHandler.cType);
            listener.doFunction(args);
            RDM.stat("event_Z235", null, ReaderApplication.getApplicationImp());
        } else if ("subscribe".equals(dataType)) {
            // For ctype 9 the comic detail page opens and the method returns, skipping both the
            // subscribe stat and the closing stat; any other ctype opens the book instead.
            if(FansActionHandler.cType == 9) {
                JumpUtil.goComicDetail(listener.getFromActivity(), String.valueOf(bookId), null, null);
                return;
            }else {
                JumpUtil.openBook(listener.getFromActivity(), bookId, null, 0, false, -1, null);
                RDM.stat("event_Z236", null, ReaderApplication.getApplicationImp());
            }
        } else if ("bestContentReward".equals(dataType)) {
            // The help-center article id depends on the test-environment flag: 1136 in test, 1320
            // otherwise.
            JumpUtil.goHelpCenterDetail(listener.getFromActivity(), AppConfig2.isTestEnvironment?1136:1320);
            RDM.stat("event_Z238",null, ReaderApplication.getApplicationImp());
        }else if("obtainBookMedal".equals(dataType)){
            //获取勋章
            obtainMedalWithLogin(bookId, listener.getFromActivity(), callback);
        } else if (!TextUtils.isEmpty(actionUrl)) {
            // Fallback for any unrecognized type: the URL runs only if one was given; otherwise
            // only the closing stat is sent.
            try {
                URLCenter.excuteURL(listener.getFromActivity(), actionUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // adseq is reported as "origin" for every call that reaches this point.
        Map<String, String> map = new HashMap<>();
        map.put("origin", String.valueOf(adseq));
        RDM.stat("event_Z692", map, ReaderApplication.getApplicationImp());
    }


    private static void requestFullAttendance(final long bookId, final ActionCallback callback) {
        // Success needs a non-empty reply whose code reads as "0". A numeric 0 also matches,
        // because optString converts it. Every failure shows a toast and never calls the callback.
        ReaderTaskCallback taskCallback = new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long totalFlow) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if ("0".equals(jsonObject.optString("code"))) {
                            // The num field fills the success message; if it is missing, optInt
                            // gives 0.
                            showFullAttendanceToast(jsonObject.optInt("num"));
                            if (callback != null) {
                                // The callback is posted through DisplayUtils.runOnUiThread,
                                // unlike the medal path, which calls it directly.
                                DisplayUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onActionDone("fullattendence");
                                    }
                                });

                            }
                        } else {
                            // An empty or missing msg falls back to the common network error text
                            // inside showErrorToast.
                            showErrorToast(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorToast(null);
                    }
                } else {
                    showErrorToast(null);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                showNetErrorToast();
            }
        };
        FansFullAttendenceTask task = new FansFullAttendenceTask(taskCallback, bookId);
        TaskScheduler.getInstance().schedule(task);
    }

    //去获取勋章
    private static void obtainMedalWithLogin(final long bookId, Activity activity, final ActionCallback callback) {
        // If the user is logged in, the request goes out now. Otherwise only a ReaderBaseActivity
        // can start a login, with the request queued to run on result code 1. Any other result, or
        // another activity type, drops the action without feedback.
        if (LoginManager.isLoggedIn()) {//登录的情况下直接去获取勋章
            requestObtainMedal(bookId, callback);
        } else {
            if (activity != null && activity instanceof ReaderBaseActivity) {
                LoginCallback2 nextTask = new LoginCallback2() {
                    @Override
                    public void onLoginResult(int resultCode) {
                        switch (resultCode) {
                            case 1:
                                //登录成功去获取勋章
                                requestObtainMedal(bookId, callback);
                                break;
                            default:
                                break;
                        }
                    }
                };
                final ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) activity;
                // The next task is registered before startLogin so that the login result reaches
                // it.
                readerBaseActivity.setLoginNextTask(nextTask);
                readerBaseActivity.startLogin();
            }
        }
    }


    //请求获取勋章
    private static void requestObtainMedal(final long bookId, final ActionCallback callback) {
        // Checked before scheduling; when offline, a fixed toast is shown directly on the calling
        // thread and the callback never fires.
        if (!NetworkUtil.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
            CustomToast.makeToast(ReaderApplication.getApplicationImp(), " 网络异常请稍候重试", Toast.LENGTH_SHORT).show();
            return;
        }
        ReaderTaskCallback readerTaskCallback = new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String result, long totalFlow) {
                // The raw reply is passed to the reporter before parsing, even when it is empty.
                ChildCountReporter.report(result);
                // An empty reply, or a success without medalInfo, ends with no toast and no
                // callback.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject != null) {
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                JSONObject medalObj = jsonObject.optJSONObject("medalInfo");
                                if (medalObj != null) {
                                    String medalIcon = medalObj.optString("icon");
                                    String medalName = medalObj.optString("name");
                                    String medalText = medalObj.optString("text");
                                    String medalIntro = medalObj.optString("intro");
                                    // Icon, name, text and intro must all be non-empty. The id,
                                    // create time, rank, sub-type and qurl are optional and take
                                    // optString/optInt/optLong defaults.
                                    if (!TextUtils.isEmpty(medalIcon) && !TextUtils.isEmpty(medalName) && !TextUtils.isEmpty(medalText)
                                            && !TextUtils.isEmpty(medalIntro)) {
                                        Medal medal = new Medal();
                                        medal.setMedalId(medalObj.optString("medalId"));
                                        medal.setMedalIcon(medalIcon);
                                        medal.setCreateTime(medalObj.optLong("createTime"));
                                        medal.setMedalText(medalText);
                                        medal.setRank(medalObj.optInt("rank"));
                                        medal.setMedalName(medalName);
                                        medal.setMedalIntro(medalIntro);
                                        medal.setMedalSubType(medalObj.optInt("subType"));
                                        medal.setMedalQurl(medalObj.optString("qurl"));
                                        // The medal is stored in MedalPopupDataManager before the
                                        // callback runs, so the callback can rely on it being set.
                                        MedalPopupDataManager.getInstance().setFansTaskMedal(medal);
                                        if (callback != null) {
                                            callback.onActionDone("obtainBookMedal");
                                        }
                                    } else {
                                        showErrorToast(null);
                                    }
                                }

                            } else {
                                showErrorToast(null);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or building the medal ends in the generic
                        // error toast.
                        showErrorToast(null);
                    }
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, Exception e) {
                showErrorToast(null);
            }
        };
        ObtainBookMedalTask obtainBookMedalTask = new ObtainBookMedalTask(readerTaskCallback,bookId);
        TaskScheduler.getInstance().schedule(obtainBookMedalTask);
    }

    /**
     * Public entry to the same login-then-request flow that handleAction uses for full attendance,
     * so callers outside handleAction can use it.
     */
    public static void attendWithLogin(final long bookId, Activity activity, final ActionCallback callback) {
        if (LoginManager.isLoggedIn()) {//登录的情况下直接去全勤
            requestFullAttendance(bookId, callback);
        } else {
            if (activity != null && activity instanceof ReaderBaseActivity) {
                LoginCallback2 nextTask = new LoginCallback2() {
                    @Override
                    public void onLoginResult(int resultCode) {
                        switch (resultCode) {
                            case 1:
                                //登录成功去全勤
                                requestFullAttendance(bookId, callback);
                                break;
                            default:
                                break;
                        }
                    }
                };
                final ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) activity;
                readerBaseActivity.setLoginNextTask(nextTask);
                readerBaseActivity.startLogin();
            }
        }
    }

    private static void showFullAttendanceToast(int num) {
        // Substitutes num into the success format string; for example, 3 fills the number
        // placeholder with "3".
        String suc = ReaderApplication.getApplicationImp().getString(R.string.fans_task_full_suc, num);
        showToast(suc);
    }

    private static void showErrorToast(String errorMsg) {
        // Null or empty input shows the common network error string instead.
        String err = TextUtils.isEmpty(errorMsg) ? ReaderApplication.getApplicationImp().getString(R.string.common_net_error) : errorMsg;
        showToast(err);
    }

    private static void showNetErrorToast() {
        // Used only for connection errors from the attendance task; the medal path uses
        // showErrorToast instead.
        String err = ReaderApplication.getApplicationImp().getString(R.string.net_error_toast);
        showToast(err);
    }

    private static void showToast(final String msg) {
        // Every toast goes through this post, so the helpers above can be called from task
        // callbacks on any thread.
        DisplayUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), msg, Toast.LENGTH_SHORT).show();
            }
        });

    }
}
