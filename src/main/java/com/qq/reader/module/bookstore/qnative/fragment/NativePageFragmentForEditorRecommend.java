/*
 * Shows an editor-recommended list with its own layout and its own XListView footer, built on the
 * base native page fragment. notifyData handles two cases. When a next page has finished loading
 * (mCurPageStatus 1), it appends that page to the held page and tries to keep the scroll position.
 * Otherwise it builds the first screen from the held page's cards or shows the empty view.
 * initCardListView creates the list once and then wires the load-more listener, which posts
 * message 500005 to mHandler, unless the page has no more data or is an AutoLoadPage.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseListCard;
import com.qq.reader.module.bookstore.qnative.page.JsonNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.AutoLoadPage;
import com.qq.reader.view.pullupdownlist.XListView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

import java.util.List;

/**
 *
 * 编辑推荐的特殊展示
 */
public class NativePageFragmentForEditorRecommend extends NativePageFragmentforOther {

    /**
     * Replaces the default footer layout with editorrecommend_xlistview_footer but fills the same
     * inherited fields, so the base footer's state changes still work.
     */
    class EditorRecommendFooter extends XListViewFooter{

        public EditorRecommendFooter(Context context) {
            super(context);
        }

        @Override
        protected void initView(Context context) {
            mContext = context;
            mFooterLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.editorrecommend_xlistview_footer, null);
            addView(mFooterLayout);
            mContentView=mFooterLayout.findViewById(R.id.xlistview_footer_content);
            mProgressBar=mFooterLayout.findViewById(R.id.xlistview_footer_progressbar);
            mHintView=(TextView)mFooterLayout.findViewById(R.id.classic_footer_hint_textview);
            // Searching from the footer itself finds the divider because mFooterLayout has just
            // been added as its child.
            mDividerView=findViewById(R.id.xlistview_footer_divider);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super
                .onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutResourceId() {
       return R.layout.editor_recommend_fragment_layout;
    }

    @Override
    public void notifyData() {
        // A detached fragment ignores late load results.
        if (isDetached())
            return;
        // 加载下页的面数据
        if (mNextPage != null && mCurPageStatus == 1) {
            // An empty next page is taken as the end of the list.
            if (mNextPage.getCards().size() > 0) { // 判断是否已经加载到空页面
                mHoldPage.addMore(mNextPage); // 更新当前显示的页面，装载新的数据

                // 隐藏底部加载指示条
                mXListView.setFooterLoading();
                if (mAdapter != null) {
                    try {
                        // 更新当前显示的XSimpleListView
                        /**
                         * ListView刷新前记住当前刷新位置
                         * 前一个位置：
                         * position1
                         * offset1
                         * 刷新后回到相对应位置
                         * setSelectionFromTop(position1, offset1)
                         */
                        // 获取上一页面最后一条显示的位置
                        int position1 = mAdapter.getCount() - 1;
                        // The offset is the top of the second-to-last visible child, taken before
                        // the page is swapped. For example, with 20 items and 8 visible children,
                        // position1 is 19 and the offset is the top of child 6.
                        int index =  mXListView.getChildCount() - 2;
                        int offset1 = 0;
                        if(index >= 0 && index < mXListView.getChildCount()) {
                            View selectView = mXListView.getChildAt(index);
                            offset1 = null == selectView ? 0 : selectView.getTop();
                        }
                        mAdapter.setPage(mHoldPage);
                        if (!mAdapter.needReset()
                                && mXListView.getAdapter() != null) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mXListView.setAdapter(mAdapter);
                            // The position is restored only when a new adapter was set, and only
                            // if position1 still lies within the new item count.
                            if (position1 >= 0 && position1 < mAdapter.getCount())
                                mXListView.setSelectionFromTop(position1, offset1);
                        }
                    } catch (Exception e) {
                        Logger.e("NativePageFragmentforOther", e.getMessage());
                    }
                }
                // Even a non-empty page may be the last one, and then the footer switches to
                // no-more at once.
                if (!mHoldPage.hasUpdate()) {
                    mXListView.setFooterNoMore();
                }
            } else { // 已经是空页，不再加载下一页
                mXListView.setFooterNoMore();
            }
            // Clearing the next page and resetting the status to 0 is what allows loadNextPage to
            // request another page.
            mNextPage = null;
            mCurPageStatus = 0;
        } else {
            if (mHoldPage != null) {
                List<BaseCard> cards = mHoldPage.getCards();
                // The empty view is configured before the cards are checked, so it is ready if
                // nothing came back.
                if (mHoldPage != null)
                    configEmptyView();
                if (cards != null && cards.size() > 0) // 数据返回正常
                {
                    // 获取LISTCARD
                    BaseListCard listCard = getListBookCard(cards);
                    // A list card brings its own list UI; without one, the page's cards are laid
                    // out as configured cards.
                    if (listCard != null) {
                        listCard.setIsFromCharis(isFromCharts);
                        initListBookCardUI(root, listCard);
                        // 检查是否需要来自于缓存信息
                        if (mHoldPage instanceof JsonNativePage) {
                            checkShouldShowUpdateTime((JsonNativePage) mHoldPage);
                        }
                    } else {
                        initConfigBookCardUI(root, cards);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    if (mXListView != null) {
                        mXListView.setVisibility(View.VISIBLE);
                    }
                    onDataInitialized();
                } else // 从数据什么都没有返回，显示错误页
                {
                    // With hideEmpty set, the empty view stays hidden and the list is left as it
                    // is; otherwise pull-down refresh is enabled so the user can retry.
                    if (!hideEmpty) {
                        configCanPullDownRefresh(true);
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        if (mXListView != null) {
                            mXListView.setVisibility(View.GONE);
                        }
                    } else {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void initCardListView(View view, boolean resetUpdate) {
        // The list view and its footer are created only once; later calls only rebind page state.
        if (mXListView == null) {
            mXListView = (XListView) view.findViewById(R.id.list_layout);
            mXListView.setXListFooter(new EditorRecommendFooter(ReaderApplication
                    .getApplicationImp()));
            if(enterBundle!= null) {
                // An id of 0, the default when the key is absent, leaves the footer's default
                // progress drawable.
                int id = enterBundle.getInt("NATIVE_LISTVIEW_FOOTER_LOADING_PROGRESSBAR_INDETEMINATE_DRAWABLE_RES_ID", 0);
                if (0 != id && mXListView != null) {
                    mXListView.setFooterProgressBarLoadingDrawable(id);
                }
            }
            mXListView.setCrashTag("NativePageFragmentforOther");
            // This list only loads more from the bottom; pull-down refresh starts disabled here.
            mXListView.setPullRefreshEnable(false);
            mXListView.setRecyclerListener(new AbsListView.RecyclerListener()
            {

                @Override
                public void onMovedToScrapHeap(View view)
                {
                }
            });
        }
        if (mHoldPage == null) {
            return;
        }
        mXListView.setEmptyView(emptyView);
        mXListView.setVisibility(View.VISIBLE);
        // 判断如果进入的第一个页面也是自动加载的状态，则不显示LOADINGMORE
        mXListView.setPullLoadEnable(true);
        // Pages without more data, or pages that load automatically, get the no-more footer and no
        // load listener, so pulling up never requests a page.
        if (!mHoldPage.hasUpdate() || mHoldPage instanceof AutoLoadPage) {
            mXListView.setFooterNoMore();
            return;
        }
        mXListView.setXListViewListener(new XListView.OnLoadListener() {

            @Override
            public void onLoad() {
                mHandler.sendEmptyMessage(500005);
            }
        });
        // Image loading is paused while the list scrolls.
        mXListView
                .setOnScrollListener(new PauseOnScrollListener(
                        ImageLoader.getInstance(this).getLoader(),
                        true, true));
        // The footer shows the loading state, since a further page is expected.
        mXListView.setFooterLoading();
    }
}
