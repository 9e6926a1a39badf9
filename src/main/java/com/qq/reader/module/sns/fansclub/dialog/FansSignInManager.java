/*
 * Runs the fans-club sign-in flow through class-wide static state. signInState chooses between
 * opening the fans task page and sending a sign-in request, and signInRunning keeps one request or
 * dialog in flight at a time. signIn logs the user in first when needed, dispatchSignIn branches
 * on the state, and requestSignIn sends a FansSignInTask whose JSON reply is handled on the main
 * looper. A success reply updates the state, shows FansSignInDialog and steps the state down; a
 * -201 reply resets to the task state and shows an alert through showSignInResult.
 */
package com.qq.reader.module.sns.fansclub.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.module.sns.fansclub.task.FansSignInTask;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.DismissDelegate;

import org.json.JSONObject;

public class FansSignInManager
{
    /**
     * Called when the flow finishes, either from the dialog's dismiss listener after a success
     * reply or after the alert for a -201 reply; the other failure branches don't call it.
     */
    public interface SignInCallback
    {
        // 签到流程结束时回调
        void onSignedIn();
    }
    
    // 签到状态，默认为1
    // 0: 无签到, 1: 签到, 2: 再次签到
    private static int signInState = 1;
    
    // 标志当前是否有签到弹窗在显示中, 防止同时浮现多个签到弹窗
    private static boolean signInRunning = false;
    
    /**
     * Maps the state to its label string. State 0 and any value outside 0-2 both give the
     * fans_task text.
     */
    public static String getStateLabel()
    {
        String stateLabel = ReaderApplication.getApplicationImp().getString(R.string.fans_task);
        
        switch (signInState)
        {
        case 1:
            stateLabel = ReaderApplication.getApplicationImp().getString(R.string.fans_sign_in);
            break;
        case 2:
            stateLabel = ReaderApplication.getApplicationImp().getString(R.string.fans_resign_in);
            break;
        case 0:
            stateLabel = ReaderApplication.getApplicationImp().getString(R.string.fans_task);
            break;
        }
        
        return stateLabel;
    }
    
    public static int getSignInState()
    {
        return signInState;
    }
    
    /**
     * Values outside 0-2, such as -1 from decrementing 0, are stored as 0.
     */
    public static synchronized void setSignInState(int state)
    {
        if (state < 0 || state > 2)
        {
            signInState = 0;
        }
        else
        {
            signInState = state;
        }
    }
    
    public static boolean isSignInRunning()
    {
        return signInRunning;
    }
    
    /**
     * FansSignInDialog.show also clears this when the host activity can no longer show the dialog.
     */
    public static void setSignInRunning(boolean running)
    {
        FansSignInManager.signInRunning = running;
    }
    
    /**
     * When the user is not logged in, the dispatch is stored as the activity's login follow-up and
     * runs only for login status 1; other statuses end the flow silently. On this path the
     * activity must be a ReaderBaseActivity, because it is cast to one.
     */
    public static synchronized void signIn(final Activity activity, final long clubId, final int sourceType,
            final SignInCallback callback)
    {
        LoginCallback2 nextTask = null;
        
        if (!LoginManager.isLoggedIn())
        {
            nextTask = new LoginCallback2()
            {
                @Override
                public void onLoginResult(int loginStatus)
                {
                    switch (loginStatus)
                    {
                    case 1:
                        dispatchSignIn(activity, clubId, sourceType, callback);
                        break;
                    default:
                        break;
                    }
                }
            };
            
            ((ReaderBaseActivity)activity).setLoginNextTask(nextTask);
            ((ReaderBaseActivity)activity).startLogin();
        }
        else
        {
            dispatchSignIn(activity, clubId, sourceType, callback);
        }
    }
    
    /**
     * Only states 1 and 2 contact the server. State 0 opens the fans task page with the club id
     * and source type, and sourceType is used nowhere else in this method.
     */
    private static void dispatchSignIn(final Activity activity, final long clubId, int sourceType,
            final SignInCallback callback)
    {
        // 状态0跳转到粉丝任务，状态1、2发起签到请求
        switch (signInState)
        {
        case 0:
            JumpUtil.goToFansTask(activity, clubId, sourceType, null, null);
            break;
        case 1:
        case 2:
            requestSignIn(activity, clubId, callback);
            break;
        default:
            break;
        }
    }
    
    private static void requestSignIn(final Activity activity, final long clubId, final SignInCallback callback)
    {
        // If a request or dialog is already in flight, this call returns without doing anything.
        if (signInRunning)
        {
            return;
        }
        
        
        // The network check runs before the flag is set, so an offline tap shows a toast and
        // leaves the flow free to retry.
        if (!DisplayUtils.isNetworkAvailable((Context) activity))
        {
            CustomToast.makeToast(activity, activity.getString(R.string.net_error_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        
        // From here each outcome clears the flag: the dialog's cancel or dismiss listener, the
        // failure branches, the exception handler and the connection error.
        signInRunning = true;
        
        FansSignInTask signInTask = new FansSignInTask(new ReaderTaskCallback()
        {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String jsonStr, long bid)
            {
                try
                {
                    final JSONObject json = new JSONObject(jsonStr);
                    // UI work is posted to a main-looper handler, because dialogs and toasts have
                    // to be created on the main thread.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    
                    int code = json.optInt("code");
                    // A missing action reads as -1, which leaves the state unchanged.
                    final int action = json.optInt("action", -1);
                    
                    switch (code)
                    {
                    // On success, only an action of 1 or 2 replaces the state. This happens before
                    // the dialog is built, so the dialog reads the state the server chose.
                    case 0:
                    {
                        // 切换签到状态
                        if (signInState != action && (action == 1 || action == 2))
                        {
                            signInState = action;
                        }
                        
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                final FansSignInDialog dialog = new FansSignInDialog(activity);
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                                {
                                    @Override
                                    public void onCancel(DialogInterface dialog)
                                    {
                                        signInRunning = false;
                                    }
                                });
                                
                                dialog.setOnDismissListener(new DismissDelegate()
                                {
                                    @Override
                                    public void onDismiss(DialogInterface dialog)
                                    {
                                        super.onDismiss(dialog);
                                        callback.onSignedIn();
                                        // 每次只有一个弹窗展示，弹窗关闭时需要重置该状态用于下次弹窗展示
                                        signInRunning = false;
                                    }
            
                                    @Override
                                    public NightModeUtil getDismissTask()
                                    {
                                        if (dialog == null)
                                        {
                                            return null;
                                        }
                                        else
                                        {
                                            return dialog.getNightModeUtil();
                                        }
                                    }
                                });
                                
                                dialog.setOnSignInListener(new FansSignInDialog.OnSignInListener()
                                {
                                    @Override
                                    public void onSignInConfirmed()
                                    {
                                        // signInState was already stepped down after
                                        // setSignInData, so this sees the decremented value. Reply
                                        // action 2 gives a re-sign-in dialog and leaves state 1,
                                        // so the button sends another request; action 1 leaves
                                        // state 0, so the button only dismisses.
                                        if (signInState == 1)
                                        {
                                            // 状态为签到时继续发起签到
                                            signInRunning = false;
                                            // Clearing the flag just before this call lets it pass
                                            // requestSignIn's in-flight check.
                                            requestSignIn(activity, clubId, callback);
                                        }
                                    }
                                });
                                
                                // Re-sign-in mode is state 2 as the reply left it; setSignInData
                                // also triggers the show.
                                dialog.setSignInData(signInState == 2, json);
                                
                                // 自动关闭弹窗
                                if (signInState != 2)
                                {
                                    // Only a normal sign-in dialog closes itself, after 3000 ms
                                    // and only if it is still showing; the re-sign-in dialog waits
                                    // for the user.
                                    handler.postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            if (dialog != null && dialog.isShowing())
                                            {
                                                dialog.dismiss();
                                            }
                                        }
                                    }, 3000);
                                }
                                
                                // Steps the state down after the dialog has read it: 2 becomes 1
                                // and 1 becomes 0. An unchanged state of 0 becomes -1 and is
                                // clamped back to 0.
                                setSignInState(--signInState);
                            }
                        });
                        break;
                    }
                    case -201:
                    {
                        // For -201 the flag is cleared and the state reset to 0 at once, so the
                        // next dispatch opens the fans task page.
                        signInRunning = false;
                        // 重置为任务状态
                        setSignInState(0);
                        final String msg = json.optString("msg");
                        
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showSignInResult(activity, msg);
                                callback.onSignedIn();
                            }
                            
                        });
                        break;
                    }
                    default:
                        // Any other code only shows the server's message as a toast; the flag is
                        // cleared without waiting for the toast, and the callback is not called.
                        final String msg = json.optString("msg");
                        
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                CustomToast.makeToast(activity, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                        signInRunning = false;
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    // A reply that cannot be parsed ends the flow with no UI, only clearing the
                    // flag.
                    signInRunning = false;
                }
            }
            
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e)
            {
                signInRunning = false;
            }
        }, clubId);
        
        TaskScheduler.getInstance().addTask(signInTask);
    }
    
    public static void showSignInResult(Activity activity, String msg)
    {
        // A null activity shows nothing, and an empty or null msg falls back to the default
        // repeat-sign-in text.
        if (activity != null)
        {
            if (TextUtils.isEmpty(msg))
            {
                msg = ReaderApplication.getApplicationImp().getString(R.string.fans_sign_repeat_default);
            }
            
            AlertDialog alertDialog = new AlertDialog.AlertDialogBuilder(activity)
                    .setIcon(R.drawable.alert_dialog_icon).setTitle("打卡成功").setMessage(msg)
                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    }).create();
            
            // The alert is not shown on a finishing activity, which could no longer host it.
            if (alertDialog != null && !activity.isFinishing())
            {
                alertDialog.show();
            }
        }
    }
}
