package com.qq.reader.common.readertask.protocol;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import java.net.URLEncoder;

/**
 * 举报评论: reports a comment or a reply of a book (the COMMENT_REPORT_* values of the bundle) with
 * the kind of report and its description.
 */
public class IllegalCommentReportTask extends ReaderProtocolJSONTask {
    public IllegalCommentReportTask(ReaderTaskCallback task, Bundle bundle) {
        super(task);
        try {
            mUrl = AppConfig3.COMMENT_REPORT_URL + "bid=" + bundle.getString("COMMENT_REPORT_BID")
                    + "&commentid=" + bundle.getString("COMMENT_REPORT_COMMENTID")
                    + "&replyid=" + bundle.getString("COMMENT_REPORT_REPLYID")
                    + "&ctype=" + bundle.getInt("COMMENT_REPORT_CTYPE")
                    + "&reporttype=" + bundle.getInt("COMMENT_REPORT_REPORTTYPE")
                    + "&desc=" + URLEncoder.encode(String.valueOf(bundle.getString("COMMENT_REPORT_DESC")), "utf-8");
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
