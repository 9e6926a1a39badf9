/*
 * Holds three share values of a book, read from a JSON object.
 */
package com.qq.reader.module.readpage.business.share.model;

import org.json.JSONObject;

public class ShareInfo
{

    private int shareBtn;

    private int shareCode;

    private String shareMsg;

    public void parse(JSONObject json)
    {
        // A null object leaves the fields at 0, 0 and null; missing keys give 0 or an empty
        // string.
        if (json != null)
        {
            shareBtn = json.optInt("shareBtn");
            shareCode = json.optInt("shareCode");
            shareMsg = json.optString("shareMsg");
        }
    }

    public int getShareBtn()
    {
        return shareBtn;
    }

    public int getShareCode()
    {
        return shareCode;
    }

    public String getShareMsg()
    {
        return shareMsg;
    }
}
