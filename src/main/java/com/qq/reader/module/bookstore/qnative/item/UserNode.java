/*
 * Reads a user from JSON into public fields, and can be passed between Android components as a
 * Parcelable. The JSON constructor calls parseData, which returns at once on null, leaving strings
 * null and numbers 0. Only uid, nickName, iconUrl, authorId and authorType go into a Parcel,
 * written and read back in that order, so every other field comes out of a Parcel at its default.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The user who wrote a comment, reply or topic: name, avatar, author link and the levels and marks
 * shown beside the name.
 */
public class UserNode extends CardItem implements Parcelable {

    public String uid;
    public String nickName;
    public String iconUrl;
    /** author centre id; set for authors only */
    public String authorId;
    /** 0: a reader; above 0: an author */
    public int authorType;
    public int fanLevel;
    public int activityLevel;
    public int adminLevel;
    /** 1: club admin, 2: KOL */
    public int vipType;
    public String kolInfo;
    public boolean isRedName;
    public int monthTicket;
    public int myzLevel;
    public int rankLevel;
    public int topUserLevel;
    public int userLevel;
    /** 0: not followed, 1: followed, 2: followed both ways, 3: the user self */
    public int followStatus;
    public String fansStickerUrl;
    public String stickerJumpId;
    public String stickerJumpExtra;
    public String sourceId;
    public String sourceName;
    /** 1: this user is on the reader's black list */
    public int blackState;

    /**
     * Leaves every field at its default for callers that fill them directly.
     */
    public UserNode() {
    }

    /**
     * A null object is allowed; it yields a node with all fields at their defaults.
     */
    public UserNode(JSONObject json) {
        parseData(json);
    }

    /**
     * A null object leaves every field at its default.
     */
    @Override
    public void parseData(JSONObject json) {
        if (json == null) {
            return;
        }
        uid = json.optString("uid");
        nickName = json.optString("nickname");
        iconUrl = json.optString("icon");
        authorId = json.optString("centerAuthorId");
        authorType = json.optInt("isauthor");
        // Unlike the other levels, which fall back to 0, a missing fan level reads as -1.
        fanLevel = json.optInt("fanslevel", -1);
        activityLevel = json.optInt("activelevel");
        adminLevel = json.optInt("adminlevel");
        vipType = json.optInt("vipType");
        kolInfo = json.optString("kols");
        // True only for the value 1.
        isRedName = json.optInt("isRedName") == 1;
        monthTicket = json.optInt("monthTicket");
        myzLevel = json.optInt("myzLevel");
        rankLevel = json.optInt("rankLevel");
        topUserLevel = json.optInt("topUserLevel");
        userLevel = json.optInt("level");
        followStatus = json.optInt("followStatus");
        // The sticker fields stay null when "fansSticker" is missing or not an object; when it is
        // present, its missing keys give empty strings.
        JSONObject sticker = json.optJSONObject("fansSticker");
        if (sticker != null) {
            fansStickerUrl = sticker.optString("url");
            stickerJumpId = sticker.optString("id");
            stickerJumpExtra = sticker.optString("extra");
        }
        sourceId = json.optString("sourceId");
        sourceName = json.optString("sourceName");
        blackState = json.optInt("blackState");
    }

    @Override
    public int describeContents() {
        // Zero, since the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field; a field added in one
        // place must be added at the same position in the other.
        dest.writeString(uid);
        dest.writeString(nickName);
        dest.writeString(iconUrl);
        dest.writeString(authorId);
        dest.writeInt(authorType);
    }

    /**
     * Reads back the five values in the order writeToParcel wrote them.
     */
    protected UserNode(Parcel in) {
        uid = in.readString();
        nickName = in.readString();
        iconUrl = in.readString();
        authorId = in.readString();
        authorType = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild single nodes and arrays of nodes from
     * a Parcel.
     */
    public static final Creator<UserNode> CREATOR = new Creator<UserNode>() {
        @Override
        public UserNode createFromParcel(Parcel source) {
            return new UserNode(source);
        }

        @Override
        public UserNode[] newArray(int size) {
            return new UserNode[size];
        }
    };
}
