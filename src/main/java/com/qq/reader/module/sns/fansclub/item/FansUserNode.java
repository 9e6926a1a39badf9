/*
 * Extends the shared user node with fan statistics. parseData lets UserNode read its own fields
 * first, then adds the fan count, fan rank and activity level, each 0 when its key is missing.
 */
package com.qq.reader.module.sns.fansclub.item;

import com.qq.reader.module.bookstore.qnative.item.UserNode;

import org.json.JSONObject;

public class FansUserNode extends UserNode
{

    public FansUserNode()
    {
    }

    public void parseData(JSONObject jsonobject)
    {
        super.parseData(jsonobject);
        fansNum = jsonobject.optInt("fansnum");
        fansRank = jsonobject.optInt("fansrank");
        activityLevel = jsonobject.optInt("activitylevel");
    }

    public int getFansNum()
    {
        return fansNum;
    }

    public int getFansRank()
    {
        return fansRank;
    }

    private int fansNum;
    private int fansRank;
}
