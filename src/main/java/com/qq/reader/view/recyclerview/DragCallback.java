/*
 * ItemTouchHelper callback that turns drag and swipe gestures into calls on a DragSource, which
 * owns the data, and forwards each event to an optional DragEventListener. Movement flags are
 * asked per adapter position: grids allow dragging in four directions and no swiping, other
 * layouts drag vertically and swipe horizontally. The holder seen at drag start is kept so the
 * later idle notification can report which item was dropped.
 */
package com.qq.reader.view.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class DragCallback extends ItemTouchHelper.Callback {

    private RecyclerView.ViewHolder selectedHolder;
    private final DragSource dataSource;
    private DragEventListener listener;

    public DragCallback(DragSource dataSource, DragEventListener listener) {
        this.dataSource = dataSource;
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Swipe flags are 0 here, so grid items can only be dragged.
            return makeMovementFlags(this.dataSource.isDraggable(position) ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, 0);
        } else {
            int dragFlags = this.dataSource.isDraggable(position) ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
            int swipeFlags = this.dataSource.isSwipeable(position) ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
        // The source reorders first, then the listener sees the holders; returning true tells
        // ItemTouchHelper the move was accepted.
        dataSource.onItemMove(viewHolder.getAdapterPosition(), viewHolder1.getAdapterPosition());
        if (listener != null) {
            listener.onItemMoved(viewHolder, viewHolder1);
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        dataSource.onItemRemove(viewHolder.getAdapterPosition());
        if (listener != null) {
            listener.onItemSwiped(viewHolder);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (listener != null) {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // Stored only when a listener exists; ItemTouchHelper passes a null holder on
                // idle, so this field is the only way to name the dropped item.
                selectedHolder = viewHolder;
                listener.onDragStart(viewHolder);
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // Idle also follows a swipe, so onDragEnd can fire then with whatever is stored,
                // which is null after an earlier idle.
                listener.onDragEnd(selectedHolder);
                selectedHolder = viewHolder;
            }
        }
    }

    public interface DragEventListener {
        void onDragStart(RecyclerView.ViewHolder viewHolder);
        void onItemMoved(RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder);
        void onItemSwiped(RecyclerView.ViewHolder viewHolder);
        void onDragEnd(RecyclerView.ViewHolder viewHolder);
    }
}
