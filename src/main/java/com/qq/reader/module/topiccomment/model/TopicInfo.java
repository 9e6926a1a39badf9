package com.qq.reader.module.topiccomment.model;

/**
 * 话题标签
 */
public class TopicInfo {
    private String name;
    private long id;
    /**
     * Starts true. Only the three-argument constructor can create a disabled tag.
     */
    private boolean enabled = true;

    public TopicInfo(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public TopicInfo(String name, long id, boolean enabled) {
        this.name = name;
        this.id = id;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
