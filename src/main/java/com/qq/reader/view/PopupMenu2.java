/*
 * Shows a popup dialog menu, built on BaseDialog, whose rows each have an icon, a title and an
 * optional info label. Rows live in MenuAdapter's list; the dialog's add, update and remove
 * methods pass straight to the adapter, and refresh() redraws the list. The constructor inflates
 * the layout, sets the panel width, shifts the window down and attaches the adapter. menuStyle
 * picks the row layout and colors, and for style 0 it swaps the night mask for an overlay that
 * show() adds and onDismiss() removes. Clicking a row sends the item id to the ValueFilter only if
 * the item is enabled, then cancels the dialog.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.callback.ValueFilter;
import com.qq.reader.view.mask.MaskUtils;
import com.qq.reader.view.statistics.JumpStatItem;

import java.util.ArrayList;

public class PopupMenu2 extends BaseDialog {

	public Context context;
	public MenuAdapter menuAdapter;
	public ListView menuList;
	private View popupView;

	public ValueFilter itemClickListener = null;
	private int menuStyle;
	private boolean nightMode;

	public PopupMenu2(Activity activity, int title, int width, int menuStyle) {
		this(activity, title, width, menuStyle, 0);
	}

	/**
	 * dialog is first used after initDialog, so the window offset, view lookups and adapter setup
	 * must stay below that call.
	 */
	public PopupMenu2(Activity activity, int title, int width, int menuStyle, final int yOffset) {
		context = activity.getApplicationContext();

		initDialog(activity, null, R.layout.top_bar_popup_menu, title, true);

		// yOffset is added to the window's current y, while setYOffset replaces y outright.
		dialog.getWindow().getAttributes().y += yOffset;
		popupView = dialog.findViewById(R.id.readpage_topbar_popup);

		// Only the panel's width is set here; its height comes from the layout.
		ViewGroup.LayoutParams lp = popupView.getLayoutParams();
		lp.width = width;
		WindowManager.LayoutParams bkWLP = dialog.getWindow().getAttributes();
		popupView.setLayoutParams(lp);
		menuList = (ListView) dialog.findViewById(R.id.menulist);
		menuAdapter = new MenuAdapter();
		menuList.setAdapter(menuAdapter);

		dialog.setCanceledOnTouchOutside(true);

        popupView.setBackgroundResource(R.drawable.readpage_popmenu_bg);

		this.menuStyle = menuStyle;
		// Style 0 turns off the night mask; it uses the overlay added in show() instead.
		if(menuStyle == 0){
			setEnableNightMask(false);
		}
	}

	public void setYOffset(int y){
		dialog.getWindow().getAttributes().y = y;
	}
	
	/**
	 * The background changes only when the mode actually changes. Rows read nightMode only when
	 * getView runs, so rows already on screen keep their old colors until refresh() rebinds them.
	 */
	public void setNightMode(boolean night){
		if(night != nightMode){
			if(night){
				popupView.setBackgroundResource(R.drawable.readpage_topbar_more_popup);
			}else{
				popupView.setBackgroundResource(R.drawable.readpage_popmenu_bg);
			}
			nightMode = night;
		}
	}
	
	@Override
	public void show(){
		// The overlay is added only for style 0, which matches the same check in onDismiss, so
		// each overlay added is later removed.
		if(menuStyle == 0){
			MaskUtils.addMaskOverlay(context, dialog, R.drawable.readpage_popmenu_bg);
		}

        super.show();
        dialog.show();
	}
	
	@Override
	public void onDismiss(){
		super.onDismiss();
		
		if(menuStyle == 0){
			MaskUtils.removeMaskOverlay(context, dialog, R.drawable.readpage_popmenu_bg);
		}
	}
	
	/**
	 * Items added this way keep order 0, so night mode shows their iconRes.
	 */
	public boolean addItem(String title, int iconRes, int id){
		return menuAdapter.addItem(title, iconRes, id, false);
	}
	
	public boolean addItem(String title, int iconRes, int order, int id, boolean hasInfo){
		return menuAdapter.addItem(title, iconRes, order, id, hasInfo);
	}

	public boolean addItem(String title, int iconRes, int order, int id, String info){
		return menuAdapter.addItem(title, iconRes, order, id, info);
	}
	
	public boolean updateItem(String title, int iconRes,  int id, boolean hasInfo){
		return menuAdapter.updateItem(title, iconRes, id, hasInfo);
	}

    /**
     * Despite its name, this calls updateItem: it only changes an existing item with this id,
     * including its enabled flag, and returns false without adding anything when no such item
     * exists.
     */
    public boolean addItem(String title, int iconRes,  int id, boolean hasInfo,boolean enable){
        return menuAdapter.updateItem(title, iconRes, id, hasInfo,enable);
    }

	public boolean updateItem(String title, int iconRes, int order, int id, boolean hasInfo){
		return menuAdapter.updateItem(title, iconRes, order, id, hasInfo);
	}
	
	public boolean updateItem(String title, int iconRes, int order, int id, String info){
		return menuAdapter.updateItem(title, iconRes, order, id, info);
	}

	public boolean removeItem(int id){
		return menuAdapter.removeItem(id);
	}
	
	public void refresh(){
		menuAdapter.notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(ValueFilter listener) {
        itemClickListener = listener;
	}

	public class MenuAdapter extends BaseAdapter {
		/**
		 * Rows appear in the order items were added. Ids are not checked for uniqueness, so with
		 * duplicate ids the update, remove and has methods act only on the first match.
		 */
		private ArrayList<MenuItem2> items = null;

		public MenuAdapter() {
			super();
			items = new ArrayList<MenuItem2>();
		}

		@Override
		public Object getItem(int arg0) {
			return getItemAt(arg0);
		}

		/**
		 * ArrayList.add always returns true, so each addItem overload reports true.
		 */
		public boolean addItem(final String title, int iconRes, int id, boolean hasInfo) {
			boolean result = items.add(new MenuItem2(title, iconRes, id, hasInfo));
			return result;
		}
		
		public boolean addItem(final String title, int iconRes, int order, int id, boolean hasInfo) {
			boolean result = items.add(new MenuItem2(title, iconRes, order, id, hasInfo));
			return result;
		}

		public boolean addItem(final String title, int iconRes, int order, int id, String info) {
			boolean result = items.add(new MenuItem2(title, iconRes, order, id, info));
			return result;
		}
		
		/**
		 * Finds the first item with this id by linear search. setId writes back the same id, so
		 * lookups keep working.
		 */
		public boolean updateItem(final String title, int iconRes, int id, boolean hasInfo){
			int len = items.size();
			for(int i = 0; i < len; i++){
				if(items.get(i).getId() == id){
					MenuItem2 item = items.get(i);
					item.setTitle(title);
					item.setId(id);
					item.setIconRes(iconRes);
					item.setHasInfo(hasInfo);
					return true;
				}
			}
			return false;
		}

        public boolean updateItem(final String title, int iconRes, int id, boolean hasInfo,boolean enable){
            int len = items.size();
            for(int i = 0; i < len; i++){
                if(items.get(i).getId() == id){
                    MenuItem2 item = items.get(i);
                    item.setTitle(title);
                    item.setId(id);
                    item.setIconRes(iconRes);
                    item.setHasInfo(hasInfo);
                    item.setEnabled(enable);
                    return true;
                }
            }
            return false;
        }
		
		public boolean updateItem(final String title, int iconRes, int order, int id, boolean hasInfo){
			int len = items.size();
			for(int i = 0; i < len; i++){
				if(items.get(i).getId() == id){
					MenuItem2 item = items.get(i);
					item.setTitle(title);
					item.setId(id);
					item.setIconRes(iconRes);
					item.setHasInfo(hasInfo);
					item.setOrder(order);
					return true;
				}
			}
			return false;
		}
		
		/**
		 * hasInfo is derived from info: null or "" gives false, and any other text gives true.
		 */
		public boolean updateItem(final String title, int iconRes, int order, int id, String info){
			int len = items.size();
			for(int i = 0; i < len; i++){
				if(items.get(i).getId() == id){
					MenuItem2 item = items.get(i);
					item.setTitle(title);
					item.setId(id);
					item.setIconRes(iconRes);
					item.setInfo(info);
					item.setHasInfo(TextUtils.isEmpty(info) ? false : true);
					item.setOrder(order);
					return true;
				}
			}
			return false;
		}

		/**
		 * Removes only the first match and returns at once, so the loop never reads past the list
		 * after it shrinks.
		 */
		public boolean removeItem(int id){
			int len = items.size();
			boolean result = false;
			for(int i = 0; i < len; i++){
				if(items.get(i).getId() == id){
					items.remove(i);
					return true;
				}
			}
			return result;
		}

		public boolean hasItem(int id) {
			int len = items.size();
			for (int i = 0; i < len; i++) {
				if (items.get(i).getId() == id)
					return true;
			}
			return false;
		}

		@Override
		public int getCount() {
			// A null list counts as empty. The constructor always creates the list, so this check
			// is only defensive.
			return (items == null) ? 0 : items.size();
		}

		/**
		 * Positions outside 0..size-1 throw IndexOutOfBoundsException from ArrayList.get.
		 */
		public MenuItem2 getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The int id is widened to long here; the click handler casts it back to int.
			return items.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			View view = null;

			// A new row is inflated only when there is no recycled view. menuStyle never changes
			// after construction, so a recycled view always uses the same layout and holds a
			// ViewHolder tag.
			if (null == convertView) {
				if(menuStyle == 0){
					view = LayoutInflater.from(context).inflate(
							R.layout.top_bar_popup_menu_item_2_wrapper, parent,
							false);
				}else{
					view = LayoutInflater.from(context).inflate(
							R.layout.top_bar_popup_menu_item_wrapper, parent,
							false);
				}

				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) view.findViewById(R.id.popupMenuItemName);
				viewHolder.infoView = (TextView) view.findViewById(R.id.popupMenuItemInfo);
				viewHolder.dividerView = view.findViewById(R.id.popupMenuItemDivider);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			
			// Night colors are the same for both styles; in day mode, the style picks the title
			// color and the divider color.
			if(nightMode){
                view.setBackgroundResource(R.drawable.popup_menu_item);
			    viewHolder.nameView.setTextColor(view.getContext().getResources().getColorStateList(R.color.text_color_c102_night));
			    viewHolder.infoView.setTextColor(view.getContext().getResources().getColor(R.color.text_color_c102));
				viewHolder.dividerView.setBackgroundColor(Color.parseColor("#000000"));
			}else{
			    if(menuStyle == 0){
                    view.setBackgroundResource(R.drawable.bookshelf_popup_menu_item_bg_selector);
					viewHolder.nameView.setTextColor(view.getContext().getResources().getColorStateList(R.color.text_color_c101));
					viewHolder.infoView.setTextColor(view.getContext().getResources().getColor(R.color.text_color_c801));
					viewHolder.dividerView.setBackgroundColor(Color.parseColor("#f5f7fa"));
                }else{
                    view.setBackgroundResource(R.drawable.bookshelf_popup_menu_item_bg_selector);
                    viewHolder.nameView.setTextColor(view.getContext().getResources().getColorStateList(R.color.text_color_c102));
                    viewHolder.infoView.setTextColor(view.getContext().getResources().getColor(R.color.text_color_c801));
					viewHolder.dividerView.setBackgroundColor(Color.parseColor("#e6e6e6"));
                }
            }
			viewHolder.nameView.setText(getItemAt(position).getTitle());

			Drawable drawable;
			// Example: in day mode, or in night mode with order 0, the icon is iconRes; in night
			// mode with order 5, the resource id 5 is loaded.
			if(!nightMode || getItemAt(position).getOrder() == 0){
				drawable = context.getResources().getDrawable(getItemAt(position).getIconRes());
			}else{
				// in night mode a non-zero order value is used as the icon resource
				drawable = context.getResources().getDrawable(getItemAt(position).getOrder());
			}
			// setCompoundDrawables draws nothing unless bounds are set, so the drawable's own size
			// is used.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),  
					drawable.getIntrinsicHeight()); 
			viewHolder.nameView.setCompoundDrawables(drawable, null, null, null);
			
			// Disabled rows are dimmed to half alpha. The click handler below checks isEnabled
			// again, so a disabled item never reaches the listener.
			if(!getItemAt(position).isEnabled()){
				viewHolder.nameView.setAlpha(0.5f);
				view.setClickable(false);
			}else{
				viewHolder.nameView.setAlpha(1f);
			}

			// The label shows when the hasInfo flag is set. If the flag is set but info is empty,
			// it shows the fixed fallback text.
			if (getItemAt(position).hasInfoVisible()) {
				viewHolder.infoView.setVisibility(View.VISIBLE);
			
				if(!TextUtils.isEmpty(getItemAt(position).info)){
					viewHolder.infoView.setText(getItemAt(position).info);
				}else{
					viewHolder.infoView.setText("已开");
				}
			} else {
				viewHolder.infoView.setVisibility(View.GONE);
			}
			
			// The last row hides its divider. Example: with 3 items, position 2 has no divider and
			// positions 0 and 1 show one.
			if(position == getCount()-1){
				viewHolder.dividerView.setVisibility(View.GONE);
			}else{
				viewHolder.dividerView.setVisibility(View.VISIBLE);
			}

			// A new listener is set on every bind, so a recycled view always reports its current
			// position. The dialog is cancelled on any click, even when the item is disabled or no
			// listener is set.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

                    if(itemClickListener != null && getItemAt(position).isEnabled()){
                        itemClickListener.accept((int)getItemId(position));
                    }
                    cancel();
                    StatProxy.onClick(v);
				}
			});

			// Rows whose view implements ViewDataBinder get the item title as a JumpStatItem for
			// click statistics.
			if(view instanceof ViewDataBinder){
				((ViewDataBinder)view).setViewData(new JumpStatItem(getItemAt(position).getTitle()));
			}

			return view;
		}

		/**
		 * Caches the three child views so a recycled row skips the findViewById lookups.
		 */
		public class ViewHolder {
			TextView nameView;
			TextView infoView;
			View dividerView;
		}
	}

	/**
	 * Holds one row's data. enabled starts true, and order starts at 0 unless a constructor sets
	 * it.
	 */
	public class MenuItem2 {
		private String title;

		private int id;

		private int iconRes;

		private boolean hasInfo;
		
		private String info;
		
		private int order;
		
		private boolean enabled = true;

		public MenuItem2(String title, int iconRes, int order, int id, String info) {
			this.title = title;
			this.id = id;
			this.iconRes = iconRes;
			this.info = info;
			// Same derivation as in updateItem: the flag is true only for non-empty info.
			this.hasInfo = TextUtils.isEmpty(info) ? false : true;
			this.order = order;
		}
		
		public MenuItem2(String title, int iconRes, int order, int id, boolean hasInfo) {
			this.title = title;
			this.id = id;
			this.iconRes = iconRes;
			this.hasInfo = hasInfo;
			this.order = order;
		}

		public MenuItem2(String title, int iconRes, int id, boolean hasInfo) {
			this.title = title;
			this.id = id;
			this.iconRes = iconRes;
			this.hasInfo = hasInfo;
		}
		
		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getIconRes() {
			return iconRes;
		}

		public void setIconRes(int iconRes) {
			this.iconRes = iconRes;
		}

		/**
		 * Returns the flag, not whether info text exists; the adapter supplies fallback text when
		 * the flag is true and info is empty.
		 */
		public boolean hasInfoVisible() {
			return hasInfo;
		}

		public void setHasInfo(boolean hasInfo) {
			this.hasInfo = hasInfo;
		}
		
		public void setInfo(String info) {
			this.info = info;
		}

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
