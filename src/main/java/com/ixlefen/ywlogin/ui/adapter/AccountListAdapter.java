/*
 * Binds an array of strings to list rows. Each row is inflated once from
 * ywlogin_account_login_choose, and its txtItem view gets the item's text.
 */
package com.ixlefen.ywlogin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlefen.ywlogin.ui.R;

public class AccountListAdapter extends ArrayAdapter<String> {

	protected LayoutInflater mInflater;

	public AccountListAdapter(Context context,
			int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			View view = mInflater.inflate(R.layout.ywlogin_account_login_choose, null);
			convertView = view;
		}

		// A null item leaves the row's text untouched, so a recycled row keeps showing the
		// previous item's text.
		if (getItem(position) != null) {
			TextView textView = (TextView) convertView.findViewById(R.id.txtItem);
			textView.setText(getItem(position));
		}
		return convertView;
	}


}
