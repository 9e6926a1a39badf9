/*
 * Plain holder for a guide overlay's highlighted rectangle and its corner type.
 */
package com.qq.reader.view;

import android.graphics.Rect;

/**
 * 引导蒙板中高亮区域定义
 *
 */
public class HighLightArea {
    public Rect rect;
    public int cornerType;
}
