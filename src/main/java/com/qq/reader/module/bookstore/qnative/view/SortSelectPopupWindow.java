/*
 * Shows a full-width popup that lists filter options under section headers in a 12-span grid, and
 * lets the user toggle options within per-group limits. setData must run before the list renders,
 * because it installs the model (or a built-in default) and a fresh SortSelectAdapter. That
 * adapter reads headers and options from the model and writes each option's selected flag back
 * into it as the user taps. The save button passes that same edited model to the registered
 * OnSortSelectListener, so the listener sees the current selections.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.module.bookstore.qnative.model.BookAdvSortSelectModel;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 图书分类 分类筛选
 */
public class SortSelectPopupWindow extends PopupWindow {
    private RecyclerView recyclerView;
    private Context context;
    private OnSortSelectListener selectListener;
    /**
     * Cap for multi-select groups. Once the selected count reaches it, checking another option
     * without "全部" in its text is refused with a toast, and the labels are drawn in gray.
     */
    private int maxSelectCount = 3;//最多可选择几个
    /**
     * Cap for the groups keyed "state" and "word". Checking an option there when one is already
     * picked moves the pick instead of adding a second one.
     */
    private int maxSingleSelectCount = 1;//最多可选择几个
    /**
     * Grid width in spans. Headers take all 12, "word" options take 4 (three per row), and other
     * options take 3 (four per row).
     */
    private int spanCount = 12;
    /**
     * Fixed pixel height of every option cell, read from a dimension resource in initView.
     */
    private int itemHeight;

    /**
     * Stays null until setData, which is also where the adapter gets attached, so the grid shows
     * nothing before that call.
     */
    private BookAdvSortSelectModel model;

    public SortSelectPopupWindow(Context context) {
        super();
        this.context = context;
        initView();
    }

    @SuppressLint("NewApi")
    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and later, the MATCH_PARENT height is replaced by the space below the anchor.
        // For example, a 1920-pixel screen with the anchor's bottom edge at 300 gives a height of
        // 1620.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }

    @SuppressLint("NewApi")
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Same as the one-argument form, minus the vertical offset. A screen of 1920, an
            // anchor bottom of 300 and a yoff of 20 give 1600, so the popup still ends at the
            // screen bottom.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom - yoff;
            setHeight(h);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }

    public void setData(BookAdvSortSelectModel data) {
        // A null argument is replaced by a built-in model parsed from fixed JSON with one entry in
        // each of two groups. A parse failure is only printed, and the freshly constructed model
        // is kept.
        if (data == null) {
            model = new BookAdvSortSelectModel();
            JSONObject json;
            try {
                json = new JSONObject("{\"femaleCate\":[{\"id\":\"2\",\"keyword\":\"女生全部\"}]," +
                        "\"maleCate\":[{\"id\":\"1\",\"keyword\":\"男生全部\"}]}");
                model.parseData(json, "," + -1 + "," + -1 + "," + -1 + "," + -1 + "," + 101);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            model = data;
        }
        // A new adapter on every call makes the grid rebuild from the current model.
        recyclerView.setAdapter(new SortSelectAdapter());
    }

    private void initView() {
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bookadvstack_sort_select_layout,
                null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setTouchable(true);
        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        itemHeight = context.getResources().getDimensionPixelOffset(R.dimen.option_recycle_grid_height);
        // Translucent black overlay added after the inflated content so it draws on top of it. It
        // is visible only in night mode, where it dims the whole panel.
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(new ColorDrawable(Color.parseColor("#77000000")));
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (AppConfig.ThemeConfig.nightMode) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Passes the model itself, whose option flags the grid has been editing in place, and then
        // records the click.
        root.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onClick(v, model);
                }

                StatProxy.onClick(v);
            }
        });
        recyclerView = (RecyclerView) root.findViewById(R.id.sort_name_list);
        // The per-item span sizes are not set here; they come from the lookup the adapter installs
        // in onAttachedToRecyclerView.
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setOnSortSelectListener(OnSortSelectListener listener) {
        selectListener = listener;
    }

    public interface OnSortSelectListener {
        void onClick(View v, BookAdvSortSelectModel model);
    }

    private class SortSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // This works because getItemViewType returns a header's own position as its view type,
            // which isHeaderPosition recognizes. Option view types are shifted by 100000, clear of
            // the header keys.
            if (isHeaderPosition(viewType)) {
                View v = LayoutInflater.from(context).inflate(R.layout.book_adv_sort_select_header, parent, false);
                viewHolder = new HeaderViewHolder(v);
            } else {
                View v = LayoutInflater.from(context).inflate(R.layout.select_pref_recycle_grid_layout, parent,
                        false);
                v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                viewHolder = new OptionViewHolder(v);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (isHeaderPosition(position)) {
                ((HeaderViewHolder) holder).titleView.setText(model.getHeadersConfig().get(position));
            } else {
                // Converts the adapter position, which counts header rows, into an index into the
                // model's flat option list.
                int p = toModelPosition(position);
                final OptionViewHolder optionHolder = (OptionViewHolder) holder;
                final BookAdvSortSelectModel.SortOption option = model.get(p);
                optionHolder.checkBox.setText(option.text);
                optionHolder.checkBox.setChecked(option.selected);
                // Labels turn gray when getSelectedCount for this option reports maxSelectCount or
                // more.
                if (model.getSelectedCount(option) >= maxSelectCount) {
                    optionHolder.checkBox.setTextColor(context.getResources().getColorStateList(R.color
                            .search_option_grid_textcolor_gray));
                } else {
                    optionHolder.checkBox.setTextColor(context.getResources().getColorStateList(R.color
                            .search_option_grid_textcolor));
                }
                optionHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new state is the opposite of what the box shows. The checks below
                        // test it before anything in the model changes.
                        boolean isChecked = !optionHolder.checkBox.isChecked();
                        int alreadSelct = model.getSelectedCount(option);
                        // In "state" and "word" groups, checking while one option is already
                        // selected moves the selection to this option. Unchecking, or checking in
                        // an empty group, falls through to the plain toggle.
                        if (option.header.key.equals("state") || (option.header.key.equals("word"))) {
                            if (isChecked && alreadSelct == maxSingleSelectCount) {
                                selectExclusively(option);
                            }
                        } else {
                            // In other groups, a check beyond maxSelectCount shows a toast, and
                            // the early return leaves the model unchanged. "全部" options are exempt
                            // from the cap because checking one clears the rest of its group.
                            // Checking any other option clears that group's "全部" entry.
                            if (isChecked && alreadSelct >= maxSelectCount && !option.text.contains("全部")) {
                                CustomToast.makeToast(context,
                                        "最多可选择" + maxSelectCount + "个" + option.header.name + "条件", Toast.LENGTH_SHORT)
                                        .show();

                                StatProxy.onClick(v);
                                return;
                            } else if (option.text.contains("全部") && isChecked) {
                                selectExclusively(option);
                            } else if (isChecked) {
                                deselectAllEntry(option);
                            }
                        }
                        optionHolder.checkBox.setChecked(isChecked);
                        option.selected = isChecked;
                        // A full refresh makes the cleared siblings and the gray or normal text
                        // colors across the grid follow this change.
                        notifyDataSetChanged();
                        StatProxy.onClick(v);
                    }
                });
            }
        }

        /**
         * A position is a header exactly when the model's header SparseArray has an entry keyed by
         * that position.
         */
        private boolean isHeaderPosition(int position) {
            return model.getHeadersConfig().get(position) != null;
        }

        /**
         * Subtracts the number of headers that come before the position. With headers at 0 and 5,
         * position 3 lies between them and maps to 3 - 1 = 2. Position 7 lies past the last header
         * and maps to 7 - 2 = 5.
         */
        private int toModelPosition(int position) {
            SparseArray<String> headers = model.getHeadersConfig();
            int p = position;
            for (int i = 0; i < headers.size(); i++) {
                int key = headers.keyAt(i);
                if (position > headers.keyAt(headers.size() - 1)) {
                    p = position - headers.size();
                    break;
                }
                if (key < position && position < headers.keyAt(i + 1)) {
                    p = position - (i + 1);
                    break;
                }
            }
            return p;
        }

        @Override
        public int getItemCount() {
            // Header rows and option rows share one adapter index space, so the total is the sum
            // of both counts.
            return model.getSize() + model.getHeaderCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Each header's view type is its position, and each option's is its position plus
            // 100000, so every row has a distinct type. onCreateViewHolder relies on the header
            // case.
            return isHeaderPosition(position) ? position : (position + 100000);
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_sort_name);
            }
        }

        public class OptionViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;
            View rootView;

            public OptionViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
            }
        }

        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Headers span the full row. Options whose group key is "word" get a third of the row,
            // and all other options get a quarter.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemSpan;
                    if (isHeaderPosition(position)) {
                        itemSpan = layoutManager.getSpanCount();
                    } else {
                        int p = toModelPosition(position);
                        if (model != null && model.getSize() > 0 && model.get(p)!= null && model.get(p).header != null && model.get(p)
                                .header.key.equals("word")) {
                            itemSpan = layoutManager.getSpanCount() / 3;
                        } else {
                            itemSpan = layoutManager.getSpanCount() / 4;
                        }
                    }
                    return itemSpan;
                }
            });
        }

        /**
         * 取消全部按钮
         */
        private boolean deselectAllEntry(BookAdvSortSelectModel.SortOption option) {
            // Clears the first option in the same group whose text contains "全部", and reports
            // whether such an option was found.
            boolean res = false;
            for (int i = 0; i < model.getSize(); i++) {
                BookAdvSortSelectModel.SortOption o = model.get(i);
                if (o.text.contains("全部") && o.header.equals(option.header)) {
                    o.selected = false;
                    res = true;
                    break;
                }
            }
            return res;
        }

        /**
         * 全部按钮
         */
        private void selectExclusively(BookAdvSortSelectModel.SortOption option) {
            // Selects the given option and clears every other option in its group. Groups are
            // matched by equality of the header objects.
            option.selected = true;
            for (int i = 0; i < model.getSize(); i++) {
                BookAdvSortSelectModel.SortOption o = model.get(i);
                if (o != option) {
                    if (o.header.equals(option.header)) {
                        o.selected = false;
                    }
                }
            }
        }
    }
}
