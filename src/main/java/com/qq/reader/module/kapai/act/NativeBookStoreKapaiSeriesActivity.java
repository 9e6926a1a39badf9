/*
 * Displays one card series. initData reads the series and viewer ids. onPageData fills a header
 * (either a book block with cover, shelf button and blurred background, or a plain owned-count
 * row) and rebuilds tabInfos with one tab per sub-series. loadNextPage then pushes those tabs to
 * the pager adapter and tab strip. The pager sits inside a CustomScrollView, and its height is set
 * by hand from a NativeFragmentOfKapaiSeries list height on page selection and once after a delay.
 * pendingRefresh, raised by certain activity results, makes the next load refresh the visible
 * fragment in place instead of rebuilding pages.
 */
package com.qq.reader.module.kapai.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.NativeBookStoreProtocolActivity;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qweb.SlipedFragmentStatePagerAdapter;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.kapai.bean.KapaiSeriesInfo;
import com.qq.reader.module.kapai.fragment.NativeFragmentOfKapaiSeries;
import com.qq.reader.module.kapai.page.KapaiSeriesPage;
import com.qq.reader.module.kapai.view.CustomScrollView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.ScrollerWithDuration;
import com.qq.reader.widget.RankBaseViewPager;
import com.qq.reader.widget.titler.CustomTypeFaceTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeBookStoreKapaiSeriesActivity extends NativeBookStoreProtocolActivity {

    //顶部图书信息模块
    private View bookInfoView;
    private TextView bookNameView;
    private QRImageView coverImage;
    private TextView introView;
    /**
     * Receives "owned cards" followed by the current count, plus the total on the viewer's own
     * profile.
     */
    private TextView ownedCountView;        //已拥有卡片
    private TextView addShelfButton;
    /**
     * Its scroll offset drives the title-bar switch in the listener set in initViews.
     */
    private CustomScrollView scrollView;

    //已拥有卡片模块
    private LinearLayout ownContainer;
    /**
     * Count text for the layout without book info, filled with the same spannable as
     * ownedCountView.
     */
    private TextView ownNumView;

    protected RankBaseViewPager viewPager;
    protected KapaiSeriesPagerAdapter pagerAdapter;
    protected final String logTag = "NativeBookStoreKapaiSeriesActivity";
    /**
     * One TabInfo per sub-series, cleared and rebuilt in each onPageData. The adapter's count, its
     * fragments and the tab strip all read this list.
     */
    protected ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();
    /**
     * Indexed by tab position. getTabView pads it with nulls so any position can be set.
     */
    protected ArrayList<View> tabViews = new ArrayList<View>();
    private PagerSlidingTabStrip tabStrip;

    /**
     * Sent as the "cl" value in every tab-view stat event.
     */
    private int seriesId;
    /**
     * True only when the logged-in user's id equals intervieweeId. It adds the "/total" suffix and
     * sets stat origin to "1".
     */
    private boolean isOwnProfile;
    private View dividerView;
    /**
     * Gates the scroll listener. Without book info, scrolling never changes the title bar.
     */
    private boolean hasBookInfo = false;
    /**
     * Set after request codes 1000 and 20302 return. It is cleared in loadNextPage, in
     * handleLoadError, and in onPageData when no sub-series arrive.
     */
    private boolean pendingRefresh = false;
    private String intervieweeId;
    private List<KapaiSeriesInfo> seriesList = new ArrayList<KapaiSeriesInfo>();
    /**
     * Computed from the first cover delivered and reused for any later cover load, so the blur
     * runs once per activity.
     */
    private Bitmap blurredBitmap = null;

    @Override
    protected int getLayoutId() {
        return R.layout.kapai_series_layout;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews() {
        super.initViews();

        ((CustomTypeFaceTextView) titleView).setDefaultTypeFace();
        titleView.setTextColor(getResources().getColor(R.color.text_color_c101));

        ownNumView = (TextView) findViewById(R.id.kapai_own_num);
        ownContainer = (LinearLayout) findViewById(R.id.kapai_own_container);

        bookInfoView = findViewById(R.id.kapai_bookinfo_container);
        bookNameView = (TextView) bookInfoView.findViewById(R.id.bookinfo_bookname);
        ownedCountView = (TextView) bookInfoView.findViewById(R.id.bookinfo_count);
        introView = (TextView) bookInfoView.findViewById(R.id.bookinfo_intro);
        coverImage = (QRImageView) bookInfoView.findViewById(R.id.bookinfo_cover);
        addShelfButton = (TextView) bookInfoView.findViewById(R.id.bookinfo_add_shelf);

        viewPager = (RankBaseViewPager) findViewById(R.id.common_tab_viewpager);
        scrollView = (CustomScrollView) findViewById(R.id.sv_kapai_series);

        // Swaps ViewPager's private mScroller for a ScrollerWithDuration through reflection. If
        // the field is missing or cannot be set, the error is printed and the default scroller
        // stays.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            ScrollerWithDuration scroller = new ScrollerWithDuration(
                    viewPager.getContext(), null);
            field.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        pagerAdapter = new KapaiSeriesPagerAdapter(getSupportFragmentManager());
        // Keeps three pages on each side of the current one attached, so neighbouring fragments
        // are not torn down while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addPageChangeCallback(pagerAdapter.getInternalPageListener());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addPageChangeCallback(new RankBaseViewPager.OnPageChangeCallback() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // to make viewPager knows current child view height and set
                // for it
                NativeCommonFragment fragment = getFragment(position);
                // Resizes the pager to the selected fragment's RecyclerView height, so the
                // enclosing scroll view sees the new page's real height.
                if (null != fragment && fragment instanceof NativeFragmentOfKapaiSeries) {
                    ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                    lp.height = ((NativeFragmentOfKapaiSeries) fragment).getRecycleViewHeight();
                    viewPager.setLayoutParams(lp);
                }

                // Tab-view stat: origin is 1 for the viewer's own profile and 0 otherwise, origin2
                // is the tab's sub-series sid, and cl is the series id.
                Map<String, String> params = new HashMap<>();
                params.put("origin", isOwnProfile ? "1" : "0");
                params.put("origin2", tabInfos.get(position).getId());
                params.put("cl", String.valueOf(seriesId));
                RDM.stat("event_A286", params, ReaderApplication.getApplicationImp());
            }
        });

        scrollView.setScrollListener(new CustomScrollView.ScrollListener() {
            @Override
            public void onScrollChanged2(int scrollX, int scrollY, int oldX, int oldY) {
                // The threshold is 60dp in pixels. Below it the bar is translucent with no title,
                // no divider and a dark status bar. At or beyond it the bar is white with a light
                // status bar, the series name and a divider.
                int maxY = DisplayUtils.dip2px(60f);
                if (hasBookInfo) {
                    if (scrollY < maxY) {
                        titleView.setVisibility(View.GONE);
                        titlerView.setBackgroundResource(R.color.translucent);
                        backButton.setImageResource(R.drawable.titlebar_icon_back);
                        titleBarLine.setVisibility(View.GONE);
                        ScreenModeUtils.setStatusBarDarkMode(NativeBookStoreKapaiSeriesActivity.this);
                    } else {
                        ScreenModeUtils.setStatusBarLightMode(NativeBookStoreKapaiSeriesActivity.this);
                        titleView.setVisibility(View.VISIBLE);
                        // The title is replaced only by a non-empty series name; otherwise the
                        // text from initData or onPageData stays.
                        if (page != null && page instanceof KapaiSeriesPage) {
                            String name = ((KapaiSeriesPage) page).getSeriesName();
                            if (!TextUtils.isEmpty(name)) {
                                titleView.setText(name);
                            }
                        }
                        titlerView.setBackgroundResource(R.color.white);
                        backButton.setImageResource(R.drawable.titlebar_icon_back);
                        titleBarLine.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.common_tab_tabs);
        tabStrip.setShouldExpand(true);
        dividerView = findViewById(R.id.top_divided_line);

        tabStrip.setViewPager(viewPager);

        int topStartColor = getResources().getColor(
                R.color.skin_set_bookdetail_title_bar_startcolor);
        int topEndColor = getResources().getColor(R.color.skin_set_bookdetail_title_bar_endcolor);
        // Starting bar colour. Once book info is shown, the first scroll event replaces it with
        // translucent or white.
        titlerView.setBackgroundColor(topStartColor);

        // Runs once after 500 ms, when fragments have had time to lay out. The pager's child view
        // count bounds the fragment index, and only index 0 changes the height. With exactly one
        // child, 100dp is added. For example, a list height of 800px on a density-2 screen gives
        // 1000px.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < viewPager.getChildCount(); i++) {
                    NativeCommonFragment _fragment = getFragment(i);
                    if (null != _fragment && _fragment instanceof NativeFragmentOfKapaiSeries) {
                        // get the view height of child view from
                        // NativeFragmentOfKapaiSeries and set for viewPager
                        ((NativeFragmentOfKapaiSeries) _fragment).getRecycleViewHeight();
                        if (i == 0) {
                            if (viewPager.getChildCount() == 1) {
                                ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                                lp.height = ((NativeFragmentOfKapaiSeries) _fragment)
                                        .getRecycleViewHeight() + DisplayUtils.dip2px(100f);
                                viewPager.setLayoutParams(lp);
                            } else {
                                ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                                lp.height = ((NativeFragmentOfKapaiSeries) _fragment)
                                        .getRecycleViewHeight();
                                viewPager.setLayoutParams(lp);
                            }

                        }
                    }
                }
            }
        }, 500);
    }


    @Override
    protected void initData() {
        // This optional title from extras shows until page data supplies a series name.
        String inTitle = extras.getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(inTitle)) {
            titleView.setText(inTitle);
        }
        intervieweeId = extras.getString("kapai_interviewee_id");    // userId
        seriesId = extras.getInt("kapai_series_id");        // seriesId

        // isOwnProfile is only ever set to true here and never reset, so logged-out viewers and
        // other users' profiles keep it false.
        if (LoginManager.isLoggedIn()) {
            String accountId = LoginManager.getLoginState().getUserId();
            if (accountId.equals(intervieweeId)) {
                isOwnProfile = true;
            }
        }
    }

    @Override
    protected boolean onPageData(NativePage rawPage, boolean isLocalData) {
        // Becomes true only when at least one sub-series tab was built. That is the value returned
        // to the base class.
        boolean isDataAvaliable = false;

        final KapaiSeriesPage bookPage = (KapaiSeriesPage) rawPage;
        String seriesName = bookPage.getSeriesName();
        if (!TextUtils.isEmpty(seriesName)) {
            titleView.setText(seriesName);
        }

        int white = getResources().getColor(R.color.text_color_c101);
        int gray = getResources().getColor(R.color.text_color_c102);

        // Sizes are in dp. The current count is white. On the viewer's own profile a gray "/total"
        // follows; for example, current 5 and total 20 render "5" then "/20".
        SpannableStringBuilder disSpannable = new SpannableStringBuilder(buildColoredText(String.valueOf(bookPage.getCurrentNum()), 14, white));
        if (isOwnProfile) {
            disSpannable.append(buildColoredText("/" + bookPage.getTotalNum(), 14, gray));
        }

        // With book info, the book block replaces the owned-count row. The title and its divider
        // start hidden until the scroll listener shows them past 60dp.
        if (bookPage.getBookInfo() != null) {
            //有书籍信息
            bookInfoView.setVisibility(View.VISIBLE);
            bookNameView.setText(bookPage.getTitle());
            ownedCountView.setText(new SpannableStringBuilder("已拥有卡牌").append(disSpannable));
            introView.setText(bookPage.getIntro());
            ImageLoader.getInstance(getContext()).displayImage(bookPage.getCover(),
                    coverImage, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RDM.stat("event_B425", null, ReaderApplication.getApplicationImp());
                    JumpUtil.goBookDetail(NativeBookStoreKapaiSeriesActivity.this,
                            "" + bookPage.getBookId(), null, null, null);
                    StatProxy.onClick(view);
                }
            });

            //加书架
            if (MarkDbHandler.getInstance().getMarkByBookId("" + bookPage.getBookId()) != null) {
                addShelfButton.setVisibility(View.GONE);
            } else {
                addShelfButton.setVisibility(View.VISIBLE);
            }

            addShelfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RDM.stat("event_B424", null, ReaderApplication.getApplicationImp());

                    JSAddToBookShelf jsAddToBookShelf = new JSAddToBookShelf(
                            NativeBookStoreKapaiSeriesActivity.this);
                    jsAddToBookShelf.addById("" + bookPage.getBookId(), "1");
                    // The button hides right after addById is called, without waiting for any
                    // result.
                    addShelfButton.setVisibility(View.GONE);
                    StatProxy.onClick(v);
                }
            });

            ownContainer.setVisibility(View.GONE);
            // Cover URL is reused as the source of the blurred page background. An empty URL is
            // ignored.
            loadBlurredBackground(bookPage.getCover());
            titleView.setVisibility(View.GONE);//标题默认不可见
            titlerView.findViewById(R.id.title_bar_line).setVisibility(View.GONE);//默认无下划线
            hasBookInfo = true;
        } else {
            bookInfoView.setVisibility(View.GONE);
            ownContainer.setVisibility(View.VISIBLE);
            ownNumView.setText(disSpannable);
            hasBookInfo = false;
        }

        seriesList = bookPage.getSubSeries();
        // Clearing first makes every load replace the tabs rather than append to them.
        tabInfos.clear();

        if (null != seriesList && seriesList.size() > 0) {
            for (int i = 0; i < seriesList.size(); i++) {
                KapaiSeriesInfo info = seriesList.get(i);
                // Each tab gets a copy of the activity extras plus its sub-series name and card
                // list. The copy is wrapped under key_data in the args map that createFragment
                // passes to setHashArguments.
                Bundle bundleForSubList = new Bundle(extras);
                bundleForSubList.putString("kapai_series_name_key", info.getSubSeries());
                bundleForSubList.putParcelableArrayList("kapai_series_list_data_key", info.getCards());

                HashMap<String, Object> extraList = new HashMap<String, Object>();
                extraList.put("key_data", bundleForSubList);
                // The fragment class comes from the page for every tab. The title is the
                // sub-series name, and the id is the sid as a string, later read by the stat
                // events.
                TabInfo mInfo = new TabInfo(bookPage.getFragmentClass(), "",
                        info.getSubSeries(), extraList);
                mInfo.setId(String.valueOf(info.getSid()));
                tabInfos.add(mInfo);
            }
            // Pushes the rebuilt tabs to the pager and strip before the first-tab stat is sent.
            loadNextPage();

            if (tabInfos.size() > 0) {
                // Same event and parameters as onPageSelected, sent here for tab 0 after each
                // successful load.
                Map<String, String> params = new HashMap<>();
                params.put("origin", isOwnProfile ? "1" : "0");
                params.put("origin2", tabInfos.get(0).getId());
                params.put("cl", String.valueOf(seriesId));
                RDM.stat("event_A286", params, ReaderApplication.getApplicationImp());
            }

            if (tabInfos.size() > 0) {
                isDataAvaliable = true;
            }
        } else {
            // No sub-series: any pending in-place refresh is dropped, and the method returns
            // false.
            if (pendingRefresh) {
                pendingRefresh = false;
            }
        }

        return isDataAvaliable;
    }


    public void loadNextPage() {
        if (pendingRefresh) {
            NativeCommonFragment _fragment = getCurrentFragment();
            // Only the visible fragment is updated, with the cards of seriesList at the pager's
            // current index. The check against the list size avoids an index past the end when the
            // reload returned fewer sub-series.
            if (null != _fragment && _fragment instanceof NativeFragmentOfKapaiSeries) {
                int curi = viewPager.getCurrentItem();
                if (null != seriesList && seriesList.size() > curi) {
                    KapaiSeriesInfo seriesInfo = seriesList.get(curi);
                    if (null != seriesInfo) {
                        ((NativeFragmentOfKapaiSeries) _fragment).refreshPage(seriesInfo.getCards());
                    }
                }
            }
            pendingRefresh = false;
        } else {
            // Normal path: the adapter is told the data changed, so pages are rebuilt from the new
            // tabInfos.
            pagerAdapter.notifyDataSetChanged();
        }

        // Both paths finish by handing the current tabInfos to the tab strip and redrawing it.
        tabStrip.setTabs(3, tabInfos);
        tabStrip.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both request codes reload the page and raise pendingRefresh, so loadNextPage takes
            // the in-place refresh branch on the next data.
            case 1000:
            case 20302: {
                loadPage(false, true);
                pendingRefresh = true;
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void showLoading() {
        // While loading, the pager, owned-count row, tab strip and divider are all hidden.
        showLoadingState();
        viewPager.setVisibility(View.GONE);
        ownContainer.setVisibility(View.GONE);

        tabStrip.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        hideLoadingViews();
        viewPager.setVisibility(View.VISIBLE);

        // Tabs and divider show only with two or more sub-series; a single sub-series shows its
        // page alone.
        if (tabInfos.size() > 1) {
            tabStrip.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            tabStrip.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleLoadError(NativePage result) {
        if (pendingRefresh) {
            pendingRefresh = false;
        }

        // The base error UI appears only when no tabs exist yet, so a failed reload leaves the
        // current pages on screen.
        if (pagerAdapter.getCount() == 0) {
            super.handleLoadError(result);
        }
    }

    @Override
    public void refresh() {
        // page is null before the first load, so only a loaded page gets the load type set before
        // the base refresh runs.
        if (page != null) {
            page.setLoadType(1001);
        }
        super.refresh();
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        // Every tab's fragment is cast to NativeFragmentOfKapaiSeries, and positions with no
        // fragment are skipped.
        for (int i = 0; i < tabInfos.size(); i++) {
            NativeFragmentOfKapaiSeries fragment = (NativeFragmentOfKapaiSeries) getFragment(i);
            if (fragment != null) {
                fragment.onUpdateEnd();
            }
        }
    }

    /**
     * Inflates a new tab view on each call and stores it at position. For example, a list of size
     * 1 and position 3 gets nulls added at 1 through 3, then index 3 is set.
     */
    public View getTabView(int position) {
        TabInfo info = tabInfos.get(position);
        View mTab = getLayoutInflater().inflate(R.layout.profileaccount_tab_item, null);
        TextView tabText = (TextView) mTab.findViewById(R.id.tab_text);
        tabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        tabText.setText(info.title);
        if (tabViews.size() > position) {
            tabViews.set(position, mTab);
        } else {
            while (tabViews.size() <= position) {
                tabViews.add(null);
            }
            tabViews.set(position, mTab);
        }
        return mTab;
    }


    /**
     * Pages and tab labels come straight from the activity's tabInfos, so every rebuild in
     * onPageData changes what this adapter reports.
     */
    protected class KapaiSeriesPagerAdapter extends SlipedFragmentStatePagerAdapter implements
            PagerSlidingTabStrip.TabViewProvider {

        public KapaiSeriesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Zero tabs means zero pages, which handleLoadError uses to decide whether to show the
            // error UI.
            return tabInfos == null ? 0 : tabInfos.size();
        }

        @Override
        public BaseFragment getFragment(int position) {
            return createFragment(position);
        }

        /**
         * Reuses the TabInfo's stored fragment when present, otherwise instantiates its class
         * through the no-arg constructor. Arguments and title are applied on every call, even to a
         * reused fragment.
         */
        private BaseFragment createFragment(int position) {
            BaseFragment fragment = null;
            TabInfo info = tabInfos.get(position);
            if (info != null) {
                Class<?> cls = info.cls;
                fragment = info.mFragment;
                if (fragment == null) {
                    try {
                        fragment = (BaseFragment) cls.newInstance();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                fragment.setHashArguments(info.args);
                fragment.setTitle(info.title);
            }
            return fragment;
        }

        @Override
        public View getTabView(int position) {
            // Tab views for the strip are built by the activity's getTabView, which also records
            // them in tabViews.
            return NativeBookStoreKapaiSeriesActivity.this.getTabView(position);
        }

        @Override
        protected int getUpdatedPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * 根据指定fragment index获取fragment对象
     */
    protected <T extends NativeCommonFragment> T getFragment(int index) {
        // Unchecked cast: the type the caller expects decides T, so callers check instanceof
        // before using series-specific methods.
        return (T) pagerAdapter.getFragmentAt(index);
    }

    protected <T extends NativeCommonFragment> T getCurrentFragment() {
        // Looks up the fragment at the pager's current index through getFragment.
        int curi = viewPager.getCurrentItem();
        return (T) getFragment(curi);
    }

    protected CharSequence buildColoredText(String text, int textSize, int color) {
        final SpannableString span = new SpannableString(text);
        // Empty text is returned as a plain span. Colour and size both cover the whole string, and
        // the size is in dp because the second AbsoluteSizeSpan argument is true.
        if (null != text && text.length() > 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            span.setSpan(colorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize, true);
            span.setSpan(sizeSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    private void loadBlurredBackground(String coverUrl) {
        if (TextUtils.isEmpty(coverUrl)) {
            return;
        }
        // Only GlideBitmapDrawable results are used. The background fades over 1200 ms from the
        // view's current background, or from a drawing-cache snapshot when it has none, to the
        // blurred cover. Any exception is printed and the background is left as it was.
        ImageLoader.getInstance(this).displayImage(coverUrl, new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation transition) {
                if (resource instanceof GlideBitmapDrawable) {
                    GlideBitmapDrawable bitmapResource = (GlideBitmapDrawable) resource;
                    try {
                        if (blurredBitmap == null) {
                            Bitmap bitmap = bitmapResource.getBitmap();
                            blurredBitmap = DisplayUtils.blurBitmap(bitmap, -1);
                        }
                        View view = findViewById(R.id.out_frame);
                        if (view != null) {
                            BitmapDrawable newDrawable = new BitmapDrawable(getResources(), blurredBitmap);
                            if (view.getBackground() == null) {
                                BitmapDrawable[] arrayDrawable = new BitmapDrawable[]{new BitmapDrawable(view.getDrawingCache()), newDrawable};
                                TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);
                                view.setBackgroundDrawable(transitionDrawable);
                                transitionDrawable.startTransition(1200);
                            } else {
                                TransitionDrawable localTransitionDrawable = new TransitionDrawable(new Drawable[]{view.getBackground(), newDrawable});
                                view.setBackgroundDrawable(localTransitionDrawable);
                                localTransitionDrawable.startTransition(1200);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


}
