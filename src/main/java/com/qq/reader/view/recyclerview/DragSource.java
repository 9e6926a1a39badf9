/*
 * Callbacks DragCallback uses to check and apply drag and swipe changes by position.
 */
package com.qq.reader.view.recyclerview;

public interface DragSource {
    void onItemMove(int fromPosition, int toPosition);
    void onItemRemove(int position);

    boolean isDraggable(int position);
    boolean isSwipeable(int position);
}
