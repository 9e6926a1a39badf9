/*
 * Lifecycle callbacks for a chapter payment: start, success and failure, each given a
 * ChapterPayResult.
 */
package com.qq.reader.cservice.buy.chapter;

public interface ChapterPayListener {

    void onChapterPayStart(ChapterPayResult chapterPayResult);

    void onChapterPaySuccess(ChapterPayResult chapterPayResult);

    void onChapterPayFailed(ChapterPayResult chapterPayResult);

}
