/*
 * Same as the book share view, with a data subtype that adds nothing; because score stays 0 unless
 * set, the inherited bindData hides the score view for audio books.
 */
package com.qq.reader.common.capture.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 分享一本有声书的截图：与分享书的截图同一版式，没有评分
 */
public class CaptureShareAudioBookView extends CaptureShareBookView {

    /** 一本书的截图数据，不设评分（评分为 0 时不显示） */
    public static class AudioBookData extends CaptureShareBookView.BookData {
    }

    public CaptureShareAudioBookView(Context context) {
        super(context);
    }

    public CaptureShareAudioBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureShareAudioBookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
