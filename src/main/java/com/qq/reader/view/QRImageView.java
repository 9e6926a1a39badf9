/*
 * An ImageView subclass with no behaviour of its own: its three constructors pass straight to
 * ImageView, so it measures and draws exactly like one.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 书封、头像等网络图片的显示控件
 */
public class QRImageView extends ImageView {

    public QRImageView(Context context) {
        super(context);
    }

    public QRImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QRImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
