/*
 * Implementers switch their title-bar buttons on or off through setEnable.
 */
package com.qq.reader.widget.titler;

/**
 * 标题栏上可以整体启用、停用的按钮
 */
public interface EnableToggle {

    void setEnable(boolean enable);
}
