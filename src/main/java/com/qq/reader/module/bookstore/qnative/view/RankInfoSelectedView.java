/*
 * Header row for a ranking page that shows the current sort choice and a description; tapping the
 * sort text toggles an OptionDialog of rank items. setData fills the items list and the dialog in
 * the same order, so an index chosen in the dialog maps straight into the list. That choice
 * updates the sort text and is passed to the OnSelectListener. The sort text's selected state
 * follows the dialog through its show and cancel listeners.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig.RankItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.dialog.OptionDialog;
import com.qq.reader.view.callback.ValueFilter;

import java.util.ArrayList;
import java.util.List;

public class RankInfoSelectedView extends HookLinearLayout {

    private Activity activity;

    private TextView sortText;

    private TextView descText;

    private OptionDialog sortDialog;

    private List<RankItem> items = new ArrayList();

    private OnSelectListener selectedListener;

    public RankInfoSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only an Activity context is kept; with any other context activity stays null and
        // toggleSortDialog never shows the dialog.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        LayoutInflater.from(context).inflate(R.layout.qr_layout_rank_info_selected, this, true);
        int padding = getResources().getDimensionPixelOffset(R.dimen.common_left_right_margin);
        setPadding(DisplayUtils.dip2px(14f), DisplayUtils.dip2px(12f), padding, 0);
        initViews();
    }

    public RankInfoSelectedView(Context context) {
        this(context, null);
    }

    private void initViews() {
        sortText = (TextView) findViewById(R.id.tv_rank_sort);
        descText = (TextView) findViewById(R.id.tv_rank_desc);
        sortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSortDialog();
                StatProxy.onClick(v);
            }
        });

        sortDialog = new OptionDialog(activity, 13, DisplayUtils.dip2px(134.0F), DisplayUtils.dip2px(40.0F));
        sortDialog.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_class_4));
        sortDialog.setValueFilter(new ValueFilter() {
            @Override
            public boolean accept(int index) {
                // The index is the tapped entry's position, matching items because setData adds
                // both in one loop; without a listener set, the sort text is not updated either.
                RankItem item = items.get(index);
                if (selectedListener != null) {
                    sortText.setText(item.title);
                    selectedListener.onSelect(item);
                }
                return false;
            }
        });
        sortDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                sortText.setSelected(true);
            }
        });
        sortDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sortText.setSelected(false);
            }
        });
    }

    private void toggleSortDialog() {
        if (sortDialog.isShowing()) {
            sortDialog.cancel();
        } else {
            if (activity != null && (!activity.isFinishing())) {
                sortDialog.show();
            }
        }
    }

    public void setData(NativePageConfig pageData, String desc) {
        // A null pageData leaves items and dialog as they were, but the description below is still
        // updated.
        if (pageData != null) {
            items.clear();
            sortDialog.clearItems();
            // A sort choice is offered only with two or more rank items; with none or one, items
            // stays empty, the dialog gets no entries and the sort text is hidden.
            if (pageData.getRankItems() != null && pageData.getRankItems().size() > 1) {
                items.addAll(pageData.getRankItems());
            } else {
                if (sortText != null) {
                    sortText.setVisibility(GONE);
                }
            }
            // The sort text shows the title of the selected item, the last one if several are
            // flagged; if none is flagged it keeps its previous visibility and text. Three items
            // with the second selected give three dialog entries and the second title shown.
            for (RankItem item : items) {
                sortDialog.addItem(item.title, item.selected);
                if (item.selected) {
                    sortText.setVisibility(VISIBLE);
                    sortText.setText(item.title);
                }
            }
        }
        if (!TextUtils.isEmpty(desc)) {
            descText.setText(desc);
            descText.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the description's space in the layout when there is
            // no text.
            descText.setVisibility(INVISIBLE);
        }
    }

    /**
     * Changes only the displayed text; the dialog entries and items stay as setData built them.
     */
    public void setSelectedTitle(String title) {
        if (sortText != null) {
            sortText.setText(title);
        }
    }

    public void setOnSelectedListener(OnSelectListener listener) {
        selectedListener = listener;
    }

    public interface OnSelectListener {

        void onSelect(RankItem item);
    }
}
