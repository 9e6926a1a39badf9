/*
 * Gson fills the four fields from the keys named in @SerializedName and leaves null any field
 * whose key is missing; getAvatarUrl and getUserIconUrl both return the avatar field, so either
 * name may be used.
 */
package com.qq.reader.module.sns.bookcomment.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 一条公告: 用户头像, 用户名后面的前半句与后半句, 点击跳转的 qurl
 */
public class NoticeItem {
    @SerializedName("userIconUrl")
    private String userIconUrl;
    @SerializedName("prefixContent")
    private String prefixContent;
    @SerializedName("suffixContent")
    private String suffixContent;
    @SerializedName("qurl")
    private String qurl;

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public String getAvatarUrl() {
        return userIconUrl;
    }

    public String getPrefixContent() {
        return prefixContent;
    }

    public String getSuffixContent() {
        return suffixContent;
    }

    public String getQurl() {
        return qurl;
    }
}
