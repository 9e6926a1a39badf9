/*
 * Activity whose only added work is to build a JumpStatInfo from TextParagraph after the parent's
 * onCreate and hand it out as its stat event, naming no parent stat source.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.os.Bundle;

import com.qq.reader.common.stat.newstat.StatSource;
import com.qq.reader.common.stat.newstat.card.JumpStatInfo;
import com.qq.reader.common.stat.newstat.card.StatEvent;

public class NativeBookStoreSecondpageActivity extends NativeBookStoreTwoLevelActivity implements StatSource {
    private JumpStatInfo statInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate, so getStatInfo returns null if called before this line
        // runs.
        statInfo = new JumpStatInfo(TextParagraph);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
