/*
 * Holds one reply's text, the replied-to nickname, the replying user and author flags, filled
 * either from a JSON object by parseData or rebuilt from a Parcel. writeToParcel and the Parcel
 * constructor must handle the same six fields in the same order.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ReplyItem extends CardItem implements Parcelable {

    private String content;
    private String repliedNick;
    private UserNode user;
    private String replyUid;

    /**
     *  是否是作者
     */
    private boolean replyAuthor;

    /**
     *  回复的作者id
     */
    private String replyAuthorId;

    public ReplyItem() {
    }
    @Override
    public void parseData(JSONObject json) {
        this.content = json.optString("content");
        this.repliedNick = json.optString("repliednick");
        // A fresh UserNode is created on every parse, replacing any earlier one.
        this.user = new UserNode();
        user.parseData(json.optJSONObject("user"));
        this.replyUid = json.optString("replyUid");
        // An absent or non-boolean value yields false.
        replyAuthor = json.optBoolean("replyAuthor", false);
        replyAuthorId = json.optString("replyAuthorId");
    }

    public String getContent() {
        return content;
    }

    public String getRepliedNick() {
        return repliedNick;
    }

    public UserNode getUser() {
        return user;
    }

    public String getReplyUid() {
        return replyUid;
    }

    public boolean isReplyAuthor() {
        return replyAuthor;
    }
    public String getReplyAuthorId() {
        return replyAuthorId;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.repliedNick);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.replyUid);
        // The flag is stored as a byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.replyAuthor ? 1 : 0));
        dest.writeString(this.replyAuthorId);
    }

    protected ReplyItem(Parcel in) {
        this.content = in.readString();
        this.repliedNick = in.readString();
        this.user = in.readParcelable(UserNode.class.getClassLoader());
        this.replyUid = in.readString();
        // Any nonzero byte reads back as true.
        this.replyAuthor = in.readByte() != 0;
        this.replyAuthorId = in.readString();
    }

    /**
     * Parcel uses this to rebuild instances through the protected Parcel constructor.
     */
    public static final Creator<ReplyItem> CREATOR = new Creator<ReplyItem>() {
        @Override
        public ReplyItem createFromParcel(Parcel source) {
            return new ReplyItem(source);
        }

        @Override
        public ReplyItem[] newArray(int size) {
            return new ReplyItem[size];
        }
    };
}
