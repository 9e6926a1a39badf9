/*
 * Adds a fan count to the shared user node; the count is read after UserNode's own parsing and is
 * 0 when "fansCount" is missing.
 */
package com.qq.reader.module.sns.fansclub.item;

import com.qq.reader.module.bookstore.qnative.item.UserNode;

import org.json.JSONObject;

public class FansUserRankItem extends UserNode
{

    public FansUserRankItem()
    {
    }

    public void parseData(JSONObject jsonobject)
    {
        super.parseData(jsonobject);
        fansCount = jsonobject.optInt("fansCount");
    }

    public int getFansCount()
    {
        return fansCount;
    }

    private int fansCount;
}
