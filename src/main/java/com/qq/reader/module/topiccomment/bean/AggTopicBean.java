/*
 * Holds a topic tag's name, id and clickable flag. They are set in a constructor and only read
 * afterwards.
 */
package com.qq.reader.module.topiccomment.bean;

/**
 * 话题标签
 */
public class AggTopicBean {
    private String name;
    private long id;
    /**
     * Starts true. Only the three-argument constructor can create a disabled tag.
     */
    private boolean enabled = true;

    public AggTopicBean(String name, long id) {
        this.name = name;
        this.id = id;
    }

    /**
     * isClickable returns the enabled value passed here unchanged.
     */
    public AggTopicBean(String name, long id, boolean enabled) {
        this.name = name;
        this.id = id;
        this.enabled = enabled;
    }

    public String getTopicName() {
        return name;
    }

    public long getTopicId() {
        return id;
    }

    public boolean isClickable() {
        return enabled;
    }
}
