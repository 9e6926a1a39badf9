/*
 * Posts a report against an audio question, with status "4", and returns the server's reply
 * through the callback. getRequestContent builds the body when the request is sent, so the current
 * login state supplies the author id at that point.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import org.json.JSONObject;

public class AudioQuestionReportTask extends ReaderProtocolJSONTask
{

    int reason;
    String qid;
    public AudioQuestionReportTask(int reason,String qid, ReaderTaskCallback readerTaskCallback)
    {
        super(readerTaskCallback);
        this.reason = reason;
        this.qid = qid;
        mUrl = AppConfig3.reportQuestionUrl;
    }
    
    @Override
    protected String getRequestContent()
    {
        JSONObject jsonObject =new JSONObject();
        try
        {
            // The numeric reason is sent as a string, so reason 2 becomes "2".
            jsonObject.put("reportReason", String.valueOf(reason));
            jsonObject.put("authorId", String.valueOf(LoginManager.getLoginState()
    				.getUserId(ReaderApplication.getApplicationImp())));//authorId
            jsonObject.put("qid", qid);
            // Status "4" separates a report from the refusal task's status "3" at the same kind of
            // endpoint.
            jsonObject.put("status", "4");
        } catch (Exception e)
        {
            
            // When a put fails, the partial JSON is still returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public String getRequestMethod()
    {
        return "POST";
    }
}
