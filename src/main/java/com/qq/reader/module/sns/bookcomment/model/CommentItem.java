package com.qq.reader.module.sns.bookcomment.model;

/**
 * Gson model for one comment of a comment category (CommentCategory.list); nothing reads its
 * fields yet.
 */
public class CommentItem {
}
