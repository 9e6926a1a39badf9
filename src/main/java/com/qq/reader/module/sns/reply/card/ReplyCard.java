package com.qq.reader.module.sns.reply.card;

/**
 * Lets a reply view expose its id, save its data again and redraw its like count.
 */
public interface ReplyCard {

    /**
     * 回复的id
     */
    String replyId();

    /**
     * 重新保存一次数据
     */
    void resaveData();

    /**
     * 刷新点赞的view
     *
     * @param agreeNum 点赞数量
     */
    void refreshAgreeView(int agreeNum, int agreeStatus);
}
