/*
 * Base of off-screen views drawn into share images: each constructor calls initView to build the
 * children, and bindData later fills them.
 */
package com.qq.reader.common.capture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 不上屏、只用来截图的分享视图：构造时建好子视图，bindData 填入数据后由 CaptureRenderer 画成图片
 */
public abstract class CaptureBaseView extends FrameLayout {

    /** 填进截图视图的数据 */
    public static class CaptureData {
    }

    public CaptureBaseView(Context context) {
        super(context);
        // initView runs during the superclass constructor, before a subclass's own field
        // initializers, so it must not rely on them.
        initView();
    }

    public CaptureBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CaptureBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public abstract void initView();

    public abstract void bindData(CaptureData data);
}
