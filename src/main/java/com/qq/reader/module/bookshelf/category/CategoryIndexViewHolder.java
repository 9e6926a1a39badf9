/*
 * Caches the icon, name and count views of one category index row and sets them, rendering the
 * count as a fixed phrase around the number.
 */
package com.qq.reader.module.bookshelf.category;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;

public class CategoryIndexViewHolder {
    
    public ImageView icon;
    public TextView nameView;
    public TextView countView;
    
    public CategoryIndexViewHolder(View v) {
        icon = (ImageView) v.findViewById(R.id.categrory_index_icon);
        nameView = (TextView) v.findViewById(R.id.categrory_index_name);
        countView = (TextView) v.findViewById(R.id.categrory_index_count);
    }
    
    public void setIcon(int res) {
        icon.setImageResource(res);
    }

    public void setName(String text) {
        nameView.setText(text);
    }

    public void setCountText(int count) {
        // For example, a count of 5 gives "共5本图书".
        countView.setText("共" + count + "本图书");
    }

}
