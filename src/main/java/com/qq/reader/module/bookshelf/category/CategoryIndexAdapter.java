/*
 * Feeds the category index list from a list of MetroItem, one row per item, with an icon chosen by
 * item id, the display name and a book count. The list can be swapped through setItems. getCount
 * and getItem guard against a null list and out-of-range positions, so an empty or missing list
 * shows no rows.
 */
package com.qq.reader.module.bookshelf.category;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qq.reader.R;
import com.qq.reader.view.metro.MetroItem;

import java.util.ArrayList;

public class CategoryIndexAdapter extends BaseAdapter {
    
    private Context context;
    private Handler handler;
    private ArrayList<MetroItem> items;
    private int[] icons = new int[] {
            R.drawable.profile_account_icon,
            R.drawable.profile_shoppinglist_icon,
            R.drawable.profile_notes_icon,
            R.drawable.profile_cloudshelf_icon,
            R.drawable.profile_plugin_icon,
            R.drawable.profile_about_icon
            };
    
    public CategoryIndexAdapter(Context context, Handler handler, ArrayList<MetroItem> items){
        this.context = context;
        this.handler = handler;
        this.items = items;
    }

    @Override
    public int getCount() {
        if( null != items){
            return items.size();
        }
        
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a null list give null, which getView treats as nothing to
        // bind.
        if( null != items && position >= 0 && position < items.size()){
            return items.get(position);
        }
        
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryIndexViewHolder viewHolder;
        
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_index_list_item, null);
            viewHolder = new CategoryIndexViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryIndexViewHolder) convertView.getTag();
        }
        
        MetroItem item = (MetroItem) getItem(position);
        if (item != null) {
            // Ids 10001 and 10002 get their own icons, and all other categories share the default
            // one.
            if (item.getId() == 10001) {
                viewHolder.setIcon(R.drawable.category_icon_cloud);
            } else if (item.getId() == 10002) {
                viewHolder.setIcon(R.drawable.category_icon_local);
            } else {
                viewHolder.setIcon(R.drawable.category_icon_default);
            }
            viewHolder.setName(item.getDisplayName());
            viewHolder.setCountText(item.getCount());

        }
        
        return convertView;
    }
    
    /**
     * Replaces the list reference only, and the list view redraws only after notifyDataSetChanged
     * is called.
     */
    public synchronized void setItems(ArrayList<MetroItem> items){
        this.items = items;
    }

}
