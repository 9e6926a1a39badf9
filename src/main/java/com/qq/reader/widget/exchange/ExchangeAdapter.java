/*
 * Binds a list of ExchangeGiftItem to ExchangeViewHolder rows and tracks which positions are
 * loading. setData replaces the list and rebinds everything; setItemLoading marks or unmarks one
 * position and rebinds only that row; clearAllLoading drops every mark. onBindViewHolder hands
 * each holder its item, its loading flag and a click handler, which the holder attaches only to
 * gifts in state 1.
 */
package com.qq.reader.widget.exchange;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.widget.gift.ExchangeGiftItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The gifts of the week's reading-time exchange. A tap on a gift that is ready goes to the
 * listener; the positions whose exchange runs show as loading until cleared.
 */
public class ExchangeAdapter extends RecyclerView.Adapter<ExchangeViewHolder> {

    public interface OnExchangeClickListener {
        void onExchangeClick(ExchangeViewHolder holder);
    }

    private final Context context;
    private final List<ExchangeGiftItem> items = new ArrayList<ExchangeGiftItem>();
    /**
     * Keyed by adapter position, not by item, so setData neither moves nor clears the marks; only
     * setItemLoading(false) and clearAllLoading remove them.
     */
    private final Set<Integer> loading = new HashSet<Integer>();
    private OnExchangeClickListener listener;

    public ExchangeAdapter(Context context) {
        this.context = context;
    }

    public void setOnExchangeClickListener(OnExchangeClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<ExchangeGiftItem> data) {
        // The caller's list is copied, so later changes to it show only after another setData; a
        // null list leaves the grid empty.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void setItemLoading(int position, boolean isLoading) {
        if (isLoading) {
            loading.add(position);
        } else {
            loading.remove(position);
        }
        notifyItemChanged(position);
    }

    public void clearAllLoading() {
        loading.clear();
        notifyDataChanged();
    }

    @Override
    public ExchangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExchangeViewHolder(LayoutInflater.from(context).inflate(R.layout.exchange_gift_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ExchangeViewHolder holder, int position) {
        // The listener receives the holder rather than the position; the click is counted by
        // StatProxy even when no listener is set.
        holder.bind(items.get(position), loading.contains(position), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExchangeClick(holder);
                }
                StatProxy.onClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
