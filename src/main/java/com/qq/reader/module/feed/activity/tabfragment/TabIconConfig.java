/*
 * Maps four built-in tab ids to bundled drawables; the order screen falls back to these icons when
 * a tab has no icon URL.
 */
package com.qq.reader.module.feed.activity.tabfragment;

import com.qq.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab图标配置
 */
public class TabIconConfig {
    /**
     * 本地已有图标配置
     */
    public static class DefaultIcons {

        /**
         * Holds the same ids as tabIcons, and isKnownTab checks only this list, so a new built-in
         * tab needs an entry in both.
         */
        public static final List<String> knownTabIds = new ArrayList<String>();

        public static final Map<String, Integer> tabIcons = new HashMap<String, Integer>();

        static {
            knownTabIds.add("100001");
            knownTabIds.add("100002");
            knownTabIds.add("100003");
            knownTabIds.add("100004");

            tabIcons.put("100001",R.drawable.tab_recommend);
            tabIcons.put("100002",R.drawable.tab_boy);
            tabIcons.put("100003",R.drawable.tab_girl);
            tabIcons.put("100004",R.drawable.tab_publish);
        }


        public static boolean isKnownTab(String id){
            return knownTabIds.contains(id);
        }

    }

}
