/*
 * Flattens a series of CardSection objects into the lists an adapter reads: displayed items, full
 * item lists and decoration cards. addSection appends one section's contents. rebuild clears
 * everything and collects the sections again in their original order, then notifies the adapter if
 * one has been set. Decorations are addressed by position from 0, and getView inflates and binds
 * the card at that position.
 */
package com.qq.reader.plugin.dress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qq.reader.ReaderApplication;

import java.util.ArrayList;
import java.util.List;

public class CardSectionList<T> {

    /**
     * Each section's display list, which is truncated when the section is expanded.
     */
    private List<T> items = new ArrayList<T>();
    /**
     * Each section's full list, whatever its truncation state.
     */
    private List<T> extraItems = new ArrayList<T>();
    /**
     * For each section in order: its header, if it has one, then its expand button while the
     * section is truncated.
     */
    private List<CardDecoration> decorations = new ArrayList<CardDecoration>();
    private List<CardSection<T>> sections = new ArrayList<CardSection<T>>();

    private BaseAdapter adapter;

    public void addSection(CardSection<T> section) {
        collectSection(section);
        sections.add(section);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    private void collectSection(CardSection<T> section) {
        if (section.getItems() != null) {
            items.addAll(section.getItems());
        }

        if (section.getVisibleItems() != null) {
            extraItems.addAll(section.getVisibleItems());
        }

        if (section.getHeader() != null) {
            decorations.add(section.getHeader());
        }

        if (section.isExpanded() && section.getExpandButton() != null) {
            decorations.add(section.getExpandButton());
        }
    }

    /**
     * Called by a section's expand button after a click. Re-collecting picks up the section's
     * changed state, so the button disappears and the full list shows.
     */
    public void rebuild() {
        items.clear();
        extraItems.clear();
        decorations.clear();

        for (CardSection<T> section : sections) {
            collectSection(section);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public List<T> getItems() {
        return items;
    }

    public List<T> getExtraItems() {
        return extraItems;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public int getDecorationCount() {
        return decorations == null ? 0 : decorations.size();
    }

    /**
     * Positions inside the decoration range take the decoration's card id as their view type, and
     * any other position gives 0.
     */
    public int getItemViewType(int position) {
        if (position < getDecorationCount() && position >= 0) {
            return decorations.get(position).getCardId();
        }
        return 0;
    }

    /**
     * How many items the decoration at this position heads; 0 outside the decoration range.
     */
    public int getCountForHeader(int position) {
        CardDecoration decoration = getDecoration(position);
        return decoration == null ? 0 : decoration.getCount();
    }

    private CardDecoration getDecoration(int position) {
        if (position < getDecorationCount() && position >= 0) {
            return decorations.get(position);
        }
        return null;
    }

    public T getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * A decoration position always inflates a new view and ignores convertView. Any other position
     * returns convertView unchanged.
     */
    public View getView(Context context, int position, View convertView, ViewGroup parent) {
        if (context == null) {
            context = ReaderApplication.getApplicationImp();
        }

        CardDecoration decoration = getDecoration(position);
        if (decoration != null) {
            convertView = LayoutInflater.from(context).inflate(decoration.getLayoutId(), null);
            DecorationBinder bindHelper = decoration.getBinder();
            if (bindHelper != null) {
                // The binder's position argument receives the decoration's count, not the list
                // position.
                bindHelper.bind(convertView, decoration.getCount());
            }
        }
        return convertView;
    }

    /**
     * Checks the registered sections, not the collected items, so sections with empty lists still
     * count.
     */
    public boolean isEmpty() {
        return this.sections.isEmpty();
    }
}
