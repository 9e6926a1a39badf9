/*
 * Tabbed second-level page that feeds click statistics. On creation it builds a JumpStatInfo from
 * pageArgs, which getStatInfo then returns, with no parent source. Selecting a page sends an RDM
 * event only when that record's page did is "weeklyreading". Tab clicks go through the strip's
 * stat listener set in initViews, which turns the tab urls into stat strings and reports a click
 * through StatReporter.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.stat.newstat.StatSource;
import com.qq.reader.common.stat.newstat.card.JumpStatInfo;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.module.bookstore.qweb.TabInfo;

public class NativeBookStoreSecondpageTabActivity extends NativeNewTabTwoLevelActivity implements StatSource {
    private JumpStatInfo statInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statInfo = new JumpStatInfo(pageArgs);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Comparing from the constant side keeps a null did from throwing, but statInfo itself
        // must already be set by onCreate.
        if("weeklyreading".equals(statInfo.getPageDid())) {
            RDM.stat("event_C295", null, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    protected void initViews(Bundle b) {
        super.initViews(b);
        tabStrip.setOnTabClickForStat(new PagerSlidingTabStrip.OnTabClickForStatListener() {
            @Override
            public void onClick(int position) {
                try {
                    // Both tab urls must hold integer text for the parseInt calls below, and
                    // tabInfos entries must be TabInfo. currentPage is read as it stands when the
                    // listener fires.
                    String lastTabId = ((TabInfo) tabInfos.get(currentPage)).getUrl();
                    String dotString = ((TabInfo) tabInfos.get(position)).getUrl();
                    String pageName = pageArgs.getString("KEY_JUMP_PAGENAME");
                    StringBuilder block = new StringBuilder();
                    // With an empty page name the block stays empty and the current tab's url is
                    // never parsed. Otherwise it is built as page name, then "_" and the stat
                    // string when that string is not empty. For example, "rank" with a non-empty
                    // stat string for url "3" gives "rank_" plus that string.
                    if (!TextUtils.isEmpty(pageName)) {
                        block.append(pageName);
                        String pos = DisplayUtils.toStatString(Integer.parseInt(lastTabId));
                        if(!TextUtils.isEmpty(pos)) {
                            block.append("_").append(pos);
                        }
                    }
                    // The target position is the clicked tab's url turned into a stat string, and
                    // pageName may be null here.
                    StatReporter.reportClicked(pageName,
                            block.toString(),
                            DisplayUtils.toStatString(Integer.parseInt(dotString)), "",
                            "", null);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public StatEvent getStatInfo() {
        return statInfo;
    }

    @Override
    public StatSource getParentStat() {
        return null;
    }
}
