package com.qq.reader.module.sns.bookcomment.model;

import java.util.List;

/**
 * The entrances at the head of the comment square (read by Gson): each with its icon, its text,
 * its kind (1 the books' discussions, 2 the original books' board, 3 the famous people's salon)
 * and the qurl it opens.
 */
public class CommentEntranceInfo {
    private List<EntranceItem> entranceItems;

    public List<EntranceItem> getEntranceItems() {
        return entranceItems;
    }

    public static class EntranceItem {
        private String iconUrl;
        private String text;
        private int type;
        private String url;

        public String getIconUrl() {
            return iconUrl;
        }

        public String getText() {
            return text;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
