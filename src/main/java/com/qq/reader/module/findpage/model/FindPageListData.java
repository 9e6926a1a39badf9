/*
 * Gson model for a find-page list response: a list of entries, each with a book id, its total
 * comment count and a qurl. getList returns null when the JSON has no list key.
 */
package com.qq.reader.module.findpage.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FindPageListData {

    @SerializedName("list")
    private List<FindPageListEntry> list;

    public List<FindPageListEntry> getList() {
        return list;
    }

    public static class FindPageListEntry {
        /**
         * 作品ID
         */
        @SerializedName("bid")
        private int bid;

        /**
         * 总评论数
         */
        @SerializedName("commentcount")
        private long commentCount;

        /**
         * 书籍qurl
         */
        @SerializedName("qurl")
        private String qurl;

        public long getCommentCount() {
            return commentCount;
        }

        public int getBid() {
            return bid;
        }

        public String getQurl() {
            return qurl;
        }
    }
}
