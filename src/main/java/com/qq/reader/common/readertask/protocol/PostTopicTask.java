package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ReaderTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolPostGzipJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.module.imgpicker.bean.ImageItem;
import com.qq.reader.module.sns.bookcomment.imgs.CommentImageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a comment on a topic (a book, or a club) of one kind. The body is the JSON the comment
 * editor makes; local images in it ("comment_imgs_local") are uploaded first and their addresses
 * put in with appendImgUrls. A failed post is kept by ReaderTaskManager, with its error, so that it
 * can be sent again; tasks for the same topic and kind have the same URL.
 */
public class PostTopicTask extends ReaderProtocolPostGzipJSONTask {

    private String mCommentId;
    private long mCreateTime;
    private long mLastReplyTime;
    private String mFakeCommentId;
    private String mErrorMsg;
    private List<String> mUploadUrlList = new ArrayList<String>();

    public PostTopicTask(ReaderTaskCallback listener, String topicId, int bizType) {
        this(listener, topicId, bizType, null, 0L, 0L);
    }

    public PostTopicTask(ReaderTaskCallback listener, String topicId, int bizType, String commentId,
                         long createTime, long lastReplyTime) {
        super(listener);
        mUrl = AppConfig3.SERVER_URL + "comment/add?bid=" + topicId + "&ctype=" + bizType;
        mCommentId = commentId;
        mCreateTime = createTime;
        mLastReplyTime = lastReplyTime;
        setFailedType(1);
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }

    public void setRequest(String request) {
        mRequest = request;
    }

    @Override
    public String getRequestContent() {
        return mRequest;
    }

    public List<ImageItem> getUploadImages() {
        try {
            return CommentImageHelper.getImageList("comment_imgs_local", new JSONObject(mRequest));
        } catch (Exception e) {
            return new ArrayList<ImageItem>();
        }
    }

    /**
     * Puts the uploaded images, a JSON array of { url, width, height }, into the body in place of
     * the local ones, and keeps their addresses so they can be deleted if the post fails.
     */
    public void appendImgUrls(String imgUrls) {
        try {
            JSONObject json = new JSONObject(mRequest);
            json.remove("comment_imgs_local");
            JSONArray images = new JSONArray(imgUrls);
            json.put("imgurls", images);
            for (int i = 0; i < images.length(); i++) {
                mUploadUrlList.add(images.getJSONObject(i).optString("url"));
            }
            mRequest = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> getUploadUrlList() {
        return mUploadUrlList;
    }

    public String getFakeCommentId() {
        return mFakeCommentId;
    }

    public void setFakeCommentId(String fakeCommentId) {
        mFakeCommentId = fakeCommentId;
    }

    public void setErrorMessage(String message) {
        mErrorMsg = message;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public String getCommentId() {
        return mCommentId;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public long getLastReplyTime() {
        return mLastReplyTime;
    }

    @Override
    public String generateTaskKey() {
        return mUrl + mRequest;
    }

    @Override
    public boolean isSameKindofTask(ReaderTask task) {
        return task instanceof PostTopicTask && mUrl != null && mUrl.equals(((PostTopicTask) task).getUrl());
    }
}
