/*
 * Supplies tab views for a GridView from five parallel lists, which addItem always extends
 * together so that one index addresses one tab in each. Drawing reads only the title and the
 * selected index: the tab at the selected index is shown checked. On touch up or cancel, if a
 * listener is set, the touched position becomes selected and the listener receives that tab's id.
 * Selecting does not redraw by itself; a later notify call, such as GridMenuController.refresh,
 * does that.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends BaseAdapter
{

	/**
	 * Its size is the item count reported by getCount.
	 */
	private List<String> titles;
	
	private List<Drawable> icons;
	
	private List<Integer> ids;
	
	private List<Boolean> enabled;
	
	private List<Integer> tags;
	
	private Context context;
	
	private GridMenuController.IndexListener listener;
	
	private int layoutRes;
	
	/**
	 * This is a position rather than an id, and it starts at 0.
	 */
	private int selected;
	
	@Override
	public Object getItem(int position)
	{
		return getTitle(position);
	}

	public TabAdapter(Context context, int layoutRes){
		this.context = context;
		titles = new ArrayList<String>();
		icons = new ArrayList<Drawable>();
		ids = new ArrayList<Integer>();
		enabled = new ArrayList<Boolean>();
		tags = new ArrayList<Integer>();
		selected = 0;
		this.layoutRes = layoutRes;
	}
	
	/**
	 * Swaps in new empty lists and resets the selection to 0, but does not notify the view, so a
	 * refresh is needed to redraw.
	 */
	public void clear(){
		titles = new ArrayList<String>();
		icons = new ArrayList<Drawable>();
		ids = new ArrayList<Integer>();
		enabled = new ArrayList<Boolean>();
		tags = new ArrayList<Integer>();
		selected = 0;
	}
	
	public boolean addItem(int id, String title, Drawable icon, boolean enabled){
		// Every add returns true, so all five lists gain one entry; each new tab's tag starts at
		// -1.
		return this.titles.add(title) && this.icons.add(icon) && this.ids.add(id) && this.enabled.add(enabled) && this.tags.add(-1);
	}
	
	/**
	 * Has no range check, so an index with no tab leaves every tab unchecked.
	 */
	public void setSelected(int i){
		this.selected = i;
	}
	
	public int getSelected(){
		return this.selected;
	}
	
	@Override
	public int getCount()
	{
		return titles.size();
	}

	public String getTitle(int position){
		return titles.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return ids.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
		}
		
		// A new listener is made on each bind so that it captures this call's position, even when
		// the view is recycled.
		convertView.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:break;
				case MotionEvent.ACTION_MOVE:break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if(listener != null){
						// The selection is updated before the callback, so getSelected already
						// returns the new position inside onIndexSelected.
						setSelected(position);
						listener.onIndexSelected((int)getItemId(position));
					}
					break;
				default:break;
				}
				// Returning true consumes every touch event on the tab.
				return true;
			}
		});
		
		// A new holder is built on each call rather than kept in the view's tag.
		TabViewHolder holder = new TabViewHolder(convertView);
		holder.setName(titles.get(position));
		
		// setChecked runs after setName, so its text colour replaces the black that setName sets.
		holder.setChecked(selected == position);
		
		// 添加当前的背景
		bindBackground(holder, position);
		
		return convertView;
	}
	
	private void bindBackground(TabViewHolder holder, int position){
		
		// With only one tab, position 0 matches first, so the left variant is chosen.
		if(position == 0){
			holder.setIconResource(R.drawable.bookshelf_tab_left_btn);
		}else if (position == titles.size() - 1){
			holder.setIconResource(R.drawable.bookshelf_tab_right_btn);
		}else{
			holder.setIconResource(R.drawable.bookshelf_tab_mid_btn);
		}
		
	}
	
	private class TabViewHolder{
		
		private TextView nameView;
		
		private ImageView newView;
		
		public TabViewHolder(View view){
			nameView = (TextView) view.findViewById(R.id.menu_name);
			newView = (ImageView) view.findViewById(R.id.menu_new);
		}
		
		public void setName(String name){
			nameView.setText(name);
			nameView.setTextColor(context.getResources().getColor(R.color.textcolor_black));
		}
		
		public void setIconResource(int resId){
			
		}
		
		public void setChecked(boolean check){
			nameView.setSelected(check);
			if(check){
				nameView.setTextColor(context.getResources().getColor(R.color.textcolor_white));
			}else{
				nameView.setTextColor(context.getResources().getColor(R.color.textcolor_black));
			}
		}
	}

	public void setListener(GridMenuController.IndexListener listener)
	{
		this.listener = listener;
	}
	
}
