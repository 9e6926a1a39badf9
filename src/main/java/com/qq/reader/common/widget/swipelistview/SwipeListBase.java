/*
 * Empty class with no fields or methods.
 */
package com.qq.reader.common.widget.swipelistview;

public class SwipeListBase {
}
