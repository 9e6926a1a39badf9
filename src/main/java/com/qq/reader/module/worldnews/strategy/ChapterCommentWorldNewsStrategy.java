package com.qq.reader.module.worldnews.strategy;

/**
 * 章评页的显示策略: the chapter comments show the world news as the other pages do (the default
 * gap, a few times a day, after a delay).
 */
public class ChapterCommentWorldNewsStrategy extends DefaultWorldNewsStrategy {
}
