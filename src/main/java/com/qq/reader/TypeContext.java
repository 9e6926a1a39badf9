package com.qq.reader;

import android.app.Activity;
import android.os.Bundle;

import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;

/**
 * Opens a qurl handed in from outside the app (a push notification: the intent's data) through
 * URLCenter, then closes. When it was alone in its task and the qurl opened nothing, the home
 * screen opens instead, so the user does not land outside the app.
 */
public class TypeContext extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String qurl = getIntent().getDataString();
        boolean taskEmpty = isTaskRoot();
        boolean handled = false;
        try {
            handled = URLCenter.excuteURL(this, qurl, new JumpActivityParameter().setActivityTaskEmpty(taskEmpty));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!handled && taskEmpty) {
            JumpUtil.goToMainPage(this, null);
        }
        finish();
    }
}
