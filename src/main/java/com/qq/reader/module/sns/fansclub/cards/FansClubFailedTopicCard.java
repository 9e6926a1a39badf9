/*
 * Shows a topic post whose upload failed, with its error text, and lets the user tap to reopen the
 * editor with the saved content. setTask copies the content, comment id and times from the failed
 * post task. A tap packs these into a bundle for the event listener, then removes the task from
 * the task manager both as an object and by its key.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.ReaderTask;
import com.qq.reader.common.readertask.ReaderTaskManager;
import com.qq.reader.common.readertask.protocol.PostTopicTask;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.bookcomment.imgs.CommentImageHelper;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class FansClubFailedTopicCard extends BaseCommentCard {
    private String mErrorMsg;
    private String mContent;
    private String mCommentId;
    private long mCreateTime;
    private long mLastReplyTime;
    private PostTopicTask mTask;
    private long mBookid;
    
    public FansClubFailedTopicCard(BaseNativePage nativePage, String cardRootName, int ctype) {
        super(nativePage, cardRootName, ctype);
        mDataState = 1001;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_failedtopic;
    }

    @Override
    protected boolean parseData(JSONObject jObj) throws Exception {
        // Nothing is read from JSON; the card's data comes only from setTask and setErrorMsg.
        return true;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }
    public void setTask(ReaderTask task, long bookid){
        // Tasks of any other type, or null, are ignored and leave the earlier fields as they were.
        if(null != task && task instanceof PostTopicTask)
        {
            mTask = (PostTopicTask)task;
            mContent = ((PostTopicTask)task).getRequestContent();
            mCommentId = mTask.getCommentId();
            mCreateTime = mTask.getCreateTime();
            mLastReplyTime = mTask.getLastReplyTime();
            mBookid = bookid;
        }
    }
    
    @Override
    public void attachView() {
        View cardView = this.getCardRootView();
        cardView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Without a book id or saved content, the tap only records the click statistic.
                if (mBookid != 0 && !TextUtils.isEmpty(mContent)) {
                    Bundle bd = new Bundle();
                    bd.putInt("function_type", 5);
                    // With a comment id, the saved JSON is first rewritten by
                    // CommentImageHelper.putEditMode with the id and both times, and stored back
                    // into mContent. If that JSON does not parse, the content is sent unchanged.
                    if (!TextUtils.isEmpty(mCommentId)) {
                        try {
                            JSONObject json = new JSONObject(mContent);
                            CommentImageHelper.putEditMode(json, mCommentId, mCreateTime, mLastReplyTime);
                            mContent = json.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    bd.putString("PARA_TYPE_TOPIC_CONTENT", mContent);
                    bd.putLong("URL_BUILD_PERE_BOOK_ID", mBookid);
                    bd.putString("KEY_TASK_KEY",mTask.getTaskKey());
                    FansClubFailedTopicCard.this.getEvnetListener().doFunction(bd);
                    if (mTask != null)
                    {
                        Logger.d("cache"," remove "+mTask.getTaskKey());
                        ReaderTaskManager.getInstance().removeTask(mTask);
                        ReaderTaskManager.getInstance().removeByKey(mTask.getTaskKey());
                    }
                    
                }
                StatProxy.onClick(v);
            }
        });
        // With no message, the text view keeps whatever the layout shows.
        if (!TextUtils.isEmpty(mErrorMsg)) {
            TextView errorMessage = (TextView) ViewHolderUtils.findCachedView(cardView, R.id.card_failedtopic_text);
            errorMessage.setText(mErrorMsg);
        }
    }


}
