/*
 * Linear menu whose list begins with a header row showing a category name; the header is inflated
 * and added before setupListView, and setCategoryName can update the title at any time after
 * construction.
 */
package com.qq.reader.view.linearmenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;

public class CategoryMenu extends BaseLinearMenu {
	TextView titleView;

	public CategoryMenu(Activity context) {
		super(context);
		View header = LayoutInflater.from(this.context).inflate(
				R.layout.category_linear_menu_header_view, null);
		listView.addHeaderView(header);
		titleView = (TextView) header.findViewById(R.id.catrgory_name);
		setupListView();
	}

	public void setCategoryName(CharSequence name) {
		titleView.setText(name);
	}
}
