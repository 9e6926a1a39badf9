/*
 * Shows a book list page with a top bar that holds a title and a filter button, which opens a sort
 * and filter popup under the bar. One selection model is shared by the popup, the button label and
 * the page's arguments. Confirming in the popup stores the model under searchParams and restarts
 * loading. Dismissing without confirming reloads the page's own model, so unconfirmed picks are
 * dropped. After each load, notifyData updates the title and the button label, and loadNextPage
 * copies the same model into each next-page bundle so paging keeps the filter; mHoldPage is cast
 * to BookAdvListPage without a check in several places, so it must be of that type.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.model.BookAdvSortSelectModel;
import com.qq.reader.module.bookstore.qnative.page.impl.BookAdvListPage;
import com.qq.reader.module.bookstore.qnative.view.SortSelectPopupWindow;
import com.qq.reader.statistics.StatProxy;

import java.io.Serializable;

public class NativePageFragmentForADVStack extends NativePageFragmentforOther
            implements SortSelectPopupWindow.OnSortSelectListener{

    private SortSelectPopupWindow mPopupWindow = null;
    private View mTopSelectorLayout = null;
    private TextView topSelectorFiltrate;
    private TextView topSelectorTitle;
    /**
     * Set by the popup's confirm callback just before that callback dismisses the popup, so the
     * dismiss listener can tell a confirm from a cancel; the listener clears it again afterwards.
     */
    private boolean isClickOkButton = false;
    /**
     * Null until the first popup open or label refresh fills it from the page; after a confirm it
     * holds the model the popup returned.
     */
    private BookAdvSortSelectModel mSelectModel = null;

    @Override
    public int getLayoutResourceId() {
        return R.layout.bookadv_stack_layout;
    }

    @Override
    protected void init(View view) {
        super.init(view);
        mTopSelectorLayout = view.findViewById(R.id.top_selector);
        topSelectorFiltrate = (TextView)view.findViewById(R.id.top_selector_filtrate);
        topSelectorTitle = (TextView)view.findViewById(R.id.top_selector_title);
        // The button starts in its neutral grey state until a load reports selected options.
        setFiltrateButtonText("筛选",R.color.text_color_c103,R.drawable.ic_book_list_filtrate_un);
        mPopupWindow = new SortSelectPopupWindow(getActivity());
        mPopupWindow.setOnSortSelectListener(this);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A dismiss without confirm drops the picks made in the popup by taking the page's
                // model again; after a confirm, onClick has already stored the chosen model and it
                // is kept.
                if (!isClickOkButton && mHoldPage instanceof BookAdvListPage){
                    mSelectModel = ((BookAdvListPage) mHoldPage).refreshSortModel();
                }
                isClickOkButton = false;
                // Runs on every dismiss, confirmed or not, so the label always matches the page's
                // current model.
                resetFiltrateButton();
            }
        });
        topSelectorFiltrate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                }else{
                    // The model is fetched lazily the first time the popup opens and reused on
                    // later opens.
                    if (mSelectModel == null){
                        mSelectModel = ((BookAdvListPage)mHoldPage).getSortModel();
                    }
                    mPopupWindow.setData(mSelectModel);
                    mPopupWindow.showAsDropDown(mTopSelectorLayout, 0, 0);
                    StatReporter.reportClicked("pn_thirdpage_aid", "", "筛选", "", "", null);
                }
                StatProxy.onClick(v);
            }
        });
    }

    private void setFiltrateButtonText(String text, int colorId, int drawableId){
        topSelectorFiltrate.setText(text);
        topSelectorFiltrate.setTextColor(getResources().getColor(colorId));
        Drawable drawable = getResources().getDrawable(drawableId);
        // setCompoundDrawables draws with the drawable's own bounds, so a 16dp square has to be
        // set first or the icon would not show at a usable size.
        drawable.setBounds(0, 0, DisplayUtils.dp2px(16f), DisplayUtils.dp2px(16f));
        topSelectorFiltrate.setCompoundDrawables(drawable, null, null, null);
        topSelectorFiltrate.setCompoundDrawablePadding(4);
    }

    public void resetFiltrateButton(){

        // Each selected option whose text contains "全部" adds 100 and any other selected option
        // adds 1. For example, one such option alone gives 100, while that option plus two others
        // gives 102.
        int count = 0;
        mSelectModel = ((BookAdvListPage)mHoldPage).getSortModel();
        if (mSelectModel != null){
            for (int i = 0 ; i < mSelectModel.getSize(); i++){
                BookAdvSortSelectModel.SortOption option = mSelectModel.get(i);
                if (option.selected){
                    if (option.text.contains("全部")){
                        count += 100;
                        // The button text is replaced here, but it is kept only when the final
                        // count is exactly 100; any other count overwrites it below.
                        topSelectorFiltrate.setText(option.text.substring(0, 2));
                    }else{
                        count++;
                    }
                }
            }

            // 0 gives the neutral label and icon, exactly 100 keeps the two-character label set
            // above in the highlighted style, and any other count shows the default label
            // highlighted.
            if (count == 0){
                setFiltrateButtonText("筛选",R.color.text_color_c103,R.drawable.ic_book_list_filtrate_un);
            }else
            if (count == 100){
                setFiltrateButtonText(topSelectorFiltrate.getText().toString(),R.color.text_color_c206,R.drawable.ic_book_list_filtrate);
            }else{
                setFiltrateButtonText("筛选",R.color.text_color_c206,R.drawable.ic_book_list_filtrate);
            }
        }
    }

    /**
     * Writes into the held page's own argument bundle, not into the fragment's entry bundle.
     */
    public void addSerializableToBundle(String key, Serializable value){
        mHoldPage.getArguments().putSerializable(key, value);

    }


    @Override
    public void refreshWithoutPulldown(boolean isSelection) {
        super.refreshWithoutPulldown(isSelection);
        // The base refresh has already run at this point; this fragment only scrolls and schedules
        // reRefresh when a pull view exists and is not already refreshing.
        if (mPullDownView == null || mPullDownView.isRefreshing()) {
            return;
        }
        if (mXListView!= null &&
                mXListView.getFirstVisiblePosition() > 0 &&
                mXListView.getChildCount() > 0) {
            mXListView.setSelection(0);
        }
        if (isSelection) {
            mPullDownView.setRefreshing(true);
        }
        // The delay before reRefresh is 0 ms for a plain refresh and 500 ms when isSelection is
        // true, which also shows the refreshing spinner.
        long refreshTime = 0;
        if (isSelection)
            refreshTime = 500;

        if(!isDetached())
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reRefresh();
                }
            }, refreshTime);
    }
    @Override
    protected Boolean configCanPullLoadMore() {
        return true;
    }

    @Override
    public void loadNextPage() {
        // 0 means no next page is loading; it is set to 1 below while the request runs, so
        // repeated load calls are ignored.
        if (mCurPageStatus == 0) {
            if (mHoldPage.hasUpdate()) { // 判断有没有下一页
                // 获取全新的一个next Bundle
                if (mNextBundle == null)
                    mNextBundle = new Bundle(enterBundle);
                long pageIndex = mHoldPage.getVersion(); // 获取当前PAGE loadmore时的Index
                // When the version is 0, neither the index nor the next-page marker is written,
                // and the reused bundle keeps whatever it already holds.
                if (pageIndex != 0) {
                    mNextBundle.putLong("KEY_PAGEINDEX", pageIndex);
                    mNextBundle.putString(
                            "URL_BUILD_PERE_SIGNAL",
                            "nextpage");
                }
                // The current sort model goes with each next-page request so later pages keep the
                // same filter.
                mNextBundle.putSerializable("searchParams", ((BookAdvListPage)mHoldPage).getSortModel());
                mNextPage = NativePageFactory.getInstance().createPage(mNextBundle,this);
                mCurPageStatus = 1;
                mNextPage.setLoadType(1001);
                NativePageLoader.getInstance().loadPage(getApplicationContext(), mNextPage, mHandler, false);
            } else if (mXListView != null) {
                // XListView没有更多页面后提示用户没有更对的页面
                mXListView.setFooterNoMore();
            }
        }
    }

    @Override
    public void onClick(View v, BookAdvSortSelectModel model) {
        // The flag must be set before dismiss(), because dismissing runs the dismiss listener at
        // once, and that listener would otherwise revert to the page's old model.
        isClickOkButton = true;
        mSelectModel = model;
        if (mHoldPage instanceof BookAdvListPage){
            if (mPopupWindow != null && mPopupWindow.isShowing()){
                mPopupWindow.dismiss();
            }
            addSerializableToBundle("searchParams", mSelectModel);
            refreshWithoutPulldown(true);
        }
    }

    @Override
    public void notifyData() {
        super.notifyData();
        // The label is recomputed after every data update, because the page's sort model can
        // change with each load.
        topSelectorTitle.setText(((BookAdvListPage)mHoldPage).getPageTitle());
        resetFiltrateButton();
    }
}
