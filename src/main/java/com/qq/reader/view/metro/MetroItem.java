/*
 * Serializable value for one list entry: an id, a name that also serves as the display name, and a
 * count. The base type reports a null engine type and never expired.
 */
package com.qq.reader.view.metro;

import java.io.Serializable;

public class MetroItem implements Serializable
{
    private static final long serialVersionUID = 8509991005723638947L;
    
    private int mId;// 列ID
    
    private String mName;// 列Name
    
    private int mCount;
    
    public static final int METRO_PLUS = -100;
    
    public MetroItem(int id, String name)
    {
        mId = id;
        mName = name;
        // -1 marks that no count was given.
        mCount = -1;
    }
    
    public MetroItem(int id, String name, int count)
    {
        mId = id;
        mName = name;
        mCount = count;
    }
    
    public int getId()
    {
        return mId;
    }
    
    public String getName()
    {
        return mName;
    }
    
    public String getDisplayName()
    {
        return mName;
    }
    
    public int getCount()
    {
        return mCount;
    }
    
    public String getmEngineType()
    {
        return null;
    }
    
    public boolean isExpired()
    {
        return false;
    }
}
