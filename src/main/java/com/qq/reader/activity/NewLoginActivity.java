package com.qq.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.common.login.LoginListener;
import com.qq.reader.common.login.helper.LoginHelper2;
import com.qq.reader.common.login.helper.PhoneLoginHelper;
import com.qq.reader.common.login.helper.QidianLoginHelper;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

/**
 * The login screen (LoginManager.startLoginActivity): the user logs in by phone number and sms code
 * (PhoneLoginActivity) or with the yw account (the login SDK's screen). It finishes with RESULT_OK
 * once logged in, RESULT_CANCELED on back.
 */
public class NewLoginActivity extends ReaderBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.login_by_phone:
                        PhoneLoginHelper.getInstance().startPhoneLogin(NewLoginActivity.this, getIntent().getExtras());
                        break;
                    case R.id.login_by_account:
                        QidianLoginHelper.getInstance().startYwLoginActivity(NewLoginActivity.this, getIntent().getExtras());
                        break;
                    case R.id.profile_header_left_back:
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        break;
                    default:
                        break;
                }
                StatProxy.onClick(v);
            }
        };
        findViewById(R.id.login_by_phone).setOnClickListener(listener);
        findViewById(R.id.login_by_account).setOnClickListener(listener);
        findViewById(R.id.profile_header_left_back).setOnClickListener(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || (requestCode != 4100 && requestCode != 4099)) {
            return;
        }
        // the login ends once the user's profile (nick and icon) has come
        LoginHelper2.setLoginListener(new LoginListener() {
            @Override
            public void onLoginSuccess(int loginType) {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onLoginError(String message, int status, int loginType) {
                CustomToast.makeToast(NewLoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
        if (requestCode == 4100) {
            // the phone login is stored by the time its screen closes
            PhoneLoginHelper.getInstance().fetchUserInfo();
        } else {
            // the yw account screen hands over its guid and key
            QidianLoginHelper.getInstance().saveQidianLogin(data);
        }
    }
}
