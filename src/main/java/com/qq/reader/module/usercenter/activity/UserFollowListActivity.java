/*
 * Opens a tabbed follow list whose starting tab comes from the intent extras. It reports
 * event_z510 with the tab index and the isOwn flag once at creation and again whenever the
 * follow-list page is selected.
 */
package com.qq.reader.module.usercenter.activity;

import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.activity.NativeNewTabTwoLevelActivity;

import java.util.HashMap;

public class UserFollowListActivity extends NativeNewTabTwoLevelActivity {

	/**
	 * Stays 0 when the extras lack isOwn, and that 0 is what gets reported.
	 */
	private int ownFlag;

	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		Bundle localbundle = getIntent().getExtras();
		if (localbundle == null) {
			return;
		}
		try {
			if (localbundle.containsKey("KEY_ACTIONTAG")) {
				// KEY_ACTIONTAG is a one-based string, so "2" selects index 1; a non-numeric value
				// throws, and the catch resets the index to 0.
				mCurrentIndex = (Integer.parseInt(localbundle.getString("KEY_ACTIONTAG")) - 1);
			}
			if (localbundle.containsKey("isOwn")) {
				ownFlag =  localbundle.getInt ("isOwn",-1);
			}
		} catch (Exception e) {
			mCurrentIndex = 0;
		}

        HashMap<String,String> map = new HashMap<String, String>();
        // Math.max keeps a negative index out of the reported value; for example, "0" gives -1
        // here but is reported as tab 0.
        map.put("tab",Math.max(mCurrentIndex, 0) + "");
        map.put("isOwn",ownFlag + "");
        RDM.stat("event_z510", map, ReaderApplication.getApplicationImp());
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);

		if ("page_follow_list".equals(mCurrentPage)){
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("tab",mCurrentIndex + "");
            map.put("isOwn",ownFlag + "");
            RDM.stat("event_z510", map, ReaderApplication.getApplicationImp());
        }
	}

}
