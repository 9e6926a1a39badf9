/*
 * Sends one issue string to the server as a POST form body holding source=android and
 * log=<URL-encoded issue>; the response goes to the callback given by the caller.
 */
package com.tencent.matrix;

import com.qq.reader.appconfig.ServerUrl;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReaderIssueReportTask extends ReaderProtocolJSONTask {

    private String issueString;
    public ReaderIssueReportTask(String issueString,ReaderProtocolCallback callback) {
        super(callback);
        this.issueString = issueString;
        this.mUrl = ServerUrl.MATRIX_ISSUE_REPORT_URL;
    }

    @Override
    protected String getRequestContent() {
        try {
            // Encodes with UTF-8, turning spaces into '+' and reserved characters into escapes;
            // for example "a b&c" becomes "a+b%26c". If encoding throws, the unencoded string is
            // sent.
            issueString =  URLEncoder.encode(issueString,"utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return "source=android&log="+issueString;
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

}
