/*
 * Fills a Bundle with a comment's id, rtype, book type and book id, and shows a ReportMenu2 with
 * it. showCommentDialogFromBundle reads these values from a caller's bundle, maps the type through
 * ReasonCodeMapper, and then calls showCommentDialog.
 */
package com.qq.reader.module.sns.helper;

import android.app.Activity;
import android.os.Bundle;

import com.qq.reader.view.linearmenu.ReasonCodeMapper;
import com.qq.reader.view.linearmenu.ReportMenu2;

/**
 * 弹出评论操作菜单的帮助类
 */
public class CommentDialogHelper {

    private static CommentDialogHelper instance;

    /**
     * The instance is created on the first call, and later calls return the same one.
     */
    public static CommentDialogHelper getInstance() {
        if (instance == null) {
            instance = new CommentDialogHelper();
        }
        return instance;
    }

    /**
     * 展示评论操作菜单
     */
    public void showCommentDialog(Activity activity, int rtype, String contentId, long bookid) {
        if (activity != null) {
            Bundle extData = new Bundle();
            extData.putString("comment_id", contentId);
            extData.putInt("rtype", rtype);
            // rtype 1 or 2 gives booktype 1, rtype 3 or 4 gives booktype 3, and any other rtype
            // sets no booktype key.
            if (rtype == 1 || rtype == 2) {
                extData.putInt("booktype", 1);
            } else if (rtype == 3 || rtype == 4) {
                extData.putInt("booktype", 3);
            }
            // bid is added only when it is positive, so a 0 from a failed parse leaves it out.
            if (bookid > 0) {
                extData.putLong("bid", bookid);
            }
            ReportMenu2 mReportMenu = new ReportMenu2(activity, extData, 103);
            if (!mReportMenu.isShowing()) {
                mReportMenu.show();
            }
        }
    }

    /**
     * 根据Bundle展示评论操作菜单
     * @param bundle 传递过来的参数
     */
    public void showCommentDialogFromBundle(Activity activity, Bundle bundle) {
        if (activity != null && bundle != null) {
            int type = bundle.getInt("CTYPE");
            boolean isReply = bundle.getBoolean("is_reply", false);
            String cid = bundle.getString("COMMENT_ID");
            // A reply is identified by REPLY_ID in place of COMMENT_ID.
            if (isReply) {
                cid = bundle.getString("REPLY_ID");
            }
            int rtype = ReasonCodeMapper.mapReasonType(type, isReply);
            long bid = 0;
            try {
                // A missing or non-numeric BID leaves bid at 0, which showCommentDialog omits.
                bid = Long.parseLong(bundle.getString("BID", ""));
            } catch (Exception ignore) {
            }
            showCommentDialog(activity, rtype, cid, bid);
        }
    }
}
