/*
 * Holds what FeedTabDatabase.loadTabInfo read for one user: the parsed tabs plus the raw stored
 * strings.
 */
package com.qq.reader.module.feed.loader;

import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;

import java.util.List;

public class FeedTabInfoBundle {
    /**
     * Null when no parser was given or parsing failed; otherwise it holds only enabled tabs.
     */
    public List<FeedTabInfo> tabInfos;
    public String lastSelectedId;
    public String tabOrder;
    public String originalTabJson;


    @Override
    public String toString() {
        // The label "parsedInfoInfo" prints the tabInfos list.
        return "FeedTabInfoBundle{" +
                "parsedInfoInfo=" + tabInfos +
                ", lastSelectedId='" + lastSelectedId + '\'' +
                ", tabOrder='" + tabOrder + '\'' +
                ", originalTabJson='" + originalTabJson + '\'' +
                '}';
    }
}
