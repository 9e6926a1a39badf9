/*
 * Reader's menu dialog: a grid of icon-and-label entries plus a separate text-to-speech button,
 * each reporting an integer action id to a MenuItemListener and then cancelling the dialog.
 * Callers add entries with addMenuItem or addMenuItemWithNightIcon, which resolve drawable
 * resources and append to MenuAdapter's parallel lists; updateMenuItem edits an entry in place and
 * refreshMenu redraws the grid. Day or night styling follows AppConfig.ThemeConfig.nightMode, read
 * in the constructor and on every getView. The dialog also acts as a HighLightHost, fetching its
 * highlight area lazily from a provider.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

public class ReaderMenuDialog extends BaseDialog implements HighLightHost {

	private GridView gridView;
	private LinearLayout extContainer;
	private Context context;

	private MenuAdapter menuAdapter;
	private MenuItemListener menuItemListener;

	private HighlightAreaProvider highlightProvider;
	private HighLightArea highlightArea;
	private ImageView advIcon, ttsIcon;

	public ReaderMenuDialog(Activity context, int columnCount) {

		this.context = context;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated here so the TTS button, column count and extension container are set up before
		// the view is handed to initDialog.
		View view = li.inflate(R.layout.readermenu, null);

		advIcon = view.findViewById(R.id.iv_float_adv);
		ttsIcon = view.findViewById(R.id.iv_tts);
		ttsIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menuItemListener != null) {
					// The TTS button sends the fixed action id 15; the dialog is cancelled only
					// when a listener is set, but the click is logged either way.
					menuItemListener.onMenuItemClick(15);
					ReaderMenuDialog.this.cancel();
				}
				StatProxy.onClick(v);
			}
		});
		GridView gv = view.findViewById(R.id.gridview);
		gv.setNumColumns(columnCount);
		extContainer = view.findViewById(R.id.ll_ext_container);

		initDialog(context, view, R.layout.readermenu, true, false, true);
		ScreenModeUtils.setStatusBar(dialog.getContext(), dialog.getWindow(), true);
		gridView = (GridView) dialog.findViewById(R.id.gridview);

		menuAdapter = new MenuAdapter(this.context);
		gridView.setAdapter(menuAdapter);

		// Applies styling for the current theme flag; a later theme switch needs another call.
		setNightMode(AppConfig.ThemeConfig.nightMode);
	}

	@Override
	public void show() {
		dialog.show();
	}
	
	public void setMenuItemListener(MenuItemListener l) {
		menuItemListener = l;
	}
	
	public boolean addMenuItem(int id,String name,int icon) {
		if(menuAdapter != null) {
			// Entries added this way reuse the day icon as the night icon and start with no badge
			// and a zero count.
			return menuAdapter.addItem(id, name, context.getResources().getDrawable(icon),false,0);
		}else {
			return false;
		}
	}
	
	public boolean addMenuItemWithNightIcon(int id, String name, int dayIcon, int nightIcon,boolean isNewFun,int count) {
		if(menuAdapter != null) {
			return menuAdapter.addItemWithNightIcon(
					id,
					name,
					context.getResources().getDrawable(dayIcon),
					context.getResources().getDrawable(nightIcon),
					isNewFun,
					count
			);
		}else {
			return false;
		}
	}
	
	public boolean addMenuItemWithNightIcon(int id,String name,int dayIcon,int nightIcon,boolean isNewFun) {
		if(menuAdapter != null) {
			return menuAdapter.addItemWithNightIcon(
					id,
					name,
					context.getResources().getDrawable(dayIcon),
					context.getResources().getDrawable(nightIcon),
					isNewFun,
					0
			);
		}else {
			return false;
		}
	}
	
	
	
	/**
	 * Changes appear on screen only after refreshMenu.
	 */
	public void updateMenuItem(int id, String name, int icon,boolean isNewFun,int count) {
		if(menuAdapter != null) {
			menuAdapter.updateItem(id, name, context.getResources().getDrawable(icon), isNewFun,count);
		}
	}
	
	public void updateMenuItem(int id, String name, int icon,boolean isNewFun) {
		if(menuAdapter != null) {
			menuAdapter.updateItem(id, name, context.getResources().getDrawable(icon), isNewFun,0);
		}
	}
	
	public void refreshMenu() {
		menuAdapter.notifyDataSetChanged();
	}
	
	public void updateColumns() {
		// One column per entry puts every entry in a single row; five entries give five columns.
		gridView.setNumColumns(menuAdapter.getCount());
	}
	
    public void setNightMode(boolean isNightMode) {
        if (isNightMode) {
            dialog.findViewById(R.id.top_shadow).setVisibility(View.GONE);
            gridView.setBackgroundResource(R.color.commonsetting_bg_color_night);
            ttsIcon.setBackgroundResource(R.drawable.shape_circle_gray_tts_btn);
            ttsIcon.setImageResource(R.drawable.menu_icon_tts_nor_night);
        } else {
            dialog.findViewById(R.id.top_shadow).setVisibility(View.VISIBLE);
            gridView.setBackgroundResource(R.color.commonsetting_bg_color);
            ttsIcon.setBackgroundResource(R.drawable.shape_circle_gray_tts_btn);
            ttsIcon.setImageResource(R.drawable.menu_icon_tts_nor);
        }
    }

	private class MenuAdapter extends BaseAdapter {

		Context context;
		List<String> titles;
		List<Drawable> icons;
		List<Integer> ids;
		List<Boolean> newFlags;
		List<Integer> counts;
		List<Drawable> nightIcons;
		

		@Override
		public Object getItem(int position) {
			return getTitle(position);
		}

		public MenuAdapter(Context context) {
			this.context = context;
			titles = new ArrayList<String>();
			icons = new ArrayList<Drawable>();
			ids = new ArrayList<Integer>();
			newFlags = new ArrayList<Boolean>();
			counts = new ArrayList<Integer>();
			nightIcons = new ArrayList<Drawable>();
		}

		public boolean addItem(int id, String title, Drawable icon,boolean isNewFun,int count) {
			// All six lists grow together, since ArrayList.add returns true each time, so one
			// index addresses one entry across every list.
			return titles.add(title) && icons.add(icon) && ids.add(id)&&newFlags.add(isNewFun)&&counts.add(count)&&nightIcons.add(icon);
		}

		public boolean addItemWithNightIcon(int id, String title, Drawable dayIcon, Drawable nightIcon, boolean isNewFun, int count) {
			return titles.add(title) && icons.add(dayIcon) && ids.add(id)&&newFlags.add(isNewFun)&&counts.add(count)&&nightIcons.add(nightIcon);
		}

		public void updateItem(int id,String name,Drawable icon,boolean isNewFun,int count) {
			// Linear search by id that stops at the first match; with no match nothing changes.
			// The night icon is not replaced, so an entry added with its own night icon keeps it.
			for(int i = 0; i < ids.size(); i++){
				if(getItemId(i) == id){
					titles.set(i, name);
					icons.set(i, icon);
					newFlags.set(i, isNewFun);
					counts.set(i, count);
					break;
				}
			}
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
				LayoutInflater li = LayoutInflater.from(context);
				convertView = li.inflate(R.layout.menuitem, null);
				convertView.setTag(new MenuItemHolder(convertView));
			}
			MenuItemHolder menuIH = (MenuItemHolder) convertView.getTag();
			// The flag is read on each bind, so refreshMenu after a theme switch swaps icons and
			// text colours.
			if (AppConfig.ThemeConfig.nightMode) {
				menuIH.setIcon(nightIcons.get(position));
				menuIH.nameView.setTextColor(context.getResources().getColorStateList(R.color.skin_set_read_page_menu_item_nightmode_selector));
			} else {
				menuIH.setIcon(icons.get(position));
				menuIH.nameView.setTextColor(context.getResources().getColorStateList(R.color.skin_set_read_page_menu_item_daymode_textcolor_selector));
			}
			if (newFlags.get(position)) {
				menuIH.setNewVisible(true);
			}else {
				menuIH.setNewVisible(false);
			}
			
			// A positive count replaces the title: count 0 shows the title, while count 12 shows
			// CountFormatter's text for 12.
			if (counts.get(position) > 0) {
				menuIH.setName("" + CountFormatter.format((long) counts.get(position).intValue()));
			}else {
				menuIH.setName(titles.get(position));
			}
			
			// Only the label gets the listener, rebuilt each bind because recycled views change
			// position; as with the TTS button, cancel happens only when a listener is set.
			menuIH.nameView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (menuItemListener != null) {
						menuItemListener.onMenuItemClick((int) getItemId(position));
						ReaderMenuDialog.this.cancel();
					}
					StatProxy.onClick(v);
				}
			});
			return convertView;
		}

		private class MenuItemHolder {

			public MenuItemHolder(View convertView) {
				nameView = (TextView) convertView.findViewById(R.id.menu_name);
				newBadge = (TextView) convertView.findViewById(R.id.menu_new);
			}

			public TextView nameView;
			public TextView newBadge;

			public void setIcon(Drawable icon) {
				// The icon sits above the text and is sized to its intrinsic bounds.
				nameView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			}

			public void setName(String name) {
				nameView.setText(name);
			}

			public void setNewVisible(boolean visible){
				// INVISIBLE rather than GONE keeps the badge's space, so labels do not shift when
				// it toggles.
				newBadge.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			}

		}

	}

	public interface HighlightAreaProvider{
		HighLightArea getArea(int areaWidth);
	}
	
	/**
	 * The boolean result is not read anywhere in this class.
	 */
	public interface MenuItemListener {

		/**
		 * 
		 * @param act
		 *            The menu item's identity
		 */
		boolean onMenuItemClick(int act);
	}

	public void setHighlightProvider(HighlightAreaProvider provider){
		highlightProvider = provider;
	}

	@Override
	public HighLightArea getHighLightArea(int areaWidth) {
		// The first non-null area is cached and returned for every later areaWidth; a null result
		// means the provider is asked again next time.
		if(highlightArea == null && highlightProvider != null){
			highlightArea = highlightProvider.getArea(areaWidth);
		}
		return highlightArea;
	}

	@Override
	public void dismiss(int act) {

	}
}
