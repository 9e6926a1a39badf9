/*
 * A ProfileLevelActivity that keeps the parent's creation as is, reports the stat event event_Z128
 * each time a tab is selected and ignores tab clicks.
 */
package com.qq.reader.module.usercenter.activity;

import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ProfileLevelActivity;
import com.qq.reader.common.monitor.RDM;

public class ProfileGrowLevelActivity extends ProfileLevelActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onTabSelected(int position) {
        RDM.stat("event_Z128",null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void onTabClicked(int position) {

    }
}
