/*
 * Builds the unfollow request URL from an id and an optional type; the inherited JSON task sends
 * it and reports to the callback.
 */
package com.qq.reader.module.usercenter.protocol;

import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class UnFollowTask extends ReaderProtocolJSONTask
{
    public UnFollowTask(ReaderTaskCallback callback, String id, String type)
    {
        super(callback);
        mUrl = ((new StringBuilder()).append(AppConfig.SocialUrls.unfollowUrl).append("id=").append(id)).toString();
        // A null or empty type is left out, so id "42" with type "1" gives unfollowUrl +
        // "id=42&type=1".
        if(!TextUtils.isEmpty(type))
            mUrl = (new StringBuilder()).append(mUrl).append("&type=").append(type).toString();
    }
}
