/*
 * Represents one paragraph comment as a CardItem. parseData copies values from one JSON object
 * into the public fields. An optional ParagraphCommentBorder is kept in border, with hasBorder as
 * its flag; parseData or the two setters can set them.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.model;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.paragraphcomment.ParagraphCommentBorder;
import com.qq.reader.module.sns.reply.format.ReplyTextBuilder;
import com.qq.reader.readengine.model.ReaderNote;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 段评数据类，每个实例代表着网络请求或缓存得到的一个段评
 */
public class ParagraphComment extends CardItem implements Serializable {

    public String id;

    public long authorId;

    public long creatTime;

    public int agreeCount;

    public int isAgree;

    public String replyContent;

    public int isReply;

    public String replyNickName;

    public boolean isReplyAuthor;

    public String replyAuthorId;

    public String originalContent;

    public int pub;

    public int vipType;

    public int startUuid;

    public int startCid;

    public int endUuid;

    public int endCid;

    public int paragraphOffset;

    public int startOffset;

    public int endOffset;

    public int isAdmin;

    /**
     * Null until parseData finds a border value or setBorder is called.
     */
    private ParagraphCommentBorder border;

    /**
     * Not derived from border: setBorder leaves it unchanged, so the two must be set together by
     * hand.
     */
    private boolean hasBorder = false;

    public long uin;

    public long replyUin;

    public long replyReplyUin;

    public String userIcon;

    public String userName;

    public int fansLevel;

    public int activityLevel;

    public int isAuthor;

    public String lineContent;

    public ReaderNote mNote;

    public boolean isHotNote = false;

    public int isLocked;

    /**
     * Missing keys take the org.json defaults: 0 for numbers, an empty string for text, and false
     * for optBoolean. Several fields read a differently named key, for example isAuthor from
     * isManito, isAdmin from isManager, vipType from usermonth and replyUin from replayedUin.
     */
    @Override
    public void parseData(JSONObject jo) {
        this.id = jo.optString("paraCmtId");
        this.creatTime = jo.optLong("createTime");
        this.agreeCount = jo.optInt("agree");
        // The raw replyContent string passes through ReplyTextBuilder.convertHtmlToText before it
        // is stored.
        this.replyContent = ReplyTextBuilder.convertHtmlToText(jo.optString("replyContent"));
        this.isReply = jo.optInt("isReply");
        this.replyNickName = jo.optString("replyedNick");
        this.isReplyAuthor = jo.optBoolean("replyedAuthor", false);
        this.replyAuthorId = jo.optString("replyedAuthorId");
        this.originalContent = jo.optString("originalContent");
        this.pub = jo.optInt("pub");
        this.startUuid = jo.optInt("startUuid");
        this.startCid = jo.optInt("startCid");
        this.endUuid = jo.optInt("endUuid");
        this.endCid = jo.optInt("endCid");
        this.paragraphOffset = jo.optInt("paragraphOffset");
        this.startOffset = jo.optInt("startOffset");
        this.endOffset = jo.optInt("endOffset");
        this.isAgree = jo.optInt("isAgree", 0);
        this.uin = jo.optLong("uin");
        this.replyUin = jo.optLong("replayedUin");
        this.replyReplyUin = jo.optLong("replyedReplayedUin");
        this.userIcon = jo.optString("icon");
        this.userName = jo.optString("nick");
        this.fansLevel = jo.optInt("fansLevel");
        this.activityLevel = jo.optInt("activeLevel");
        this.isAuthor = jo.optInt("isManito");
        this.isAdmin = jo.optInt("isManager");
        this.lineContent = jo.optString("lineContent");
        this.isLocked = jo.optInt("isLocked");
        this.authorId = jo.optLong("authorId", 0);
        // Only 1 sets isHotNote, so 0, 2 or a missing key leave it false.
        this.isHotNote = jo.optInt("isHotNote", 0) == 1;
        this.vipType = jo.optInt("usermonth");

        // optString returns the string form of any value under border, so a present object, even
        // an empty {}, passes this check. parseData never resets hasBorder to false.
        if (!TextUtils.isEmpty(jo.optString("border"))) {
            this.border = new ParagraphCommentBorder();
            border.updateFromJson(jo.optJSONObject("border"));
            hasBorder = true;
        }
    }

    public void setBorder(ParagraphCommentBorder p) {
        this.border = p;
    }

    public ParagraphCommentBorder getBorder() {
        return border;
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
    }

    public boolean isHasBorder() {
        return hasBorder;
    }
}
