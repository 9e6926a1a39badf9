/*
 * Horizontal list of comic entities, laid out by a horizontal LinearLayoutManager set at
 * construction; callers hand it an adapter and its items in one call.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.qq.reader.module.bookstore.qnative.view.HorizontalRecyclerView;
import com.qq.reader.module.comic.entity.items.ComicEntity;

import java.util.List;

public class ComicSimpleRecylerView extends HorizontalRecyclerView {
    ComicCardAdapter adapter;

    /**
     * Only the attribute constructor is provided, so the view is made by inflating a layout.
     */
    public ComicSimpleRecylerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(context);
    }

    /**
     * 设置layout
     */
    private void setLayoutManager(Context context) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager
                .HORIZONTAL, false));
    }

    /**
     * The adapter is attached to the list before its items are set, and the field keeps a
     * reference to it.
     */
    public void setRecylerAdapter(ComicCardAdapter adapter, List<? extends ComicEntity> entities) {
        this.adapter = adapter;
        this.setAdapter(this.adapter);
        adapter.setItems(entities);
    }

}
