package com.qq.reader.module.bookshelf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.qq.reader.R;

/**
 * One page of the bookshelf: its layout with a list of books (R.id.bookshelf_list). Taps and long
 * taps on the list come to the page; what it can't do itself it sends to handler.
 */
public abstract class ShelfTabView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
    protected final Activity context;
    protected final Handler handler;
    protected final View rootView;
    protected final ListView listView;
    protected FrameLayout headerContainer;
    protected View footerView;

    public ShelfTabView(int index, Activity context, Handler handler, int statusBarHeight, int tabHeight, int layoutId) {
        this.context = context;
        this.handler = handler;
        rootView = LayoutInflater.from(context).inflate(layoutId, null);
        listView = (ListView) rootView.findViewById(R.id.bookshelf_list);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    public View getRootView() {
        return rootView;
    }

    public Activity getFromActivity() {
        return context;
    }

    /**
     * Shows the loading view while the shelf loads its books.
     */
    public void setLoadingState(boolean loading) {
        rootView.findViewById(R.id.bookshelf_loading).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * The area (in the pager's coordinates) whose touches the pager leaves to the page; null when
     * the page has none.
     */
    public Rect getNoInterceptRect() {
        return null;
    }

    public abstract void onRefreshStart();

    public abstract BaseAdapter getAdapter();

    public abstract void hideFooter();

    public abstract void showFooter();
}
