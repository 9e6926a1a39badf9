package com.qq.reader.activity;

import android.content.Intent;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.constant.CommonConstant;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.statistics.StatProxy;

/**
 * The settings of the user centre: the logged-in reader logs out here, and the user centre then
 * shows its logged-out page.
 */
public class ProfileSettingActivity extends ProfileRowsActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.user_center_setting);
    }

    @Override
    protected void addRows() {
        if (LoginManager.isLoggedIn()) {
            addRow(getString(R.string.profile_logout), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginManager.logout(-1);
                    sendBroadcast(new Intent(CommonConstant.BROADCAST_SHOW_DEFAULT));
                    finish();
                    StatProxy.onClick(v);
                }
            });
        }
    }
}
