/*
 * Builds a dropdown menu in a PopupWindow holding a ListView of text rows, each carrying an
 * integer id. addItem appends to the inner adapter. showAt anchors the window below a view, with a
 * horizontal offset chosen by menuType. Clicking a row passes its id to the ValueFilter listener,
 * dismisses the window and reports the click to StatProxy. The window is focusable only while
 * shown: showAt turns focus on and the dismiss listener turns it off.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.callback.ValueFilter;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu
{
	private PopupWindow popupWindow;
	private int menuType;
	public Context context;
	public ListView listView;
	public PopupMenuAdapter menuAdapter;
	public ValueFilter itemListener;

	public PopupMenu(){
		
	}

	public PopupMenu(android.app.Activity activity, int menuType)
	{
		this.context = activity.getApplicationContext();
		this.menuType = menuType;
		int popupWidth;
		int popupHeight;

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View popwinLayout = layoutInflater.inflate(R.layout.popup_menu, null);

		// The size is derived from two AppConfig counters: two thirds of one for the width and
		// half of the other for the height. For example, 900 gives a width of 600.
		popupWidth = AppConfig.failCount * 2 / 3;
		popupHeight = AppConfig.pendingTaskCount / 2;

		// Menu type 5 uses its own background, halves the width and lets the height wrap its
		// content.
		if(menuType == 5){
			// 右下角的弹出框
			popwinLayout.findViewById(R.id.popup).setBackgroundResource(R.drawable.readpage_topbar_more_popup);
			popupWidth = popupWidth / 2;
		 	popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		
		popupWindow = new android.widget.PopupWindow(popwinLayout, popupWidth,
				popupHeight);
		popupWindow.setOutsideTouchable(true);
		// A background drawable together with setOutsideTouchable lets touches outside the window
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{

			public void onDismiss()
			{
				popupWindow.setFocusable(false);
			}
		});

		listView = (ListView) popwinLayout.findViewById(R.id.menulist);

		menuAdapter = new PopupMenuAdapter();
		listView.setAdapter(menuAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id)
			{
				if (itemListener != null)
				{
					// The id here is the one given to addItem for this row, as returned by the
					// adapter's getItemId, rather than the row's position.
					itemListener.accept((int) id);
				}
				popupWindow.dismiss();
				StatProxy.onItemClick(this, adapter, view, position, id);
			}
		});
	}

	/**
	 * 显示在指定view下面
	 */
	public void showAt(View view)
	{
		int xPos;
		// With an anchor 400 wide and a window 300 wide, type 17 gives 200 - 150 = 50, which
		// centres the window. Type 5 gives 100, which aligns the right edges. Any other type gives
		// 0, which aligns the left edges.
		if(menuType == 17){
			xPos = view.getWidth() / 2 - popupWindow.getWidth() / 2;
		}else if(menuType == 5){
			xPos = view.getWidth() - popupWindow.getWidth();
		}else{
			xPos = 0;
		}
		
		MonitorLog.debug("coder", "xPos:"+xPos);
		popupWindow.showAsDropDown(view, xPos, 0);
		// Focus is enabled only after the window is shown, and update applies that change to the
		// window that is already visible.
		popupWindow.setFocusable(true);
		popupWindow.update();
	}

	public boolean addItem(String text, int id)
	{
		return this.menuAdapter.addItem(text, id);
	}

	public void setItemListener(ValueFilter listener)
	{
		this.itemListener = listener;
	}

	public class PopupMenuAdapter extends BaseAdapter
	{

		private ArrayList<String> items;
		List<Integer> itemIds;

		public PopupMenuAdapter()
		{
			items = new ArrayList<String>();
			itemIds = new ArrayList<Integer>();
		}

		public Object getItem(int position)
		{
			return getItemText(position);
		}

		public boolean addItem(String text, int id)
		{
			// ArrayList.add returns true, so both lists grow together and a row's text and id
			// share one index.
			return this.items.add(text) && this.itemIds.add(new Integer(id));
		}

		public int getCount()
		{
			return this.items.size();
		}

		public String getItemText(int position)
		{
			return this.items.get(position);
		}

		public long getItemId(int position)
		{
			return itemIds.get(position);
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.popupmenuitem, parent, false);
				// Caching the TextView in the tag lets recycled rows skip findViewById.
				convertView.setTag(convertView
						.findViewById(R.id.popupMenuItemName));

			}
			((TextView) convertView.getTag())
					.setText(this.getItemText(position));
			return convertView;
		}
	}
}
