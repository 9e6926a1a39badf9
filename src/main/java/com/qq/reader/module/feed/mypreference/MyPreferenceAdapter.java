/*
 * A list adapter that also exposes hooks to compute item type and count and to build an item view
 * by index, reusing convertView.
 */
package com.qq.reader.module.feed.mypreference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface MyPreferenceAdapter extends ListAdapter {

  public int computeItemType(int position);

  public int computeCount();

  public View createItemView(int index, View convertView, ViewGroup parent);
}
