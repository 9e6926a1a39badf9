/*
 * Configures a swipe-refresh list of native pages with a translucent title bar, a title taken from
 * the held page's arguments, and a paginating footer. initViews finds the title bar views and
 * initListViews installs the custom footer. initViewsDataEvent then fills the title and back
 * button from the page arguments, so it relies on those views already being found. After a
 * refresh, success or failure, the footer state is set from whether the held page is the last
 * page, empty, a load-more page or unavailable data.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.view.GeneralXListFooter;
import com.qq.reader.module.topiccomment.page.TopicIntroListPage;
import com.qq.reader.statistics.StatProxy;

/**
 * Subclasses change footer behaviour by overriding supportPagination, createFooterParams and
 * handleUnAvailableData.
 */
public class NativeGeneralRefreshListFragment
        extends NativeCommonSwipeRefreshListFragment {

    /**
     * Set from the held page in initViewsDataEvent; when it is null, the title and back listener
     * are left untouched.
     */
    protected Bundle mEnterBundle;
    ImageView backView;
    protected TextView mTitleView;

    @Override
    protected String getListViewCrashTag() {
        return null;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        View view = mRootView.findViewById(R.id.common_titler);
        // The title bar background is made translucent here only while the hosting activity exists
        // and is not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (view != null) {
                view.setBackgroundResource(R.drawable.translucent);
            }
        }


        backView = (ImageView) root.findViewById(R.id.profile_header_left_back);

        mTitleView = (TextView) root.findViewById(R.id.profile_header_title);
        mTitleView.setTextColor(getResources().getColor(R.color.text_color_c101));
        mTitleView.getPaint().setFakeBoldText(true);

        root.findViewById(R.id.common_titler).setBackgroundColor(getResources().getColor(R.color.translucent));
    }

    @Override
    protected void initListViews(View root) {
        super.initListViews(root);
        GeneralXListFooter customXListFooter
                = new GeneralXListFooter(mXListView.getContext(), createFooterParams());
        // The footer config comes from createFooterParams, which by default passes
        // supportPagination, which returns true.
        mXListView.setXListFooter(customXListFooter);
    }

    protected GeneralXListFooter.FooterConfig createFooterParams() {
        return new GeneralXListFooter.FooterConfig(supportPagination());
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mHoldPage != null) {
            // A last page marks the footer as having no more items; otherwise a footer in state 5
            // is moved to loading and any other state is kept.
            if (mHoldPage.isLastPage()) {
                mXListView.setFooterNoMore();
            } else {
                switch (mXListView.getXListFooter().getState()) {
                    case 5:
                        mXListView.setFooterLoading();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A last page that holds nothing to list shows the footer's empty state (5).
     */
    @Override
    protected void notifyXListFooterSuccess() {
        super.notifyXListFooterSuccess();
        // Only a page that is both the last and empty moves the footer to state 5, replacing
        // whatever state the superclass set.
        if (mHoldPage.isLastPage() && mHoldPage.isEmptyPage()) {
            mXListView.getXListFooter().setState(5);
        }
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        mEnterBundle = mHoldPage.getArguments();
        if (null != mEnterBundle) {
            String title_in = mEnterBundle.getString("LOCAL_STORE_IN_TITLE");
            if (!TextUtils.isEmpty(title_in)) {
                mTitleView.setText(title_in);
            }

            // Topic intro pages use a different back icon.
            if (mHoldPage instanceof TopicIntroListPage) {
                backView.setImageResource(R.drawable.titlebar_icon_back_press_black);
            }
            if (backView != null) {
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The activity is finished only when onBackPress returns false, and the
                        // click is recorded either way.
                        if (!onBackPress()) {
                            getActivity().finish();
                        }
                        StatProxy.trackClick(view);
                    }
                });
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.nativebookstore_common_list_fragment;
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    public boolean supportPagination() {
        return true;
    }

    @Override
    public void showFailedPage(NativePage page) {
        // A load-more failure only marks the footer failed and keeps the loaded list. A first-page
        // failure that handleUnAvailableData accepts shows the normal view with a no-more footer.
        // Any other failure falls back to the superclass failed page.
        if (page.isLoadMorePage()) {
            mXListView.setFooterFailed();
        } else if (handleUnAvailableData(page)) {
            showBasicSuccessView();
            mXListView.setFooterNoMore();
        } else {
            super.showFailedPage(page);
        }
    }

    /**
     * 脱离错误页面现状 显示无可用数据时一些 UI
     */
    protected boolean handleUnAvailableData(NativePage page) {
        // Returning false sends every non-load-more failure to the superclass failed page.
        return false;
    }
}
