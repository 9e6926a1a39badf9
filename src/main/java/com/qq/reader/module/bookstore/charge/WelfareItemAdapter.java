/*
 * Feeds the welfare grid: each cell is a rounded image loaded from the item's image URL. When the
 * item's value is non-empty, tapping the image hands that value to URLCenter. Views are recycled
 * through a WelfareItemHolder kept in each cell's tag.
 */
package com.qq.reader.module.bookstore.charge;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.RoundImageView;

import java.util.List;

class WelfareItemAdapter extends BaseAdapter {
	private List<WelfareItem> items;
	private Activity activity;
	private LayoutInflater inflater;

	public WelfareItemAdapter(Activity activity, List<WelfareItem> list) {
		this.items = list;
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WelfareItemHolder holder = null;
		// A recycled view brings its holder in its tag, so inflating and the view lookup happen
		// only when a new cell view is made.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.welfare_activitie_item, null);
			holder = new WelfareItemHolder();
			holder.image = (RoundImageView) convertView.findViewById(R.id.roundImageView);
			convertView.setTag(holder);
		}else{
			holder = (WelfareItemHolder) convertView.getTag();
		}
		
		final WelfareItem item = this.items.get(position);
		if(item != null){
			ImageLoader.getInstance(this.activity).displayImage(item.getImageUrl(), holder.image);
			// An item with a null or empty value gets no click handler.
			if(item.getValue() != null && !TextUtils.isEmpty(item.getValue())){
				holder.image.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Errors from executing the value are printed and caught, so a bad value
						// does not end the tap with an exception.
						try {
							URLCenter.excuteURL(activity, item.getValue());
						} catch (Exception e) {
							e.printStackTrace();
						}
						StatProxy.onClick(v);
					}
				});
			} else {
				// A recycled view may still carry the previous item's handler, so it is cleared
				// here.
				holder.image.setOnClickListener(null);
			}
		}

		return convertView;
	}

}
