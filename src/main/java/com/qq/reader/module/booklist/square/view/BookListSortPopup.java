/*
 * Shows a full-screen drop-down of book-list sort options grouped under section headers. It lets
 * the user toggle them and hands the selection model back when the save button is pressed. The
 * constructor builds the content view and grid once. updateData then installs a model, or a
 * built-in default, together with a fresh SortGridAdapter, so it must run before the grid shows
 * anything. The adapter writes the selected flags straight onto the model's items, so the listener
 * receives the same instance the user edited. Within a section at most maxSelect specific options
 * can be ticked, and an option whose name contains 全部 excludes the others.
 */
package com.qq.reader.module.booklist.square.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.module.booklist.square.model.BookListSortSelectModel;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersAdapter;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersGridView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

import org.json.JSONArray;
import org.json.JSONException;

class BookListSortPopup extends PopupWindow {

	/**
	 * Null until updateData runs, and every adapter call dereferences it.
	 */
	private BookListSortSelectModel model;
	interface SortSelectListener {
		void onClick(View selectView, BookListSortSelectModel parcel);
	}

	/**
	 * Cap on ticked specific options, compared with model.getSelectedCount when a new one is
	 * ticked; items whose name contains 全部 are exempt.
	 */
	private int maxSelect = 3;
	private SortSelectListener listener;

	private Context context;

	/**
	 * Row height in pixels for every grid cell, read once in initView from a dimension resource.
	 */
	private int gridHeight;

	BookListSortPopup(Context context) {
		this.context = context;

		initView();
	}

	@Override
	public void showAsDropDown(View anchor) {
		// From API 24 the height is recomputed to fill only the space below the anchor: a
		// 1920-pixel screen with the anchor's visible bottom at 300 gives 1620.
		if (Build.VERSION.SDK_INT >= 24) {
			Rect visibleFrame = new Rect();
			anchor.getGlobalVisibleRect(visibleFrame);
			int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
			setHeight(height);
		}
		super.showAsDropDown(anchor);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		if (Build.VERSION.SDK_INT >= 24) {
			Rect visibleFrame = new Rect();
			anchor.getGlobalVisibleRect(visibleFrame);
			// Like the one-argument form but also subtracts the vertical offset, so with yoff 100
			// the example above gives 1520.
			int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom - yoff;
			setHeight(height);
		}
		super.showAsDropDown(anchor, xoff, yoff);
	}

	public void updateData(BookListSortSelectModel model) {
		// A null model falls back to three default sections, each holding one 全部 option, with only
		// the first marked isSelect true; if parsing throws, the empty model stays and the grid
		// shows nothing.
		if (null == model) {
			this.model = new BookListSortSelectModel();
			try {
				this.model.parseData(
						new JSONArray("[{\"paramList\":[{\"id\":20000,\"isSelect\":true,\"name\":\"男生全部\"}],\"title\":\"男生\",\"type\":1},{\"paramList\":[{\"id\":10000,\"isSelect\":false,\"name\":\"出版全部\"}],\"title\":\"出版\",\"type\":3},{\"paramList\":[{\"id\":30000,\"isSelect\":false,\"name\":\"女生全部\"}],\"title\":\"女生\",\"type\":2}]"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			this.model = model;
		}
		// A new adapter on each call makes the grid rebuild from the new model.
		gridView.setAdapter(new SortGridAdapter());
	}

	private StickyGridHeadersGridView gridView;

	private void initView() {
		ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.booklist_sort_select_layout, null);
		setContentView(view);
		// Matches the parent in both directions; showAsDropDown may replace the height on API 24
		// and later.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setTouchable(true);
		setOutsideTouchable(false);
		setFocusable(true);
		// The background drawable has no bitmap, so nothing is painted behind the layout.
		setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
		gridHeight = context.getResources().getDimensionPixelOffset(R.dimen.search_option_grid_height);
		// Semi-transparent black overlay, added after the inflated children so it draws over them
		// across the whole popup when visible.
		ImageView mask = new ImageView(context);
		mask.setImageDrawable(new ColorDrawable(Color.parseColor("#77000000")));
		view.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		AppConfig.ThemeConfig theme = null;
		if (theme.nightMode)
			mask.setVisibility(View.VISIBLE);
		else
			mask.setVisibility(View.GONE);
		// Save passes the edited model itself to the listener; nothing here dismisses the popup.
		view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null){
					listener.onClick(view, model);
				}
				StatProxy.onClick(view);
			}
		});
		gridView = (StickyGridHeadersGridView) view.findViewById(R.id.sort_name_list);
		gridView.setAreHeadersSticky(false);
	}

	/**
	 * Presents the model as one flat item list split into header sections; positions run across
	 * all sections, and getCountForHeader gives each section's length.
	 */
	private class SortGridAdapter extends BaseAdapter implements StickyGridHeadersAdapter {
		public SortGridAdapter() {
		}

		@Override
		public Object getItem(int arg0) {
			return getItemModel(arg0);
		}

		@Override
		public int getCountForHeader(int section) {
			return model.getCountForHeader(section);
		}

		@Override
		public int getHeaderCount() {
			return model.getHeaderCount();
		}

		@Override
		public View getHeaderView(int section, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.book_list_sort_select_header, null);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_sort_name);
			// The divider shows only on inner sections: with 4 headers, sections 1 and 2 get it
			// and sections 0 and 3 do not.
			convertView.findViewById(R.id.divider_line)
					.setVisibility((section != getHeaderCount() - 1 && section != 0) ? View.VISIBLE : View.GONE);
			// The last section's title is drawn at text size 0, which hides its text while keeping
			// the header view.
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, section == getHeaderCount() - 1 ? 0
					: context.getResources().getDimensionPixelOffset(R.dimen.text_size_class_3));
			tvName.setText(model.getHeaderName(section));
			return convertView;
		}

		@Override
		public int getCount() {
			return model.getSize();
		}

		public BookListSortSelectModel.SortItem getItemModel(int position) {
			return model.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return getItemModel(arg0).id;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup parent) {
			if (arg1 == null) {
				// Only newly inflated cells get the fixed gridHeight params; recycled cells keep
				// theirs.
				arg1 = View.inflate(context, R.layout.select_pref_grid_layout, null);
				arg1.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, gridHeight));
			}

			final BookListSortSelectModel.SortItem item = model.get(arg0);

			final CheckBox tv = (CheckBox) arg1.findViewById(R.id.cb_select);
			tv.setText(item.name);
			tv.setChecked(item.selected);

			// A new listener is bound on every bind, so it captures the current item and checkbox.
			arg1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// last is the state the tap asks for, the inverse of what the checkbox shows
					// now.
					boolean last = !tv.isChecked();
					int currentSelected = model.getSelectedCount(item);

					// Only ticking a specific option is capped: with maxSelect 3 and a count of 3,
					// a fourth tick shows a toast naming the section title and changes nothing;
					// unticking and 全部 options pass.
					if (last && currentSelected >= maxSelect && !item.name.contains("全部")) {
						CustomToast.makeToast(context, "最多可选择" + maxSelect + "个" + item.header.title + "条件", Toast.LENGTH_SHORT)
								.show();
						StatProxy.onClick(v);
					} else {
						// Ticking 全部 clears its section's other options, ticking a specific option
						// clears that section's 全部 option, and unticking changes only this item.
						if (item.name.contains("全部")) {
							if (last)
								selectExclusive(item);
						} else {
							if (last) {
								uncheckAllOptionFor(item);
							}
						}

						// The checkbox and the model flag are both updated, then
						// notifyDataSetChanged redraws the cells whose flags the helpers changed.
						tv.setChecked(last);
						item.selected = last;

						notifyDataSetChanged();
						StatProxy.onClick(v);
					}
				}
			});
			return arg1;
		}

		// 如果选中这一项，必要的话取消对应header的全部选择
		private boolean uncheckAllOptionFor(BookListSortSelectModel.SortItem item) {
			// Scans every position and clears only the first 全部 item found in the same section,
			// returning whether one was found.
			boolean removeAll = false;
			for (int j = 0; j < getCount(); j++) {
				BookListSortSelectModel.SortItem tempItem = model.get(j);
				if (tempItem.name.contains("全部") && tempItem.header.equals(item.header)) {
					tempItem.selected = false;
					removeAll = true;
					break;
				}
			}
			return removeAll;
		}

		// 选中它，取消同一header下的其他选项
		private void selectExclusive(BookListSortSelectModel.SortItem item) {
			// Sections are matched with equals on header and the tapped item is skipped by
			// reference, so it alone stays selected in its section.
			item.selected = true;
			for (int j = 0; j < getCount(); j++) {
				BookListSortSelectModel.SortItem tempItem = model.get(j);
				if (tempItem != item && tempItem.header.equals(item.header)) {
					tempItem.selected = false;
				}
			}
		}
	}

	public void setListener(SortSelectListener listener) {
		this.listener = listener;
	}

}
