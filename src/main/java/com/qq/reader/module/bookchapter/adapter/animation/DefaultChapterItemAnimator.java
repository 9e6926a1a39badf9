package com.qq.reader.module.bookchapter.adapter.animation;

/**
 * The item animation a chapter list adapter starts with.
 */
public class DefaultChapterItemAnimator implements ChapterItemAnimator {
}
