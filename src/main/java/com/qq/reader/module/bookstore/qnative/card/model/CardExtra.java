package com.qq.reader.module.bookstore.qnative.card.model;

/**
 * Public-field holder; tags is null until assigned.
 */
public class CardExtra {
    public String title;
    public String cover;
    public String author;
    public String[] tags;
    public String url;
    public String subtitle;
    /** where a tap goes, and the topic and class named in its statistics */
    public String qurl;
    public String topicId;
    public String className;
}
