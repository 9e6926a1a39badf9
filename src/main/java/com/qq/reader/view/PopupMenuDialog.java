/*
 * Shows a list-style popup menu inside a dialog and reports the id of the tapped entry. Callers
 * append entries with addItem, which fills PopupMenuAdapter's parallel lists, and register a
 * ValueFilter with setItemClickListener. A tap on a row, through either the row's own click
 * handler or the ListView item listener, passes that entry's id to the filter and then cancels the
 * dialog. The listener is read at click time, so it may be set before or after items are added.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.callback.ValueFilter;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuDialog extends BaseDialog {

  public ValueFilter itemClickListener;
  public Context context;
  private View anchorView;
  public ListView listView;

  public PopupMenuAdapter adapter;

  public PopupMenuDialog(Activity context, int layoutId, int anchorId, int listViewId, int animId) {
    // The application context is kept for the adapter's inflation and resource lookups, while the
    // Activity itself goes only to initDialog.
    this.context = context.getApplicationContext();
    initDialog(context, null, layoutId, animId, true);
    anchorView = dialog.findViewById(anchorId);
    listView = (ListView) dialog.findViewById(listViewId);
    adapter = new PopupMenuAdapter();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (itemClickListener != null) {
          // The ListView supplies getItemId as the long id, so this cast returns the int given to
          // addItem.
          itemClickListener.accept((int) l);
        }
        PopupMenuDialog.this.cancel();
        StatProxy.onItemClick(this, adapterView, view, i, l);
      }
    });
  }

  @Override
  public void show() {
    dialog.show();
  }

  public boolean addItem(String name, int icon, int id) {
    return adapter.addItem(name, icon, id);
  }

  public void setItemClickListener(ValueFilter listener) {
    this.itemClickListener = listener;
  }

  public class PopupMenuAdapter extends BaseAdapter {

    private ArrayList<String> titles = new ArrayList<String>();
    List<Integer> ids = new ArrayList<Integer>();
    List<Integer> icons = new ArrayList<Integer>();

    @Override
    public Object getItem(int position) {
      return getTitle(position);
    }

    public boolean addItem(String title, int icon, int id) {
      // ArrayList.add returns true each time, so the chain appends to all three lists and keeps
      // them the same length, indexed by position; a first call with id 7 makes position 0 report
      // id 7.
      return titles.add(title) && ids.add(id) && icons.add(icon);
    }

    @Override
    public int getCount() {
      return titles.size();
    }

    public String getTitle(int position) {
      return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
      return ids.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.readpage_topbar_popupmenuitem, parent, false);
        View name = convertView.findViewById(R.id.popupMenuItemName);
        // The name TextView is cached as the tag so recycled rows skip the lookup.
        convertView.setTag(name);
      }
      final TextView textView = (TextView) convertView.getTag();
      textView.setText(getTitle(position));
      Drawable drawable = context.getResources().getDrawable(icons.get(position));
      // setCompoundDrawables uses the drawable's existing bounds, so they are set to its intrinsic
      // size first.
      drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      textView.setCompoundDrawables(drawable, null, null, null);

      // Rebuilt on every bind because a recycled row may now show a different position.
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (itemClickListener != null) {
            itemClickListener.accept((int) getItemId(position));
          }
          PopupMenuDialog.this.cancel();
          StatProxy.onClick(v);
        }
      });
      return convertView;
    }
  }
}
