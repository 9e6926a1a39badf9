/*
 * A bottom list dialog built on BaseDialog. Its items live in three parallel lists of ids, texts
 * and extra bundles, which addItem and clearItems keep the same length. setupListView creates the
 * adapter that reads those lists and installs the click handler. A click maps the list position
 * back to an item index, passes that item's id and bundle to the listener, and then closes the
 * dialog.
 */
package com.qq.reader.view.linearmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.qq.reader.R;
import com.qq.reader.view.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 从底部弹出的一列菜单。addItem 加入菜单项（id、文字、附带数据），点中一项时把 id 和附带数据交给
 * ItemClickListener，随后菜单关闭。
 */
public class BaseLinearMenu extends BaseDialog {

    public interface ItemClickListener {
        boolean onItemClick(int id, Bundle extras);
    }

    protected Context context;

    protected ListView listView;

    protected ItemClickListener itemClickListener;

    /**
     * Texts, ids and bundles at the same index describe one item; reasons.size() is the item count
     * the adapter reports.
     */
    protected final List<String> reasons = new ArrayList<String>();

    protected final List<Integer> reasonCodes = new ArrayList<Integer>();

    protected final List<Bundle> extras = new ArrayList<Bundle>();

    protected BaseMenuAdapter adapter;

    public BaseLinearMenu(Activity activity) {
        this.context = activity;
        listView = new ListView(activity);
        listView.setBackgroundColor(0xFFFFFFFF);
        initDialog(activity, listView, 0, TYPE_BOTTOM, true);
    }

    /**
     * 用默认的菜单项样式装配列表，子类加完表头后调用
     */
    public void setupListView() {
        adapter = new BaseMenuAdapter(context);
        listView.setAdapter(adapter);
        initList();
    }

    /**
     * 在列表上方加举报菜单的标题
     */
    public void setupHeader() {
        View header = View.inflate(context, R.layout.report_linearmenu_header, null);
        listView.addHeaderView(header, null, false);
    }

    public void initList() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header rows, so they are subtracted first: with one
                // header, position 1 is item 0. Taps on a header or footer give an index outside
                // the lists and are ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= reasonCodes.size()) {
                    return;
                }
                if (itemClickListener != null) {
                    // The listener's boolean result is not used; the menu is cancelled in either
                    // case.
                    itemClickListener.onItemClick(reasonCodes.get(index), extras.get(index));
                }
                cancel();
            }
        });
    }

    /**
     * Items added before setupListView still appear, because the adapter reads the lists once it
     * exists; the null check only skips the refresh.
     */
    public void addItem(int id, String text, Bundle data) {
        reasonCodes.add(id);
        reasons.add(text);
        extras.add(data);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public String getItemText(int id) {
        // If ids are duplicated, the text of the first one added is returned; an unknown id gives
        // null.
        int index = reasonCodes.indexOf(id);
        return index < 0 ? null : reasons.get(index);
    }

    public void clearItems() {
        reasonCodes.clear();
        reasons.clear();
        extras.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void resetItems() {
        clearItems();
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        setItemClickListener(listener);
    }

    /**
     * 菜单项的适配器：每项一个 LinearBaseMenuItemView，条目 id 即菜单项 id
     */
    public class BaseMenuAdapter extends BaseAdapter {

        protected final Context context;

        public BaseMenuAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return reasons.size();
        }

        @Override
        public Object getItem(int position) {
            return reasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return reasonCodes.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its text is reset; the cast assumes every row
            // passed back came from this adapter.
            LinearBaseMenuItemView itemView = (LinearBaseMenuItemView) convertView;
            if (itemView == null) {
                itemView = (LinearBaseMenuItemView) View.inflate(context, R.layout.linear_menu_item, null);
                // initViews runs once per newly inflated row, not on reused ones.
                itemView.initViews();
            }
            itemView.setText(reasons.get(position));
            return itemView;
        }
    }
}
