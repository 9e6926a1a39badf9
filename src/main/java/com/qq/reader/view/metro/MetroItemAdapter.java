/*
 * Lays a flat list of MetroItem entries out as a grid inside a ListView, where each list row is a
 * horizontal LinearLayout of columnCount MetroItemView cells. The constructor derives the column
 * count once from the panel width, and getCount reports rows rather than items. getView then lets
 * createRow slice the items for one row and fillRow reuse or inflate cells, bind them and blank
 * any leftovers. Each cell is tagged with its absolute item index, which the click handler uses to
 * look the item up and pass it to the MetroItemClickListener.
 */
package com.qq.reader.view.metro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.qq.reader.R;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

public class MetroItemAdapter extends BaseAdapter
{
    
    protected List<MetroItem> items;
    
    protected MetroItemClickListener clickListener;
    
    private int columnCount = 4;
    
    protected String emptyName = "";
    
    protected Context context;
    
    public MetroItemAdapter(Context context, int panelWidth)
    {
        this.context = context;
        int w = (int)this.context.getResources().getDimension(R.dimen.metro_h_w);
        int pad = (int)this.context.getResources().getDimension(
                R.dimen.metro_padding);
        // Usable width is the panel minus padding on both sides, divided by one cell width; e.g.
        // panel 720, padding 20 and cell 160 give 680 / 160 = 4 columns. A panel narrower than one
        // cell gives 0, which is raised to 1 so later divisions by columnCount never divide by
        // zero.
        columnCount = (panelWidth - pad - pad) / w;
        if (columnCount == 0)
        {
            columnCount = 1;
        }
    }
    
    /**
     * 设置绑定列表项
     * 
     * @param items
     *            精读列表项
     * @param emptyName
     *            特定情况下有一个默认项，此为默认项名称
     */
    public void setItems(List<MetroItem> items, String emptyName)
    {
        // The list is kept by reference, and getCount, getItem and createRow all lock on it, so
        // setItems must be called before the list view asks for rows.
        this.items = items;
        this.emptyName = emptyName;
    }
    
    @Override
    public int getCount()
    {
        synchronized (items)
        {
            // Rows are a ceiling division: 10 items in 4 columns give 2 full rows plus 1 for the
            // remainder, so 3.
            int c = items.size() / columnCount;
            if (items.size() % columnCount != 0)
            {
                ++c;
            }
            return c;
        }
    }
    
    @Override
    public Object getItem(int position)
    {
        synchronized (items)
        {
            MetroItem item = null;
            // Out-of-range positions give null instead of throwing.
            if (position < items.size() && position >= 0)
            {
                item = items.get(position);
            }
            return item;
        }
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LinearLayout row;
        // A recycled convertView is a row built here earlier, so fillRow can reuse its existing
        // cells.
        if (convertView == null)
        {
            row = (LinearLayout)LayoutInflater.from(context).inflate(
                    R.layout.category_dialog_linear, parent, false);
        }
        else
        {
            row = (LinearLayout)convertView;
        }
        return fillRow(row, createRow(position));
    }
    
    protected Drawable getItemBackground(MetroItem item)
    {
        return context.getResources().getDrawable(
                R.drawable.metro_system_item_selected);
    }
    
    private void resetView(MetroItemView view, int position)
    {
        view.setTextViewBackground(null);
        view.setSelected(false);
    }
    
    private MetroRow createRow(int rowIndex)
    {
        synchronized (items)
        {
            // Past the last row createRow gives null, and fillRow then returns the row view
            // unchanged.
            if (rowIndex >= getCount())
            {
                return null;
            }
            MetroRow row = new MetroRow(rowIndex);
            // Row r starts at item r * columnCount and takes up to columnCount items; row 2 of 10
            // items in 4 columns gets only indexes 8 and 9.
            int index = rowIndex * columnCount;
            int count = 0;
            while (index < items.size() && count < columnCount)
            {
                row.addItem(items.get(index));
                ++index;
                ++count;
            }
            return row;
        }
    }
    
    /**
     * The row index and the items for one row, as built by createRow.
     */
    private class MetroRow
    {
        
        int rowIndex;
        
        ArrayList<MetroItem> items;
        
        public MetroRow(int rowIndex)
        {
            items = new ArrayList<MetroItem>();
            this.rowIndex = rowIndex;
        }
        
        MetroRow addItem(MetroItem item)
        {
            this.items.add(item);
            return this;
        }
    }
    
    private View fillRow(LinearLayout row, MetroRow rowItem)
    {
        // Weight 1 makes every cell share the row width equally.
        android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        MetroItemView item;
        int i = 0;
        if (rowItem != null)
        {
            for (MetroItem it : rowItem.items)
            {
                // Cells are matched to items by child index, so a recycled row keeps its views and
                // only missing ones are inflated.
                View view = row.getChildAt(i);
                if (view == null)
                {
                    item = (MetroItemView)LayoutInflater.from(context).inflate(
                            R.layout.metro_item, row, false);
                    item.initViews();
                    item.setLayoutParams(lp);
                    row.addView(item);
                }
                else
                {
                    item = (MetroItemView)view;
                }
                // The tag is the absolute index into items, read back by the click handler in
                // bindItem.
                item.setPosition(rowItem.rowIndex * columnCount + i);
                bindItem(it, item);
                ++i;
            }
            // Leftover cells in a short last row are kept but cleared: no click listener, no
            // background, not selected and empty text, so a recycled row shows no stale item; with
            // 10 items in 4 columns, cells 10 and 11 are blanked.
            for (int count = i; count < columnCount; ++count)
            {
                View view = row.getChildAt(count);
                if (view == null)
                {
                    item = (MetroItemView)LayoutInflater.from(context).inflate(
                            R.layout.metro_item, row, false);
                    item.initViews();
                    item.setLayoutParams(lp);
                    row.addView(item);
                }
                else
                {
                    item = (MetroItemView)view;
                }
                int pos = rowItem.rowIndex * columnCount + count;
                item.setPosition(pos);
                item.setOnClickListener(null);
                resetView(item, pos);
                item.setDisplayName("");
            }
        }
        return row;
    }
    
    /**
     * Subclasses can override this to change how a cell shows its item; here it sets the
     * background from getItemBackground, the display name and a click listener.
     */
    protected void bindItem(MetroItem item, MetroItemView view)
    {
        view.setTextViewBackground(getItemBackground(item));
        view.setDisplayName(item.getDisplayName());
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag set by setPosition is the item's index in the full list, not its place
                // in the row.
                int id = ((Integer)v.getTag()).intValue();
                clickListener.onClick(items.get(id));
                StatProxy.onClick(v);
            }
        });
    }
    
    public void setItemClickListener(MetroItemClickListener listener)
    {
        this.clickListener = listener;
    }
    
}
