/*
 * ViewGroup holding one child that, when reflection is on, shrinks the child by a scale factor so
 * the space below it is left free. The reflection, ratio and gap setters recompute the factor and
 * remeasure the child only when a value changes; onMeasure does the same and narrows its own width
 * by that factor. onLayout centres the child horizontally at the top. Saturation is kept as a
 * colour filter on a paint, and z-order is stored for callers to read.
 */
package com.qq.reader.view.scrollcover;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

class FancyCoverFlowItemWrapper extends ViewGroup {
    // 是否有倒影，默认false
    private boolean reflected = false;
    // 倒影比例
    private float reflectionRatio;
    // 倒影间隔
    private int reflectionGap;

    private ColorMatrix colorMatrix;
    private Paint paint;

    // 缩放比例
    private float scaleFactor;
    // 饱和度
    private float saturation;

    private int zOrder;


    public FancyCoverFlowItemWrapper(Context context) {
        super(context);
        initView();
    }

    public FancyCoverFlowItemWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FancyCoverFlowItemWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        paint = new Paint();
        colorMatrix = new ColorMatrix();
        // saturation starts at 0, so this 1.0 call passes the change check and creates the filter.
        setSaturation(1.0f);
    }

    void setReflected(boolean ref) {
        if (ref != reflected) {
            reflected = ref;
            setLayerType(ref ? LAYER_TYPE_SOFTWARE : LAYER_TYPE_HARDWARE, null);
            updateLayout();
        }
    }

    void setReflectionRatio(float ratio) {
        if (ratio != reflectionRatio) {
            reflectionRatio = ratio;
            updateLayout();
        }
    }

    void setReflectionGap(int gap) {
        if (gap != reflectionGap) {
            reflectionGap = gap;
            updateLayout();
        }
    }

    void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public int getZOrder() {
        return zOrder;
    }

    public void setSaturation(float saturation) {
        if (saturation != this.saturation) {
            this.saturation = saturation;
            colorMatrix.setSaturation(saturation);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateLayout();

        // Height is kept while width shrinks by scaleFactor; with factor 0.7 a 300x400 measure
        // becomes 210x400.
        if (reflected) {
            int widthSize = getMeasuredWidth();
            int heightSize = getMeasuredHeight();
            // 如果有倒影，那么需要不大于原比例
            setMeasuredDimension((int)(widthSize * scaleFactor), heightSize);
        }
    }

    // 没有margin padding可以忽略
    // 没有padding，所以全宽全高
    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays out only when bounds change and expects a child at index 0.
        if (changed) {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();

            View child = getChildAt(0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Centres horizontally, e.g. width 210 with a 150-wide child gives left 30 and right
            // 180.
            int childLeft = (measuredWidth - childWidth) / 2;
            int childTop = 0;
            child.layout(childLeft, childTop, measuredWidth - childLeft, childHeight);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateLayout() {
        View child = getChildAt(0);
        // Before a child is added there is nothing to measure, so the factor is left unchanged.
        if (child == null) {
            return;
        }
        int heightSize = getMeasuredHeight();

        // 有倒影时，子视图占去掉倒影和间隔后的高度比例
        scaleFactor = reflected ? ((1 - reflectionRatio) * heightSize - reflectionGap)
                / heightSize : 1;

        // The factor is the child's share of height after removing the ratio and the gap: height
        // 400, ratio 0.25, gap 20 gives (300 - 20) / 400 = 0.7, so the child gets at most 280 high
        // and 0.7 of the width.
        int scaledHeight = (int) (heightSize * scaleFactor);
        int scaledWidth = (int) (getMeasuredWidth() * scaleFactor);

        // AT_MOST lets the child be smaller than the scaled box but not larger.
        child.measure(MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.AT_MOST), MeasureSpec
                .makeMeasureSpec(scaledHeight, MeasureSpec.AT_MOST));
    }
}
