/*
 * Bottom-anchored, full-screen popup that tells the user the login state was lost and offers to
 * log in again or cancel. It plugs into AdvDialogManager by calling back immediately and by
 * raising the manager's state to 2 when shown.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.statistics.StatProxy;

/**
 * 需要登录弹窗
 */
public class LoginRequiredDialog extends AdvWebDialog {

    private TextView titleText;
    private FrameLayout contentLayout;
    private TextView messageText;
    private TextView positiveButton;
    private TextView negativeButton;
    private View titleDivider;

    public LoginRequiredDialog(Activity activity) {
        super(activity, 1, Gravity.BOTTOM);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.readeralertdialog;
    }

    @Override
    protected int getStyleResId() {
        return 1;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * Fills the shared alert layout with login texts and wires both buttons. The show listener
     * sets the logout flag only once the dialog is actually on screen.
     */
    @Override
    protected void initViews(int width, int height) {
        positiveButton = (TextView) findViewById(R.id.readeralert_possitive);
        negativeButton = (TextView) findViewById(R.id.readeralert_negative);
        messageText = (TextView) findViewById(R.id.readeralert_message);
        titleText = (TextView) findViewById(R.id.readeralert_title);
        contentLayout = (FrameLayout) findViewById(R.id.readeralert_content);
        titleDivider = findViewById(R.id.readeralert_title_divider);

        titleText.setText(R.string.login_statelost);
        messageText.setText(R.string.login_needlogin);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(R.string.login_relogin);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens login with no jump parameters, then dismisses this popup and records the
                // click.
                JumpUtil.goToLogin(activity, (JumpActivityParameter) null);
                dismiss();
                RDM.stat("event_z502", null, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(R.string.login_cancel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses cancel() rather than dismiss() so the cancel listeners that
                // AdvDialogManager bound also run.
                cancel();
                StatProxy.onClick(view);
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                LoginManager.setLogoutFlag();
            }
        });
    }

    /**
     * Nothing has to load first, so the manager is told at once that the dialog can be shown.
     */
    @Override
    public void attachCallback(AdvCallback callback, Handler handler) {
        callback.onShown();
    }

    @Override
    public void show() {
        super.show();
        // Raising the state to 2 after super.show() is what keeps AdvDialogManager from releasing
        // the dialog right after showing it.
        AdvDialogManager.getInstance().setState(2);
        RDM.stat("event_z501", null, ReaderApplication.getApplicationImp());
    }

}
