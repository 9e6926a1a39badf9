/*
 * Maps a tab index of 0, 1 or 2 to a key string and to a display title, in the same order, so a
 * tab's key and its title line up. Any other index makes both methods return an empty string.
 */
package com.qq.reader.module.booklist.common;

public class BookListTabs
{
    public static String getTabKey(int tab)
    {
        // 0 gives booklist_recommend, 1 booklist_new and 2 booklist_hot; any other index leaves
        // the empty string.
        String key = "";
        try
        {
            if (tab == 0) {
                key = "booklist_recommend";
            } else if (tab == 1) {
                key = "booklist_new";
            } else if (tab == 2) {
                key = "booklist_hot";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return key;
    }

    public static String getTabTitle(int tab)
    {
        // Titles follow the same index order as getTabKey; any other index leaves the empty
        // string.
        String title = "";
        try
        {
            if (tab == 0) {
                title = "推荐";
            } else if (tab == 1) {
                title = "最新";
            } else if (tab == 2) {
                title = "最热";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return title;
    }
}
