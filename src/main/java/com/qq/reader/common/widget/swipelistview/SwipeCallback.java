/*
 * Empty marker interface with no methods.
 */
package com.qq.reader.common.widget.swipelistview;

public interface SwipeCallback {
}
