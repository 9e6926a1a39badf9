/*
 * Posts a reply, or a comment, with a pk value as an explicit POST that needs login. The
 * constructor builds the query string from the column reply URL and wraps the text as the JSON
 * body. The task key joins URL and body, and the same-kind check compares URLs.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ReaderTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolPostGzipJSONTask;

/**
 * 发表回复
 * 
 */
public class AddPKReplyTask extends ReaderProtocolPostGzipJSONTask
{
    
    /**
     * 增加回复
     * 
     * @param bid
     *            书籍ID
     * @param replyType
     *            l=回复，否则是评论
     * @param commentid
     *            回复的评论ID
     * @param replyid
     *            回复的回复ID
     * @param replyuid
     *            回复的帐户ID
     * @param content
     *            回复内容
     * @param signal
     *            用户信息
     * @param ctype
     *            回复书籍类型 0(文学),1(原创)
     */
    public AddPKReplyTask(String bid, int replyType, String commentid,
            String replyid, String replyuid, String content, String signal,
            int ctype, int pk)
    {
        // The pk flag is always appended, and identifiers are concatenated without encoding.
        mUrl = AppConfig3.ColumnConfig.Item.replyUrl + "bid=" + bid + "&replytype="
                + replyType + "&commentid=" + commentid + "&signal="
                + signal + "&ctype=" + ctype+"&pk="+pk;
        // replyType 1 marks a reply to a reply, so only then are replyid and replyuid appended;
        // for other values they are dropped.
        if (replyType == 1)
        {
            mUrl += "&replyid=" + replyid + "&replyuid=" + replyuid;
        }
        mRequest = wrapJsonData(content);
        // The same failure type as the other reply tasks in this package.
        setFailedType(1);
    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }

    @Override
    public String getRequestMethod()
    {
        return "POST";
    }

    public void setRequest(String request)
    {
        // Overrides the wrapped content, so generateTaskKey reflects the new body.
        mRequest = request;
    }

    @Override
    public String generateTaskKey()
    {
        // For example, URL u with body b gives the key "u"+"b"; changing either one gives a new
        // key.
        StringBuilder builder = new StringBuilder();
        builder.append(mUrl);
        builder.append(mRequest);
        return builder.toString();
    }

    /**
     * 相同类型的任务才替换
     */
    @Override
    public boolean isSameKindofTask(ReaderTask task)
    {
        // Only a PostTopicTask with an equal, non-null URL counts as the same kind.
        return task instanceof PostTopicTask && mUrl != null
                && mUrl.equals(((PostTopicTask) task).getUrl());
    }
}
