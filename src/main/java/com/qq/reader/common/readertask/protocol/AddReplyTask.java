/*
 * Posts a reply or a comment that needs login, choosing between two endpoints and two parameter
 * sets. The constructor branches first on replyType and then on ctype to build the URL, and it
 * always wraps content as the JSON body. wrapTreasureId adds the optional gid parameter. The task
 * key and the same-kind check both depend on the resulting URL.
 */
package com.qq.reader.common.readertask.protocol;

import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ReaderTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolPostGzipJSONTask;

/**
 * 发表回复
 * 
 */
public class AddReplyTask extends ReaderProtocolPostGzipJSONTask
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
     * @param ctype
     *            回复书籍类型 0(文学),1(原创)
     */
    public AddReplyTask(String bid, int replyType, String commentid,
            String replyid, String replyuid, String content, long signal,
            int chapterid, long chapterUuid, int ctype, String treasureId)
    {
        // replyType 1 is a reply to an existing reply, so the URL must name replyid and replyuid;
        // any other value posts a comment.
        if (replyType == 1)
        {
            // ctype 10 sends the request to the book-store reply URL with a shorter parameter set,
            // with no chapterUuid and no gid.
            if(ctype == 10)
            {
                mUrl = AppConfig3.BookStoreUrls.replyUrl + "bid=" + bid
                        + "&replytype=" + replyType + "&replyid=" + replyid
                        + "&replyuid=" + replyuid + "&signal=" + signal
                        + "&ctype=" + ctype + "&commentid=" + commentid;
            } else
            {
                // The default endpoint sends chapterUuid and, when it is non-empty, the treasure
                // id; chapterid is not sent on this reply path.
                mUrl = AppConfig3.replyUrl + "bid=" + bid
                        + "&replytype=" + replyType + "&commentid=" + commentid
                        + "&replyid=" + replyid + "&replyuid=" + replyuid
                        + "&signal=" + signal + "&ctype=" + ctype
                        + "&chapterUuid=" + chapterUuid
                        + wrapTreasureId(treasureId);
            }
            // Both branches use the same body, so only the URL differs between reply and comment.
            mRequest = wrapJsonData(content);
        } else
        {
            // The book-store comment URL sends no chapterid, chapterUuid or gid.
            if(ctype == 10)
            {
                mUrl = AppConfig3.BookStoreUrls.replyUrl + "bid=" + bid
                        + "&ctype=" + ctype + "&replytype=" + replyType
                        + "&signal=" + signal + "&commentid=" + commentid;
            } else
            {
                // Only this comment path sends chapterid, together with chapterUuid and the
                // optional gid.
                mUrl = AppConfig3.replyUrl + "bid=" + bid
                        + "&replytype=" + replyType + "&commentid=" + commentid
                        + "&signal=" + signal + "&chapterid=" + chapterid
                        + "&ctype=" + ctype + "&chapterUuid=" + chapterUuid
                        + wrapTreasureId(treasureId);
            }
            mRequest = wrapJsonData(content);
        }
        // The same failure type is used on every path.
        setFailedType(1);
    }

    private String wrapTreasureId(String treasureId)
    {
        // Gives "&gid=abc" for "abc", and an empty string for null or "", so no empty gid
        // parameter is sent.
        return !TextUtils.isEmpty(treasureId) ? "&gid=" + treasureId : "";
    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }

    public void setRequest(String request)
    {
        // Replaces the constructor's wrapped content; the key follows the new body.
        mRequest = request;
    }

    @Override
    public String generateTaskKey()
    {
        // The key changes when either the target URL or the body changes, so the same text sent to
        // two comments gives two keys.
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
        // Matches only a PostTopicTask whose URL is non-null and equal to this one.
        return task instanceof PostTopicTask && mUrl != null
                && mUrl.equals(((PostTopicTask) task).getUrl());
    }
}
