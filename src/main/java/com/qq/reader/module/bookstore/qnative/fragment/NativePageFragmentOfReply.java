package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.ReplyView;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.AddReplyTask;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.sns.reply.card.ReplyCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

import org.json.JSONObject;

/**
 * The screen of a comment with its replies: the card list, and under it the reply bar. Its reply
 * button opens the reply box for the comment, a reply card (function_type 5, or 10 from its 回复)
 * opens it for that reply; what is sent goes out as an AddReplyTask. The loader's messages and the
 * reply's answer (6000004 sent, 6000005 refused) come to handleMessage, which subclasses extend.
 */
public class NativePageFragmentOfReply extends NativePageFragmentforOther {

    protected View mBottomBtns;
    protected ReplyView mReplyLayout;
    /** what the reply box answers: the comment, or the reply card tapped last */
    protected Bundle mCurReplyBundle;

    @Override
    public void initCardListView(View view, boolean loading) {
        super.initCardListView(view, loading);
        initCardListView(view);
    }

    /**
     * The reply bar: its button opens the reply box for the comment.
     */
    protected void initCardListView(View viewRoot) {
        if (mReplyLayout != null) {
            return;
        }
        mBottomBtns = viewRoot.findViewById(R.id.comment_detail_bottom_btns);
        mReplyLayout = (ReplyView) viewRoot.findViewById(R.id.reply_layout);
        mReplyLayout.setParentLayout((ViewGroup) viewRoot.findViewById(R.id.comment_list_container));
        mReplyLayout.setReplyActionListener(new ReplyView.ReplyActionListener() {
            @Override
            public void onTextChanged(CharSequence text) {
            }

            @Override
            public void onSend(CharSequence text) {
                sendReply(text.toString());
                foldReply();
            }

            @Override
            public boolean checkLogin() {
                if (LoginManager.isLoggedIn()) {
                    return true;
                }
                if (getActivity() instanceof ReaderBaseActivity) {
                    ((ReaderBaseActivity) getActivity()).startLogin();
                }
                return false;
            }

            @Override
            public void onCancel() {
                foldReply();
            }
        });
        viewRoot.findViewById(R.id.comment_detail_bottom_btns_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClickReply();
                popupReply(commentBundle());
                StatProxy.onClick(v);
            }
        });
    }

    /** the reply to the comment itself, from the page's arguments */
    private Bundle commentBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("REPLY_TYPE", 0);
        bundle.putString("BID", String.valueOf(enterBundle.getLong("URL_BUILD_PERE_BOOK_ID")));
        bundle.putString("COMMENT_ID", enterBundle.getString("COMMENT_ID"));
        bundle.putInt("CTYPE", enterBundle.getInt("CTYPE"));
        return bundle;
    }

    protected void popupReply(Bundle bundle) {
        mCurReplyBundle = bundle;
        String name = bundle.getString("REPLY_USER_NAME");
        mReplyLayout.setHint(name == null ? "写点什么吧" : "回复" + name + "：");
        mReplyLayout.setVisibility(View.VISIBLE);
        mReplyLayout.requestInputFocus();
        if (mBottomBtns != null) {
            mBottomBtns.setVisibility(View.GONE);
        }
    }

    protected void foldReply() {
        mReplyLayout.resetInput();
        mReplyLayout.setVisibility(View.GONE);
        if (mBottomBtns != null) {
            mBottomBtns.setVisibility(View.VISIBLE);
        }
    }

    private void sendReply(String content) {
        Bundle b = mCurReplyBundle != null ? mCurReplyBundle : commentBundle();
        AddReplyTask task = new AddReplyTask(b.getString("BID"), b.getInt("REPLY_TYPE"), b.getString("COMMENT_ID"),
                b.getString("REPLY_ID"), b.getString("REPLY_UID"), content, System.currentTimeMillis(), 0, 0,
                b.getInt("CTYPE"), getTreasureId());
        task.registerNetTaskListener(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String msg, long id) {
                try {
                    JSONObject json = new JSONObject(msg);
                    mHandler.obtainMessage(json.optInt("code") == 0 ? 6000004 : 6000005, json).sendToTarget();
                } catch (Exception e) {
                    mHandler.obtainMessage(6000005).sendToTarget();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                mHandler.obtainMessage(6000005).sendToTarget();
            }
        });
        TaskScheduler.getInstance().addTask(task);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 6000004) {
            CustomToast.makeToast(getApplicationContext(), "回复成功", 0).show();
            reLoadData();
            return true;
        } else if (msg.what == 6000005) {
            JSONObject json = (JSONObject) msg.obj;
            CustomToast.makeToast(getApplicationContext(), json != null ? json.optString("message", "回复失败") : "回复失败", 0).show();
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void doFunction(Bundle bundle) {
        int type = bundle.getInt("function_type");
        if (type == 5 || type == 10) {
            if (type == 10) {
                // a reply card's 回复: the reply answers that reply
                bundle.putInt("REPLY_TYPE", 1);
            }
            reportClickReply();
            popupReply(bundle);
        } else if (type == 1001) {
            if ("refresh".equals(bundle.getString("key_sub_action"))) {
                reportAgreeClick();
                // the same reply shown twice (hot list and floor list): the other card follows
                for (BaseCard card : mHoldPage.getCards()) {
                    if (card instanceof ReplyCard && card.hashCode() != bundle.getInt("key_card_hashcode")
                            && TextUtils.equals(((ReplyCard) card).replyId(), bundle.getString("key_replyid"))) {
                        ((ReplyCard) card).refreshAgreeView(bundle.getInt("key_agree"), bundle.getInt("key_agree_status"));
                    }
                }
            }
        } else {
            super.doFunction(bundle);
        }
    }

    /** the reply box was opened */
    protected void reportClickReply() {
    }

    /** a reply was agreed to */
    protected void reportAgreeClick() {
    }

    /** the gift a reply to this comment answers (sent as gid), none by default */
    protected String getTreasureId() {
        return null;
    }
}
