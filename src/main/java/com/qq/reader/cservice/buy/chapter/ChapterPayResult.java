package com.qq.reader.cservice.buy.chapter;

/**
 * The outcome of buying chapters, with the text that tells it to the reader.
 */
public class ChapterPayResult {
    private String resultStr;

    public ChapterPayResult(String resultStr) {
        this.resultStr = resultStr;
    }

    public String getResultStr() {
        return resultStr;
    }
}
