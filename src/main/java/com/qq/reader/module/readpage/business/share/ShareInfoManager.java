/*
 * Keeps share settings per book id for the whole process. storeShareInfo parses a server reply and
 * caches its shareBookInfo object, and getShareInfo returns it; the map is synchronized, so
 * threads can mix both calls.
 */
package com.qq.reader.module.readpage.business.share;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.qq.reader.module.readpage.business.share.model.ShareInfo;

public class ShareInfoManager
{

    /**
     * volatile lets the double-checked lock below publish a fully built instance to other threads.
     */
    private static volatile ShareInfoManager instance;

    private Map<String, ShareInfo> shareInfoMap = Collections
            .synchronizedMap(new HashMap<String, ShareInfo>());

    private ShareInfoManager()
    {
    }

    public static ShareInfoManager getInstance()
    {
        if (instance == null)
        {
            synchronized (ShareInfoManager.class)
            {
                if (instance == null)
                {
                    instance = new ShareInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * 存储书对应的分享信息
     */
    public void storeShareInfo(String bid, String content)
    {
        try
        {
            JSONObject json = new JSONObject(content);
            // getInt throws when "code" is absent or not numeric, and nothing is stored. A
            // non-zero code or a null shareBookInfo leaves any earlier entry for that bid in
            // place.
            int code = json.getInt("code");
            if (code == 0 && !json.isNull("shareBookInfo"))
            {
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.parse(json.optJSONObject("shareBookInfo"));
                shareInfoMap.put(bid, shareInfo);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取分享信息
     */
    public ShareInfo getShareInfo(String bid)
    {
        return shareInfoMap.get(bid);
    }

}
