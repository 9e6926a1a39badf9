/*
 * Sends a chapter paragraph comment, or a reply to one, as a POST task that needs login. The
 * constructor puts every identifier into the query string and puts only the text into the gzip
 * JSON body. The task key and the same-kind check both read the URL built here.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ReaderTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolPostGzipJSONTask;

/**
 * 书籍带章节段评论
 */
public class AddChapterReplyTask extends ReaderProtocolPostGzipJSONTask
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
     * @param chapterid
     *            回复的章节ID
     * @param chapterUuid 段评id
     * @param ctype
     *            回复书籍类型 0(文学),1(原创)
     * @param unionType 段位图 0：段评 1：段笑
     */
    public AddChapterReplyTask(String bid, int replyType, String commentid,
            String replyid, String replyuid, String content, String signal, int chapterid, long chapterUuid, int ctype,
            int unionType)
    {
        // Each value is added to the query string as given, with no URL encoding, and chapterUuid
        // and unionType are sent on every request.
        mUrl = AppConfig3.baseUrl + "chapterParaComment/addCommentNote?" + "bid=" + bid + "&replytype=" + replyType + "&commentid=" + commentid + "&signal=" + signal + "&chapterid=" + chapterid + "&chapterUuid=" + chapterUuid + "&ctype=" + ctype + "&unionType=" + unionType;
        if (replyType == 1)
        {
            // Only replyType 1 adds the target reply and its author; any other value sends a
            // comment, and replyid and replyuid are ignored.
            mUrl += "&replyid=" + replyid + "&replyuid=" + replyuid;
        }
        mRequest = wrapJsonData(content);
        setFailedType(1);
    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }

    public void setRequest(String request)
    {
        // Replaces the body built from content in the constructor, so the key from generateTaskKey
        // changes with it.
        mRequest = request;
    }

    @Override
    public String generateTaskKey()
    {
        // Two tasks share a key only when both URL and body match; the same target with different
        // text gives different keys.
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
        // True only for a PostTopicTask whose URL equals this one; a null URL never matches.
        return task instanceof PostTopicTask && mUrl != null
                && mUrl.equals(((PostTopicTask) task).getUrl());
    }
}
