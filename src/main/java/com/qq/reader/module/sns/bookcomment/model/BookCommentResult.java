/*
 * Gson model for a response whose "list" array holds books. Each CommentBook has a numeric bid, a
 * title, an icon and a qurl string, and all of them are read only through getters.
 */
package com.qq.reader.module.sns.bookcomment.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookCommentResult {

    @SerializedName("list")
    private List<CommentBook> list;

    public static class CommentBook {

        @SerializedName("bid")
        private int bid;

        @SerializedName("title")
        private String title;

        @SerializedName("icon")
        private String icon;

        @SerializedName("qurl")
        private String qurl;

        public int getBid() {
            return bid;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getQurl() {
            return qurl;
        }
    }


    /**
     * Returns the parsed list as is. It is null when the JSON had no "list" key, because Gson
     * leaves absent fields unset.
     */
    public List<CommentBook> getList() {
        return list;
    }

}
