/*
 * Picks one chapter comment per day for a book's end page from a JSON array, using the inherited
 * daily record to skip comments already shown. parseFromJson clears commentId and takes the first
 * entry whose commentid passes isNotShown. It copies that entry's text, type, first image and user
 * details into fields read through the getters. A null commentId after parsing means no entry
 * qualified.
 */
package com.qq.reader.module.readpage.business.endpage.store.record;

import com.qq.reader.module.readpage.business.endpage.store.ShowRecordStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 存放 章评 队列
 */
public class CommentShowRecord extends ShowRecordStore {

    private String commentId = null;    // comment id
    private String title;               // 章评标题
    private String content;             // 章评内容
    private int type = 0;               // 章评类型
    private String imageUrl;            // 章评图片
    private int imageCount = -1;        // 章评图片数量，<0 表示没有章评图
    private String nickname;            // 章评用户昵称
    private String uid;                 // 章评用户id
    private String icon;                // 章评用户头像
    private boolean author;             // 章评用户是否作者
    private String centerAuthorId;      // 作者id，在作者中心的id

    public CommentShowRecord(long bookId) {
        super(bookId);
    }

    public void parseFromJson(JSONArray commentsArray) {
        commentId = null; // 置空id，避免沿用上次的结果
        if (commentsArray == null || commentsArray.length() <= 0) {
            return;
        }

        for (int i = 0; i < commentsArray.length(); i++) {
            JSONObject jsonObject = commentsArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            String id = jsonObject.optString("commentid");
            // 如果返回的id在今日不可显示，则继续找
            if (!isNotShown(id)) {
                continue;
            }
            commentId = id;
            title = jsonObject.optString("title");
            content = jsonObject.optString("content");
            this.type = jsonObject.optInt("ctype");
            JSONArray images = jsonObject.optJSONArray("imgurls");
            // imageUrl and imageCount are assigned only when imgurls has entries: three images
            // give the first URL and a count of 3. Otherwise both keep the values from any earlier
            // parse.
            if (null != images && images.length() > 0) {
                imageUrl = images.optJSONObject(0).optString("url");
                imageCount = images.length();
            }
            // The user fields likewise keep earlier values when the entry has no user object.
            JSONObject user = jsonObject.optJSONObject("user");
            if (null != user) {
                nickname = user.optString("nickname");
                uid = user.optString("uid");
                icon = user.optString("icon");
                // Only the value 1 marks an author; a missing isauthor reads as 0.
                author = user.optInt("isauthor") == 1;
                centerAuthorId = user.optString("centerAuthorId");
            }
            // Returning here keeps the first qualifying comment. If none qualifies, commentId
            // stays null.
            return;
        }
    }

    // 数据表名
    @Override
    protected String getTableName() {
        return "comment_table_name";
    }

    public String getCommentId() { return commentId; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public int getType() { return type; }
    public String getNickname() { return nickname; }
    public String getUid() { return uid; }
    public String getIcon() { return icon; }
    public boolean isAuthor() {return author; }
    public String getImageUrl() {return imageUrl; }
    public int getImageCount() {return imageCount; }
    public String getCenterAuthorId() { return centerAuthorId; }
}
