/*
 * Drives a search filter bar laid out by AbsSearchTabView, with a popup list on tab 0, tab 1's
 * text hidden and tab 2 as a right-aligned filter button. Clicking a tab or the filter button
 * creates and toggles that tab's popup, then tells tabActionListener whether the popup is now
 * showing. Confirming commits every FilterTabView's choice into selectedItems, turns the selection
 * into a query string and hands it to the listeners. Tab colours and icons follow selectedItems
 * through refreshTabState. The query format depends on tabInfo.type: type 1 gives
 * actionId/actionTag values, and anything else gives named filter parameters.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.widget.FilterTabView;

import java.util.Iterator;
import java.util.List;

public class NewSearchTabView extends AbsSearchTabView {
    /**
     * Returned to the base class by getExceptId; it stays null until initSelectedState or
     * updateExceptId(0) sets it to 1.
     */
    private Integer exceptId;
    /**
     * Checked against 1 in onPopupDismiss; initSelectedState sets it to 0.
     */
    private Integer selectedFlag;

    public NewSearchTabView(Context paramContext) {
        super(paramContext, null);
    }

    public NewSearchTabView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public NewSearchTabView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Tab 2 starts with the unselected filter icon on its left, the same look that
        // resetFilterStyle restores later.
        this.tabTextViews[1].setVisibility(View.GONE);
        this.tabTextViews[2].setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_shaixuan, 0, 0, 0);
        this.tabTextViews[2].setTextColor(getDefaultTextColor(2));

        this.tabTextViews[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_class_3));
        this.tabTextViews[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_class_3));

        // The casts expect each tab container to be a LinearLayout placed inside a LinearLayout
        // parent; the 16dp margins pad the two outer edges of the bar.
        LinearLayout localLinearLayout = (LinearLayout) this.tabViews[0];
        localLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        ((LinearLayout.LayoutParams) localLinearLayout.getLayoutParams()).leftMargin = DisplayUtils.dpToPx(16.0F);

        LinearLayout localLinearLayout2 = (LinearLayout) this.tabViews[2];
        // Right gravity pushes the filter button to the far end of its container.
        localLinearLayout2.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        ((LinearLayout.LayoutParams) localLinearLayout2.getLayoutParams()).rightMargin = DisplayUtils.dpToPx(16.0F);
    }

    @Override
    protected Integer getExceptId() {
        return this.exceptId;
    }

    /**
     * Only the text view of tab 2 is shown or hidden here, not its container in tabViews.
     */
    public void showFilterButton() {
        this.tabTextViews[2].setVisibility(VISIBLE);
    }

    public void hideFilterButton() {
        this.tabTextViews[2].setVisibility(GONE);
    }

    @Override
    protected int getDefaultTextColor(int paramInt) {
        return getResources().getColor(R.color.text_color_c103);
    }

    @Override
    protected View.OnClickListener getTabClickListener(final int tabIndex) {
        return new View.OnClickListener() {
            public void onClick(View paramView) {
                try {
                    NewSearchTabView.this.initPopupWindow(tabIndex);
                    NewSearchTabView.this.togglePopupWindow(tabIndex);
                    PopupWindow localPopupWindow = NewSearchTabView.this.popupWindows.get(tabIndex);
                    if (NewSearchTabView.this.tabActionListener != null) {
                        // 0: no popup, 1: popup showing, 2: popup hidden
                        int i = 0;
                        // If popupWindows has no entry for the tab, code 0 is reported.
                        if (localPopupWindow != null) {
                            boolean bool = localPopupWindow.isShowing();
                            i = bool ? 1 : 2;
                        }
                        NewSearchTabView.this.tabActionListener.onTabClick(tabIndex, i);
                    }
                    // The refresh runs after the report so the header shows whatever selection is
                    // already stored for the tab.
                    NewSearchTabView.this.refreshTabState(tabIndex);
                } catch (Exception localException) {
                }
                // This sits outside the try, so the click is still logged when any popup step
                // throws.
                StatProxy.onClick(paramView);
            }
        };
    }

    @Override
    protected View.OnClickListener getResetClickListener(int paramInt) {
        return null;
    }

    @Override
    protected void setFilterViewsState(int paramInt, boolean paramBoolean) {
        List<FilterTabView> fs = this.filterViews.get(paramInt);
        if (fs == null) {
            return;
        }
        for (FilterTabView filterTabView : fs) {
            if (paramBoolean) {
                filterTabView.backupSelection();
                continue;
            }
            filterTabView.restoreSelection();
        }
    }

    @Override
    protected View.OnClickListener getFilterClickListener(final int tabIndex) {
        return new View.OnClickListener() {
            public void onClick(View paramView) {
                try {
                    NewSearchTabView.this.initPopupWindow(tabIndex);
                    NewSearchTabView.this.togglePopupWindow(tabIndex);
                    NewSearchTabView.this.refreshTabState(2);

                    PopupWindow localPopupWindow = NewSearchTabView.this.popupWindows.get(tabIndex);
                    if (NewSearchTabView.this.tabActionListener != null) {
                        int i = 0;
                        if (localPopupWindow != null) {
                            boolean bool = localPopupWindow.isShowing();
                            i = bool ? 1 : 2;
                        }
                        NewSearchTabView.this.tabActionListener.onTabClick(tabIndex, i);
                    }
                } catch (Exception localException) {
                }
                StatProxy.onClick(paramView);
            }
        };
    }

    /**
     * Rebuilds one tab's selectedItems: the old entries are cleared, then each filter view commits
     * its pending choice through confirmSelection and adds its selected items in view order. A
     * filter-view list must exist for the index.
     */
    private void collectSelectedData(int paramInt) {
        this.selectedItems.get(paramInt).clear();
        List<FilterTabView> localList = this.filterViews.get(paramInt);
        Iterator<FilterTabView> iterator = localList.iterator();
        while (iterator.hasNext()) {
            FilterTabView filterTabView = iterator.next();
            filterTabView.confirmSelection();
            List<SearchTabInfo.SearchTabItem> searchTabItems = filterTabView.getSelectedItems();
            this.selectedItems.get(paramInt).addAll(searchTabItems);
        }
    }

    @Override
    public View.OnClickListener getConfirmClickListener(final int tabIndex) {
        return new View.OnClickListener() {
            public void onClick(View paramView) {
                try {
                    NewSearchTabView.this.collectSelectedData(tabIndex);
                    NewSearchTabView.this.togglePopupWindow(tabIndex);
                    List<SearchTabInfo.SearchTabItem> searchTabItems = NewSearchTabView.this.getSelectedData();
                    if (NewSearchTabView.this.tabActionListener != null) {
                        NewSearchTabView.this.tabActionListener.onParasChanged(NewSearchTabView.this.buildSearchParas(searchTabItems));
                    }
                    if ((searchTabItems != null) && (searchTabItems.size() > 0) && (NewSearchTabView.this.dataSelectedListener != null)) {
                        NewSearchTabView.this.dataSelectedListener.onDataSelected(searchTabItems, NewSearchTabView.this.getInfoType());
                    }
                    NewSearchTabView.this.refreshTabState(tabIndex);
                    // Info type 5 also records a stat event, once every earlier step has finished
                    // without throwing.
                    if (NewSearchTabView.this.getInfoType() == 5) {
                        RDM.stat("event_B292", null, ReaderApplication.getApplicationImp());
                    }
                } catch (Exception e) {
                }
                StatProxy.onClick(paramView);
            }
        };
    }

    @Override
    protected void refreshTabState(int paramInt) {
        try {
            int i = 0;
            if (this.selectedItems.get(paramInt).size() > 0) {
                i = 1;
            }
            this.tabTextViews[paramInt].setTextColor(i != 0 ? getResources().getColor(R.color.search_tab_txt_selected_color) : getDefaultTextColor(paramInt));
            if (paramInt == 0) {
                this.tabTextViews[paramInt].setCompoundDrawablesWithIntrinsicBounds(0, 0, i != 0 ? R.drawable.search_tab_tv_drawable_selected_selector : R.drawable.search_tab_tv_drawable_selector, 0);
            } else if (paramInt == 2) {
                if (i != 0) {
                    setFilterSelectedStyle();
                } else {
                    resetFilterStyle();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String buildSearchParas(List<SearchTabInfo.SearchTabItem> paramList) {
        if ((this.tabInfo != null) && (this.tabInfo.type == 1)) {
            return buildActionParas(paramList);
        }
        return buildFilterParas(paramList);
    }

    /**
     * Example: the items (type 0, id 7), (type 0, id 9), (type 2, id 3) and (type 6, id 11) fill
     * slot 0 with "7:9:", trimmed to "7:9", which gives
     * "&actionId=11&actionTag=7:9,-1,3,-1,-1,10&t=1". A later item of type 1-5 overwrites an
     * earlier one of the same type. A null or empty list gives
     * "&actionId=&actionTag=,-1,-1,-1,-1,10", plus &t when tabInfo is set.
     */
    public String buildActionParas(List<SearchTabInfo.SearchTabItem> paramList) {
        // slot 0 collects the ':'-joined ids of type 0, slots 1-5 hold the single ids of types 1-5
        String[] arrayOfString = {"", "-1", "-1", "-1", "-1", "10"};
        String str = "";
        // resetItemStates runs before the loop; after it, every listed item gets state 1,
        // including items whose type has no case.
        resetItemStates();
        if (paramList != null) {
            for (int i = 0; i < paramList.size(); i++) {
                switch (paramList.get(i).type) {
                    case 0:
                        arrayOfString[0] = arrayOfString[0] + paramList.get(i).id + ":";
                        break;
                    case 1:
                        arrayOfString[1] = String.valueOf(paramList.get(i).id);
                        break;
                    case 2:
                        arrayOfString[2] = String.valueOf(paramList.get(i).id);
                        break;
                    case 3:
                        arrayOfString[3] = String.valueOf(paramList.get(i).id);
                        break;
                    case 4:
                        arrayOfString[4] = String.valueOf(paramList.get(i).id);
                        break;
                    case 5:
                        arrayOfString[5] = String.valueOf(paramList.get(i).id);
                        break;
                    case 6:
                        str = str + paramList.get(i).id + ",";
                        break;
                }
                paramList.get(i).state = 1;
            }
        }
        // The trailing ':' is dropped only when something was appended; substring(0,0) keeps an
        // empty slot empty.
        arrayOfString[0] = arrayOfString[0].substring(0, arrayOfString[0].length() > 0 ? arrayOfString[0].length() - 1 : 0);
        StringBuffer localStringBuffer = new StringBuffer();
        for (int j = 0; j < arrayOfString.length; j++) {
            localStringBuffer.append(arrayOfString[j]);
            if (j != arrayOfString.length - 1) {
                localStringBuffer.append(",");
            }
        }
        StringBuilder localStringBuilder = new StringBuilder();
        // The same trim removes the ',' that follows each type-6 id.
        localStringBuilder.append("&actionId=").append(str.substring(0, str.length() > 0 ? str.length() - 1 : 0));
        localStringBuilder.append("&actionTag=").append(localStringBuffer.toString());
        if (this.tabInfo != null) {
            localStringBuilder.append("&t=").append(this.tabInfo.type);
        }
        return localStringBuilder.toString();
    }

    /**
     * Types 1, 2, 3, 5 and 7 append their value in list order, so a repeated type appends its key
     * twice. Types 0 and 6 collect ids that are appended afterwards as comma lists, and type 4
     * adds nothing. Example: (type 1, value "1"), (type 0, id 4), (type 6, id 2) and (type 0, id
     * 5) give "&finished=1&catetoryid=2&tag=4,5", then &t. A null list gives only &t, or "" when
     * tabInfo is null.
     */
    public String buildFilterParas(List<SearchTabInfo.SearchTabItem> paramList) {
        resetItemStates();
        StringBuilder localStringBuilder = new StringBuilder();
        String tagIds = "";
        String categoryIds = "";
        if (paramList != null) {
            for (int i = 0; i < paramList.size(); i++) {
                switch (paramList.get(i).type) {
                    case 0:
                        tagIds = tagIds + paramList.get(i).id + ",";
                        break;
                    case 1:
                        localStringBuilder.append("&finished=").append(paramList.get(i).value);
                        break;
                    case 2:
                        localStringBuilder.append("&pricetype=").append(paramList.get(i).value);
                        break;
                    case 3:
                        localStringBuilder.append("&uptime=").append(paramList.get(i).value);
                        break;
                    case 5:
                        localStringBuilder.append("&ranker=").append(paramList.get(i).value);
                        break;
                    case 6:
                        categoryIds = categoryIds + paramList.get(i).id + ",";
                        break;
                    case 7:
                        localStringBuilder.append("&totalhuas=").append(paramList.get(i).value);
                        break;
                }
                paramList.get(i).state = 1;
            }
        }
        // A non-empty accumulator always ends with ',', so the last character is removed.
        if (!TextUtils.isEmpty(categoryIds)) {
            localStringBuilder.append("&catetoryid=").append(categoryIds.substring(0, categoryIds.length() - 1));
        }
        if (!TextUtils.isEmpty(tagIds)) {
            localStringBuilder.append("&tag=").append(tagIds.substring(0, tagIds.length() - 1));
        }
        if (this.tabInfo != null) {
            localStringBuilder.append("&t=").append(this.tabInfo.type);
        }
        return localStringBuilder.toString();
    }

    /**
     * Builds the query from getSelectedData, the same source the confirm listener uses.
     */
    public String getSearchParas() {
        return buildSearchParas(getSelectedData());
    }

    @Override
    protected void updateExceptId(int paramInt) {
        if (paramInt == 0) {
            this.exceptId = 1;
        }
    }

    @Override
    public void onPopupDismiss(int paramInt) {
        if ((paramInt == 0) && (this.selectedFlag == 1)) {
            this.tabViews[1].performClick();
        }
        this.tabTextViews[paramInt].setSelected(false);
    }

    @Override
    protected void initSelectedState(int paramInt) {
        this.exceptId = 1;
        this.selectedFlag = 0;

        this.tabTextViews[0].setTextColor(getResources().getColor(R.color.search_tab_txt_selected_color));
        this.tabTextViews[0].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_tab_tv_drawable_selected_selector, 0);
    }

    public SearchTabInfo getTabInfo() {
        return this.tabInfo;
    }

    @Override
    protected void setSelectedItem(int paramInt) {
        for (int i = 0; i < this.tabViews.length; i++) {
            this.tabViews[i].setSelected(paramInt == i);
            TextView localTextView = this.tabTextViews[i];
            if (i == 0) {
                localTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, paramInt == i ? R.drawable.search_tab_tv_drawable_selected_selector : R.drawable.search_tab_tv_drawable_selector, 0);
            } else if (i == 2) {
                if (paramInt == i) {
                    setFilterSelectedStyle();
                } else {
                    resetFilterStyle();
                }
            } else if (paramInt == i) {
                localTextView.setTextColor(getResources().getColor(R.color.search_tab_txt_selected_color));
            } else {
                localTextView.setTextColor(getDefaultTextColor(paramInt));
            }
        }
    }

    @Override
    protected void setFilterSelectedStyle() {
        TextView localTextView = this.tabTextViews[2];
        localTextView.setTextColor(getResources().getColor(R.color.search_tab_txt_selected_color));
        localTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_book_list_filtrate, 0, 0, 0);
    }

    protected void resetFilterStyle() {
        TextView localTextView = this.tabTextViews[2];
        localTextView.setTextColor(getDefaultTextColor(2));
        localTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_shaixuan, 0, 0, 0);
    }

}
