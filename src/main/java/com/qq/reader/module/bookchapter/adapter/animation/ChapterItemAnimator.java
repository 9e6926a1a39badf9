package com.qq.reader.module.bookchapter.adapter.animation;

/**
 * The item animation of a chapter list adapter.
 */
public interface ChapterItemAnimator {
}
