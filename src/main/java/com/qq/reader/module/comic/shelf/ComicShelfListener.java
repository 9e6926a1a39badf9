/*
 * Callbacks a comic shelf host implements: load start and end, comic taps, failures with code and
 * message, and supplying shelf info.
 */
package com.qq.reader.module.comic.shelf;

import com.qq.reader.module.comic.entity.ComicShelfInfo;
import com.torratro.entity.ComicPayResult;

public interface ComicShelfListener {
    void onShelfLoadStart();
    void onShelfLoadEnd();
    void onComicClick(ComicPayResult payResult);
    void onComicFailed(ComicPayResult payResult, int errCode, String errMsg);
    ComicShelfInfo getShelfInfo();
}
