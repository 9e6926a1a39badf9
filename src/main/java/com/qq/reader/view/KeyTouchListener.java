/*
 * Callback pair that forwards screen touch events and key presses to an implementer.
 */
package com.qq.reader.view;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 
 * 按键或触屏监听器
 *
 */
public interface KeyTouchListener {

    public void onScreenTouch(MotionEvent event);

    public boolean onKeyPressed(int keyCode, KeyEvent event);
}
