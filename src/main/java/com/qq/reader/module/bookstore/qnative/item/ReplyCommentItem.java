/*
 * Reads one reply into public fields that views read directly, plus getters that derive values
 * from them. parseData calls itself for a nested "originReply" object, so the answered reply
 * becomes its own ReplyCommentItem with its own user, and nesting is followed to any depth the
 * JSON has. Before parseData runs, user is null and the user getters return null or false.
 */
package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * One reply under a comment: who wrote it, what it answers, its floor and its agrees.
 */
public class ReplyCommentItem extends CardItem {

    public String replyId;
    public String commentId;
    public long bid;
    public String parentId;
    public UserNode user;
    public String content;
    public long createTime;
    public String publishTimeText;
    public int agreeCount;
    /** 0: agreed by this user, -1: not agreed */
    public int agreeStatus = -1;
    /** 1: this reply answers another reply */
    public int replyFlag;
    public String repliedNick;
    public String repliedUid;
    public String repliedAuthorId;
    public boolean repliedIsAuthor;
    /** the reply answered, when replyFlag is 1 */
    public ReplyCommentItem originReply;
    /** 1: the answered reply was deleted */
    public int originStatus;
    public boolean originExpanded;
    /** 1: content quotes quotedUserName */
    public int quoteType;
    public String quotedUserName;
    public String quoteContent;
    public boolean quoteIsGod;
    public String link;
    public String godLink;
    public int bestStatus;
    public int unionType;
    public int pkCamp;
    private int floorIndex;
    private String floorText;
    private int tagType;

    @Override
    public void parseData(JSONObject json) {
        replyId = json.optString("replyid");
        commentId = json.optString("commentid");
        bid = json.optLong("bid");
        parentId = json.optString("parentid");
        // A UserNode is built even when "user" is missing or not an object; its parseData then
        // returns early, so the getters below return null strings instead of throwing.
        user = new UserNode(json.optJSONObject("user"));
        content = json.optString("content");
        createTime = json.optLong("createtime");
        publishTimeText = json.optString("publishtime");
        agreeCount = json.optInt("agree");
        // A missing key falls back to -1, the same as the field's initial value, so such a reply
        // reads as not agreed.
        agreeStatus = json.optInt("agreestatus", -1);
        replyFlag = json.optInt("replyflag");
        repliedNick = json.optString("repliednick");
        repliedUid = json.optString("replieduid");
        repliedAuthorId = json.optString("repliedAuthorId");
        // These 1/0 flags become booleans; any value other than 1, or a missing key, reads as
        // false.
        repliedIsAuthor = json.optInt("repliedIsAuthor") == 1;
        // originReply is only assigned when the key holds an object; otherwise it keeps whatever
        // it held before, which is null for a new item.
        JSONObject origin = json.optJSONObject("originReply");
        if (origin != null) {
            originReply = new ReplyCommentItem();
            originReply.parseData(origin);
        }
        originStatus = json.optInt("originStatus");
        quoteType = json.optInt("quoteType");
        quotedUserName = json.optString("quotedUserName");
        quoteContent = json.optString("quoteContent");
        quoteIsGod = json.optInt("quoteIsGod") == 1;
        link = json.optString("link");
        godLink = json.optString("godLink");
        // The JSON key "best" lands in bestStatus, which isBest compares with 1.
        bestStatus = json.optInt("best");
        unionType = json.optInt("unionType");
        pkCamp = json.optInt("camp");
        floorIndex = json.optInt("floor");
        floorText = json.optString("floorText");
        tagType = json.optInt("tagType");
    }

    public UserNode getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns null when no user has been set, as before parseData.
     */
    public String getNickname() {
        return user == null ? null : user.nickName;
    }

    public String getUid() {
        return user == null ? null : user.uid;
    }

    public String getAuthorId() {
        return user == null ? null : user.authorId;
    }

    /**
     * A reply with no user counts as not written by an author; for example authorType 2 gives true
     * and 0 gives false.
     */
    public boolean isAuthor() {
        return user != null && user.authorType > 0;
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    public String getFloorText() {
        return floorText;
    }

    public int getTagType() {
        return tagType;
    }

    public boolean isBest() {
        return bestStatus == 1;
    }
}
