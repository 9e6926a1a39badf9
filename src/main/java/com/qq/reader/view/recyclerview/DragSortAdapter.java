/*
 * Generic RecyclerView adapter over a list of items that also serves as the DragSource for
 * DragCallback. Views are inflated from one layout and handed to an ItemBinder once on creation
 * and again on each bind. Moves and removals change the list, notify the RecyclerView and then the
 * optional DataListener. Because isDraggable and isSwipeable both return false here, nothing moves
 * or swipes unless a subclass overrides them.
 */
package com.qq.reader.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DragSortAdapter<T> extends RecyclerView.Adapter implements DragSource {
    private List<T> data = new ArrayList<>();

    private Context context;

    private LayoutInflater inflater;

    private int layoutRes;

    private ItemBinder<T> itemBinder;

    private DataListener<T> listener;


    public DragSortAdapter(Context context, int layoutRes, ItemBinder<T> itemBinder) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.itemBinder = itemBinder;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when it moves.
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItem(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((BaseViewHolder) viewHolder, i);
    }

    public BaseViewHolder createItem(ViewGroup parent, int viewType) {
        // Inflated with no parent; parentWidth stays 0 when parent is null.
        View root = inflater.inflate(layoutRes, null);
        int parentWidth = 0;
        if (parent != null) {
            parentWidth = parent.getWidth();
        }
        if (itemBinder != null) {
            itemBinder.onViewCreated(root, parentWidth);
        }
        return new BaseViewHolder(root);
    }

    public void bindItem(final BaseViewHolder baseViewHolder, final int position) {
        T item = data.get(position);
        if (itemBinder != null) {
            itemBinder.onBindView(baseViewHolder, item, position);
        }
    }

    public void setItems(List<T> data) {
        // Keeps the caller's list rather than copying it, so later moves and removals change that
        // list too.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Only the target position is checked. Adjacent swaps shift the item step by step: from 1
        // to 3 swaps (1,2) then (2,3), so the item lands at 3 and the two items it passed each
        // shift back by one.
        if (isDraggable(toPosition)) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(data, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(data, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
            if (listener != null) {
                listener.onItemMoved(fromPosition, toPosition);
            }
        }
    }

    @Override
    public void onItemRemove(int position) {
        // position must be a valid index or remove throws; the removed item reaches the listener
        // after the RecyclerView is notified.
        T removed = data.remove(position);
        notifyItemRemoved(position);
        if (listener != null) {
            listener.onItemRemoved(removed);
        }
    }

    @Override
    public boolean isDraggable(int position) {
        return false;
    }

    @Override
    public boolean isSwipeable(int position) {
        return false;
    }

    public interface DataListener<T> {
        void onItemMoved(int fromPosition, int toPosition);
        void onItemRemoved(T removed);
    }
}
