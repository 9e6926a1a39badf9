package com.qq.reader.activity;

import com.qq.reader.R;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.framework.mark.Mark;

import java.util.List;

/**
 * The store's books read lately, the last read first, with how far each was read.
 */
public class OnlineHistoryActivity extends ProfileRowsActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.profile_history_title);
    }

    @Override
    protected void addRows() {
        List<Mark> marks = MarkDbHandler.getInstance().getCloudMarks();
        for (Mark mark : marks) {
            addRow(mark.getBookName() + "  " + mark.getPercentStr(), null);
        }
    }
}
