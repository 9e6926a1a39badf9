package com.qq.reader.liveshow.model.filter.queue;

import com.qq.reader.liveshow.model.filter.MessageFilter.FilterItem;

/**
 * 消息队列接口
 */
public interface MessageQueue {
    /**
     * 添加
     *
     * @param item any message
     * @return true 添加成功 false 添加失败
     */
    boolean add(FilterItem item);

    /**
     * 添加消息到队首
     *
     * @return true 添加成功 false 添加失败
     */
    boolean addToFirst(FilterItem item);

    /**
     * 获取
     *
     * @return 一条消息
     */
    FilterItem get();

    /**
     * 清空
     */
    void clear();
}
