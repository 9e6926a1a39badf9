/*
 * Holds the configuration of one feed tab on top of the base TabInfo: its id, colors and
 * background images for normal and top-shown states, icon size and URL, an active time window, ad
 * pictures, page and tab type, and an optional red dot. Fields marked @CompareField are compared
 * by shallowEqual through reflection. copy overwrites this object's declared fields from another
 * instance, while equals treats two feed tabs with the same id as equal. enable decides from the
 * stored time window whether the tab is currently active.
 */
package com.qq.reader.module.feed.activity.tabfragment;

import com.qq.reader.common.reddot.RedDot;
import com.qq.reader.module.bookstore.qweb.TabInfo;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;

public class FeedTabInfo extends com.qq.reader.module.bookstore.qweb.TabInfo implements Serializable
{
    /**
     * Red-dot badge for this tab; it is not annotated, so shallowEqual never looks at it, but copy
     * still carries it over.
     */
    private RedDot mRedDot;
    @CompareField
    private String tabContainerImageBgUrl;
    @CompareField
    private int    selectedSelfTxtColor;
    @CompareField
    private int    selectedOtherTxtColor;
    @CompareField
    private int         selectedSelfBgColor;
    @CompareField
    private int    selectedSelfTxtColorShowTop;
    @CompareField
    private int    selectedOtherTxtColorShowTop;
    @CompareField
    private int         selectedSelfBgColorShowTop;
    @CompareField
    private String tabContainerImageBgUrlShowTop;
    @CompareField
    public  String id;
    /**
     * Not annotated, so a change to atBegin alone leaves shallowEqual returning true.
     */
    private boolean atBegin;
    @CompareField
    private int     autoSelected;
    @CompareField
    private String iconUrl;
    @CompareField
    private int iconHeight;
    @CompareField
    private int iconWidth;
    @CompareField
    private long startTime;
    @CompareField
    private long endTime;
    @CompareField
    private int editIcon;
    @CompareField
    private int tabType;
    @CompareField
    private String adPicUrl;
    @CompareField
    private String adPicQUrl;
    @CompareField
    private int pageType;
    /**
     * Not annotated, so shallowEqual ignores it, though copy still transfers it.
     */
    private String tabPosition;

    public FeedTabInfo(Class<?> pClass, String pTitle, String pTag, HashMap<String, Object> pParamMap)
    {
        super(pClass, pTitle, pTag, pParamMap);
    }

    public int getPageType()
    {
        return pageType;
    }

    public void setPageType(int pageType)
    {
        this.pageType = pageType;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public void setId(String id)
    {
        this.id = id;
    }

    public boolean isAtBegin()
    {
        return atBegin;
    }

    public void setAtBegin(boolean atBegin)
    {
        this.atBegin = atBegin;
    }

    /**
     * Marks the dot as clicked instead of dropping the reference, so needShowRedDot turns false
     * while getRedDot still returns the same object.
     */
    public void removeRedDot()
    {
        if (mRedDot != null)
        {
            mRedDot.setClicked(true);
        }
    }

    public boolean needShowRedDot()
    {
        return mRedDot != null && !mRedDot.isClicked();
    }

    @Override
    public boolean equals(Object tabInfo)
    {
        // Two FeedTabInfo objects count as equal when the other's id is non-null and equals this
        // id. Otherwise, including for other TabInfo types, the base class decides.
        if (tabInfo instanceof FeedTabInfo)
        {
            TabInfo tabInfo1 = (TabInfo) tabInfo;
            if (tabInfo1.getId() != null)
            {
                return ((TabInfo) tabInfo).getId().equals(id);
            }
        }
        return super.equals(tabInfo);
    }

    /**
     * Whether the id is a known tab is decided by TabIconConfig.DefaultIcons; a tab whose id it
     * does not recognise is not local.
     */
    public boolean isLocalTab()
    {
        return TabIconConfig.DefaultIcons.isKnownTab(id);
    }


    public int getSelectedOtherTxtColor()
    {
        return selectedOtherTxtColor;
    }

    public void setSelectedOtherTxtColor(int selectedOtherTxtColorHex)
    {
        this.selectedOtherTxtColor = selectedOtherTxtColorHex;
    }

    public int getSelectedSelfBgColor()
    {
        return selectedSelfBgColor;
    }

    public void setSelectedSelfTxtColor(int selectedSelfTxtColorHex)
    {
        this.selectedSelfTxtColor = selectedSelfTxtColorHex;
    }

    public int getSelectedSelfTxtColor()
    {
        return selectedSelfTxtColor;
    }

    public void setSelectedSelfBgColor(int selectedSelfBgColorHex)
    {
        this.selectedSelfBgColor = selectedSelfBgColorHex;
    }

    public RedDot getRedDot()
    {
        return mRedDot;
    }

    public void setRedDot(RedDot mRedDot)
    {
        this.mRedDot = mRedDot;
    }

    public String getTabContainerImageBgUrl()
    {
        return tabContainerImageBgUrl;
    }

    public void setTabContainerImageBgUrl(String tabContainerImageBgUrl)
    {
        this.tabContainerImageBgUrl = tabContainerImageBgUrl;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    public int getIconHeight()
    {
        return iconHeight;
    }

    public void setIconHeight(int iconHeight)
    {
        this.iconHeight = iconHeight;
    }

    public int getIconWidth()
    {
        return iconWidth;
    }

    public void setIconWidth(int iconWidth)
    {
        this.iconWidth = iconWidth;
    }

    public boolean hasAutoSelected()
    {
        return autoSelected == 1;
    }

    public void setAutoSelected(boolean autoSelected)
    {
        this.autoSelected = autoSelected ? 1 : 0;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }


    /**
     * A window of 0 and 0 means the tab has no time limit and is always enabled.
     */
    public boolean enable()
    {
        if (startTime == 0 && endTime == 0)
        {
            return true;
        }

        // Otherwise the window is half-open, start inclusive and end exclusive. With start 1000
        // and end 2000, a current time of 1000 is enabled and 2000 is not. A nonzero start with
        // end 0 is never enabled.
        long current = System.currentTimeMillis();
        return startTime <= current && current < endTime;
    }

    public int getEditIcon()
    {
        return editIcon;
    }

    public void setEditIcon(int editIcon)
    {
        this.editIcon = editIcon;
    }

    /**
     * Copies every field declared on the runtime class, annotated or not, from info into this
     * object, including the red dot and private state. Fields inherited from TabInfo are not
     * touched. info must be non-null, because reading an instance field from null throws an
     * unchecked exception that the catch below does not handle.
     */
    public void copy(FeedTabInfo info)
    {
        Field[] fields = getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++)
        {
            try
            {
                fields[i].setAccessible(true);
                // An IllegalAccessException on one field is printed and the loop goes on, so the
                // remaining fields are still copied.
                fields[i].set(this, fields[i].get(info));
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString()
    {
        // Only id, atBegin, autoSelected and the time window are printed; colors, icons and ad
        // fields are left out.
        return "FeedTabInfo{" + "id='" + id + '\'' + ", atBegin=" + atBegin + ", autoSelected=" + autoSelected + ", startTime=" + startTime + ", endTime=" + endTime + '}';
    }

    public int getSelectedOtherTxtColorShowTop()
    {
        return selectedOtherTxtColorShowTop;
    }

    public int getSelectedSelfTxtColorShowTop()
    {
        return selectedSelfTxtColorShowTop;
    }

    public void setSelectedSelfTxtColorShowTop(int selectedSelfTxtColorShowTop)
    {
        this.selectedSelfTxtColorShowTop = selectedSelfTxtColorShowTop;
    }

    public void setSelectedOtherTxtColorShowTop(int selectedOtherTxtColorShowTop)
    {
        this.selectedOtherTxtColorShowTop = selectedOtherTxtColorShowTop;
    }

    public int getSelectedSelfBgColorShowTop()
    {
        return selectedSelfBgColorShowTop;
    }

    public void setSelectedSelfBgColorShowTop(int selectedSelfBgColorShowTop)
    {
        this.selectedSelfBgColorShowTop = selectedSelfBgColorShowTop;
    }

    public String getTabContainerImageBgUrlShowTop()
    {
        return tabContainerImageBgUrlShowTop;
    }

    public void setTabContainerImageBgUrlShowTop(String tabContainerImageBgUrlShowTop)
    {
        this.tabContainerImageBgUrlShowTop = tabContainerImageBgUrlShowTop;
    }

    public boolean shallowEqual(FeedTabInfo info)
    {
        // 只对比带 @CompareField 注解的属性，任一方为 null 时跳过
        try
        {
            // Uses FeedTabInfo.class rather than getClass(), so only the fields declared here are
            // compared, even for a subclass instance.
            Field[] fields = FeedTabInfo.class.getDeclaredFields();
            for (Field field : fields)
            {
                CompareField compareField = field.getAnnotation(CompareField.class);
                if (compareField == null)
                {
                    continue;
                }
                // Primitive fields come back boxed and are never null, so ints and longs are
                // always compared; only String fields can be skipped.
                Object o1 = field.get(this);
                Object o2 = field.get(info);
                // A null on either side counts as a match. For example, a null iconUrl here
                // against "a.png" there does not make the tabs differ.
                if (o1 == null || o2 == null)
                {
                    continue;
                }
                if (!o1.equals(o2))
                {
                    return false;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    public int getTabType()
    {
        return tabType;
    }

    public void setTabType(int tabType)
    {
        this.tabType = tabType;
    }

    public String getAdPicUrl()
    {
        return adPicUrl;
    }

    public void setAdPicUrl(String adPicUrl)
    {
        this.adPicUrl = adPicUrl;
    }

    public String getAdPicQUrl()
    {
        return adPicQUrl;
    }

    public void setAdPicQUrl(String adPicQUrl)
    {
        this.adPicQUrl = adPicQUrl;
    }

    public String getTabPosition()
    {
        return tabPosition;
    }

    public void setTabPosition(String tabPosition)
    {
        this.tabPosition = tabPosition;
    }
}
