/*
 * A ProfileLevelActivity that reports tab use as stat events: position 0 maps to event_Z139 and
 * every other position maps to event_Z140.
 */
package com.qq.reader.module.usercenter.activity;

import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ProfileLevelActivity;
import com.qq.reader.common.monitor.RDM;

public class ProfileQQRankActivity extends ProfileLevelActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onTabClicked(int position) {
        // Clicks and selections share this mapping.
        if (position == 0){
            RDM.stat("event_Z139",null, ReaderApplication.getApplicationImp());
        }else {
            RDM.stat("event_Z140",null, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    public void onTabSelected(int position) {
        // This uses the same mapping as onTabClicked; for example, position 2 falls into the else
        // branch and reports event_Z140.
        if (position == 0){
            RDM.stat("event_Z139",null, ReaderApplication.getApplicationImp());
        }else {
            RDM.stat("event_Z140",null, ReaderApplication.getApplicationImp());
        }
    }
}
