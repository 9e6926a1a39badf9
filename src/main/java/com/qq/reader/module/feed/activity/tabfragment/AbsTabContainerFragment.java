/*
 * Hosts a row of feed tabs in a view pager and restyles a top bar as the current page scrolls.
 * onCreate builds the tab parser and a FeedTabLoader bound to mHandler. initView binds any cached
 * tabs and then asks the loader for fresh ones. Fresh results arrive as handler message 9000007
 * and are bound in bindViewOnDataReady. The selected index comes from findSelectedIndex, which
 * takes a pending jump id, the loader's remembered order, an auto-select rule or the subclass
 * default. The shared mTabInfos list, currentPosition and the jump fields tie the container, its
 * pager adapter and the child fragments together.
 */
package com.qq.reader.module.feed.activity.tabfragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.module.bookstore.qweb.SlipedFragmentStatePagerAdapter;
import com.qq.reader.module.bookstore.qweb.WebAdViewPager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.feed.loader.FeedTabLoader;
import com.qq.reader.module.feed.loader.FeedTabCache;
import com.qq.reader.widget.RankBaseViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * 支持显示动画顶栏的Fragment容器类
 * </p>
 * <p>
 * 顶栏背景图由本类单独管理。
 * </p>
 *
 */
public abstract class AbsTabContainerFragment extends ReaderBaseFragment implements FeedTabObserver, RankBaseViewPager.OnPageChangeCallback {
    public static final String SERVER_URL = "SERVER_URL";
    protected WebAdViewPager mViewPager;

    protected PagerSlidingTabStrip mTabStrip;

    /**
     * Index into mTabInfos of the selected page. bindViewOnDataReady and onPageSelected update it,
     * and getCurrentFragment and getCurrentTabInfo read it.
     */
    protected int currentPosition;

    protected FeedTabLoader mTabLoader;

    protected TabPagerAdapter mPagerAdapter;

    /**
     * The same list instance is handed to TabPagerAdapter, so clearing or adding items here
     * changes the adapter's count directly. The adapter must then be notified, as
     * bindViewOnDataReady and onActivityResult do.
     */
    protected final List<FeedTabInfo> mTabInfos = new ArrayList<FeedTabInfo>();

    protected View mRootView;

    private ViewGroup mStripContainer;

    /**
     * Set on the first resize so the status bar height is added only once, even though IOnResume
     * calls switchImmerseMode on every resume.
     */
    boolean hasResizeTopBar;

    /**
     * Pending target tab id, taken from the arguments or from switchTab. findSelectedIndex clears
     * it the first time it runs.
     */
    private String jumpTabId = "";

    /**
     * Keeps the jump target after findSelectedIndex has cleared jumpTabId. This lets
     * configureFragment still recognise the target tab when its fragment is created and hand it
     * the sub-tab index.
     */
    private String jumTabIdCopy = "";

    /**
     * -1 means no sub-tab jump is pending.
     */
    private int jumpSubTabIndex = -1;

    private ViewGroup tabContainer;

    private ImageView tabContainerImageBg;

    private ImageView leftIcon;

    private ImageView rightIcon;

    /**
     * A single reused instance, so refreshTabInfoWithNet can cancel a pending refresh before
     * posting a new one; only the last request within the delay runs.
     */
    private RefreshTabRunnable reFreshRun = new RefreshTabRunnable();

    protected int topBarHeight;

    /**
     * Time of the last adapter rebind. onPageSelected compares it with a 1000 ms window to choose
     * between recording the tab order now and deferring it.
     */
    long lastNotifyDataSetChange = System.currentTimeMillis();

    /**
     * Reads the current tab when it runs, not when it is posted. A deferred record therefore
     * stores whatever tab is selected about a second after a rebind.
     */
    private Runnable obtainLastSelectedIdRun = new Runnable() {
        @Override
        public void run() {
            try {
                FeedTabInfo mCurrentUiInfo = getCurrentTabInfo();
                if (mCurrentUiInfo != null) {
                    mTabLoader.setOrder(mCurrentUiInfo.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * -1 means not yet styled, 1 means the top-style colours (scroll ratio above 0.5) and 2 means
     * the normal colours. changeTopBarUI reapplies styling only when this value changes.
     */
    private int topBarState = -1;

    protected FeedTabLoader.TabParser mTabInfoParser;

    private View topLine;

    /**
     * Implementations must assign mTabInfoParser here. onCreate calls this before building the
     * loader, which receives the parser.
     */
    public abstract void createTabInfoParser();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTabInfoParser();
        // Created once per fragment instance, so the remembered order survives view re-creation.
        if (mTabLoader == null)
            mTabLoader = new FeedTabLoader(mHandler, getTabLocation(), mTabInfoParser);
        // From KitKat on, the bar height includes the status bar, e.g. 48dp in pixels plus the
        // status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            topBarHeight = ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.common_dp_48) + DisplayUtils.getStatusBarHeight(ReaderApplication.getApplicationImp());
        } else {
            topBarHeight = ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.common_dp_48);
        }
        // Requires non-null arguments. A missing feed_sub_tab_tag gives -1, which means no sub-tab
        // jump.
        jumpTabId = getArguments().getString("feed_tab_tag");
        jumTabIdCopy = jumpTabId;
        jumpSubTabIndex = getArguments().getInt("feed_sub_tab_tag", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is reused across view re-creation, so onViewCreated runs initView again on
        // views that are already wired.
        if (mRootView == null)
            mRootView = View.inflate(getContext(), getLayoutId(), null);
        return mRootView;
    }

    protected int getLayoutId() {
        return R.layout.abs_tab_container_fragment_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(mRootView);
        addRookieUpdateListener();
    }

    /**
     * Grows the tab container and the strip by the status bar height. After the next layout,
     * topBarHeight is replaced with the container's measured height, and the listener removes
     * itself so this happens only once.
     */
    public void switchImmerseMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !hasResizeTopBar) {
            hasResizeTopBar = true;
            final int topDiff = DisplayUtils.getStatusBarHeight(ReaderApplication.getApplicationImp());
            tabContainer.getLayoutParams().height += topDiff;
            tabContainer.requestLayout();
            tabContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    topBarHeight = tabContainer.getMeasuredHeight();
                    tabContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            tabContainerImageBg.requestLayout();
            // The padding pushes the tabs below the status bar, while the grown container lets the
            // background extend under it.
            mStripContainer.setPadding(0, topDiff, 0, 0);
            ViewGroup.LayoutParams params = mStripContainer.getLayoutParams();
            params.height += topDiff;
            mStripContainer.requestLayout();
        }
    }

    protected void initView(View view) {
        topLine = mRootView.findViewById(R.id.top_divided_line);
        mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabStrip);
        mTabStrip.setAutoChangeTxtSize(false);
        mViewPager = (WebAdViewPager) view.findViewById(R.id.feed_vp);
        mStripContainer = (ViewGroup) view.findViewById(R.id.top_strip);
        tabContainer = (ViewGroup) view.findViewById(R.id.tab_container);
        tabContainerImageBg = (ImageView) view.findViewById(R.id.tabContainerImageBg);
        leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        rightIcon = (ImageView) view.findViewById(R.id.right_icon);
        configTopIcon(leftIcon, rightIcon);
        // Adapter wiring is done only once. A second initView on the reused root keeps the
        // existing adapter and callbacks.
        if (mPagerAdapter == null) {
            mPagerAdapter = new TabPagerAdapter(
                    getChildFragmentManager(), mTabInfos, this);
            mPagerAdapter.setParentFragment(this);
            mViewPager.addPageChangeCallback(mPagerAdapter.getInternalPageListener());
            mViewPager.addPageChangeCallback(this);
            mViewPager.setAdapter(mPagerAdapter);
            mTabStrip.setViewPager(mViewPager);
        }
        this.mListViewScrollListener = new ListScrollListener();

        // Resolved tabs are what gets displayed. The raw tab list is passed to requestTabs
        // alongside them.
        List<FeedTabInfo> cache = FeedTabCache.getInstance().getResolvedTabs(getTabLocation());
        List<FeedTabInfo> cacheHeader = FeedTabCache.getInstance().getTabs(getTabLocation());
        //先读本地缓存
        if (cache != null && cache.size() > 0) {
            mTabInfos.clear();
            mTabInfos.addAll(cache);
            // Restoring the saved selection into the loader's order before binding lets
            // findSelectedIndex pick that tab.
            String selected = FeedTabCache.getInstance().getSelectedTab(getTabLocation());
            if (!TextUtils.isEmpty(selected)) {
                mTabLoader.setOrder(selected);
            }
            bindViewOnDataReady(isAutoCheckCacheOnStart());
            // With the cache already on screen, the loader is asked for newer tabs, with the cache
            // as its baseline.
            mTabLoader.requestTabs(getTabUrl(), cacheHeader, cache, true);
        } else {
            // With no usable cache, a full load runs; cache here is null or empty.
            mTabLoader.loadTabs(getTabUrl(), cache);
        }
    }

    /**
     * The flag is stored as forceNet. When true, the refresh calls loadTabs with no baseline; when
     * false, it calls requestTabs with the cached and current tabs. Calling again within
     * delayMillis replaces the earlier request.
     */
    protected void refreshTabInfoWithNet(boolean loadFromLocalCache, int delayMillis) {
        mHandler.removeCallbacks(reFreshRun);
        reFreshRun.forceNet = loadFromLocalCache;
        mHandler.postDelayed(reFreshRun, delayMillis);
    }

    /**
     * 启动时绑定缓存Tab数据后，是否自动选中尚未自动选中过的Tab
     */
    protected boolean isAutoCheckCacheOnStart() {
        return true;
    }

    /**
     * 处理Tab数据返回的消息，并将结果绑定到UI
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        // In message 9000007, obj carries the tab list, arg1 marks a local source and arg2 is the
        // origin code. Only a nonzero arg2 rebinds the views. Any exception is logged and the
        // message falls through to the base handler.
        try {
            switch (msg.what) {
                // Tab数据返回
                case 9000007:
                    onTabInfoBack((List<FeedTabInfo>) msg.obj, msg.arg1 == FeedTabLoader.SOURCE_LOCAL, msg.arg2);
                    if (msg.arg2 != 0)
                        bindViewOnDataReady(autoCheckNetTabOnceWhenNetDataBack());
                    return true;
                default:
                    return super.handleMessageImp(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return super.handleMessageImp(msg);
        }
    }

    protected abstract boolean autoCheckNetTabOnceWhenNetDataBack();

    protected abstract void onTabInfoBack(List<FeedTabInfo> msg, boolean local, int from);

    /**
     * On first bind the strip gets its tabs; later binds only notify it. The rebind time is stored
     * before the adapter is notified, so page selections caused by the rebind fall inside
     * onPageSelected's deferral window.
     */
    protected void bindViewOnDataReady(boolean autoCheckNetTabOnceWhenDataBack) {
        int selectedIndex;
        if (!mTabStrip.hasTabs()) {
            mTabStrip.setTabs(4, mTabInfos);
        } else {
            mTabStrip.notifyDataSetChanged();
        }
        lastNotifyDataSetChange = System.currentTimeMillis();
        mPagerAdapter.notifyDataSetChanged();
        // Drops any deferred order record from before the rebind, so it cannot overwrite the order
        // findSelectedIndex is about to set.
        mHandler.removeCallbacks(obtainLastSelectedIdRun);
        selectedIndex = findSelectedIndex(autoCheckNetTabOnceWhenDataBack);
        currentPosition = selectedIndex;
        mTabStrip.setCurrentItem(selectedIndex);
        // Applies top-bar styling and jump bookkeeping directly for the chosen tab.
        calledOnPageSelected(getCurrentTabInfo());
    }

    /**
     * 获取默认首页选中tab
     */
    protected abstract String getDefaultSelectedId();

    /**
     * Picks the tab to show. A pending jump id wins over the loader's order and turns off
     * auto-selection. While scanning, a matching id records its index but the scan continues. With
     * autoCheckNet, the first tab that is neither locally nor globally marked auto-selected wins
     * at once and is marked in both places. Example: tabs a, b, c with order b, where only c is
     * unmarked. Index 1 matches first, then c takes over and 2 is returned with the order set to
     * c.
     */
    protected int findSelectedIndex(boolean autoCheckNet) {
        int ret = 0;
        int length = mTabInfos.size();
        boolean foundFollow = false;
        String mSelectedId = mTabLoader.getOrder();
        if (!TextUtils.isEmpty(jumpTabId)) {
            mSelectedId = jumpTabId;
            jumpTabId = "";
            autoCheckNet = false;
        }

        // A null id skips the scan and goes straight to the subclass default.
        if (mSelectedId != null) {
            for (int i = 0; i < length; i++) {
                if (mTabInfos.get(i).getId().equals(mSelectedId)) {
                    foundFollow = true;
                    ret = i;
                }
                if (autoCheckNet && !mTabInfos.get(i).hasAutoSelected() && !AppConfig.FeedTabConfig.isAutoSelected(mTabInfos.get(i).getId())) {
                    foundFollow = true;
                    ret = i;
                    mTabInfos.get(i).setAutoSelected(true);
                    mSelectedId = mTabInfos.get(i).getId();
                    mTabLoader.setAutoSelectedTab(mTabInfos.get(i), mTabInfoParser);
                    AppConfig.FeedTabConfig.setAutoSelected(mTabInfos.get(i).getId(), true);
                    break;
                }
            }
        }
        // Falls back to the default id. If that is absent too, 0 is returned and the loader's
        // order is left unchanged.
        if (!foundFollow) {
            ret = 0;
            mSelectedId = getDefaultSelectedId();
            for (int i = 0; i < length; i++) {
                if (mTabInfos.get(i).getId().equals(mSelectedId)) {
                    foundFollow = true;
                    ret = i;
                    break;
                }
            }
        }
        if (foundFollow) {
            mTabLoader.setOrder(mSelectedId);
        }
        return ret;
    }

    protected abstract String getTabLocation();

    protected abstract String getTabUrl();

    /**
     * switchImmerseMode is safe to call here on each resume because hasResizeTopBar guards it.
     */
    @Override
    public void IOnResume() {
        super.IOnResume();
        onFragmentResume();
        dispatchOnResume();
        switchImmerseMode();
    }

    /**
     * After 800 ms, tells whichever child is current at that moment that it is shown.
     */
    private void dispatchOnResume() {
        try {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseFragment currentFragment = getCurrentFragment();
                    if (currentFragment != null) {
                        currentFragment.dispatchShow();
                    }
                }
            }, 800);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void dispatchOnPause() {
        try {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseFragment currentFragment = getCurrentFragment();
                    if (currentFragment != null) {
                        currentFragment.dispatchOnHide();
                    }
                }
            }, 800);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Persists the order at once. The hide notice is posted after 1000 ms, and dispatchOnPause
     * adds another 800 ms, so the current child is hidden about 1.8 s after pause.
     */
    @Override
    public void IOnPause() {
        super.IOnPause();
        onFragmentPause();
        if (mTabLoader != null)
            mTabLoader.persistOrder();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatchOnPause();
            }
        }, 1000);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * location must be a valid index into mTabInfos or get throws. Within 1000 ms of a rebind the
     * order is recorded later by obtainLastSelectedIdRun; otherwise any pending record is
     * cancelled and the tab is recorded now. Marking the tab auto-selected stops findSelectedIndex
     * from auto-jumping to it later.
     */
    @Override
    public void onPageSelected(int location) {
        currentPosition = location;
        FeedTabInfo mCurrentUiInfo = mTabInfos.get(currentPosition);
        if (mTabLoader != null) {
            if (System.currentTimeMillis() - lastNotifyDataSetChange < 1000) {
                mHandler.postDelayed(obtainLastSelectedIdRun, 1000);
            } else {
                mHandler.removeCallbacks(obtainLastSelectedIdRun);
                mTabLoader.setOrder(mCurrentUiInfo.getId());
            }
            mTabLoader.reportRedDot(mCurrentUiInfo.getRedDot());
            if (!mCurrentUiInfo.hasAutoSelected()) {
                mTabLoader.setAutoSelectedTab(mCurrentUiInfo, mTabInfoParser);
                mCurrentUiInfo.setAutoSelected(true);
                Logger.i("TABENTER", "setAutoSelected On Page Selected" + currentPosition);
            }
        }
        calledOnPageSelected(mCurrentUiInfo);
        Logger.i("OnPageSelected", "outer location = " + location);
        // Posted rather than called, so the dialog check runs after this selection finishes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                show4TabDialog();
            }
        });
    }

    /**
     * Does nothing when there is no current child fragment. For a FeedTabHost child, the scroll
     * ratio is |scrollY| / topBarHeight. Example: scrollY 96 with height 192 gives 0.5, so in
     * immersive mode the alpha is 0.5 and changeTopBarUI picks state 2, because 0.5 is not above
     * 0.5. Other children get a full bar.
     */
    protected void calledOnPageSelected(FeedTabInfo info) {
        topBarState = -1;
        RelativeLayout.LayoutParams params = null;
        float holderScrollRatio = 0f;
        float subHolderScrollRatio = 0f;
        boolean immersiveMode = false;
        BaseFragment mBaseFrg = getCurrentFragment();
        if (mBaseFrg != null) {
            params = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
            // Prevents division by zero in the ratio below.
            if (topBarHeight == 0) {
                topBarHeight = 1;
            }
            if (mBaseFrg instanceof FeedTabHost) {
                ((FeedTabHost) mBaseFrg).configTopBarOffset(topBarHeight);
                immersiveMode = ((FeedTabHost) mBaseFrg).needImmersive();
                int scrollY = ((FeedTabHost) mBaseFrg).getCurrentScrollY();
                subHolderScrollRatio = (float) Math.abs(scrollY) / topBarHeight;
                // 如果还是沉浸式
                if (immersiveMode) {
                    holderScrollRatio = subHolderScrollRatio > 1 ? 1.0f : subHolderScrollRatio;
                    holderScrollRatio = holderScrollRatio > 0 ? holderScrollRatio : 0;
                    tabContainerImageBg.setAlpha(holderScrollRatio);
                    params.topMargin = (int) (0);
                    mViewPager.requestLayout();
                } else {
                    tabContainerImageBg.setAlpha(1.0f);
                    mViewPager.requestLayout();
                }
                handleTitleHide();
                changeTopBarUI(info, subHolderScrollRatio);
            } else {
                handleTitleHide();
                tabContainerImageBg.setAlpha(1.0f);
                changeTopBarUI(info, 1.0f);
            }
            checkJumpSubFrgPagerIndex();
        }
    }

    /**
     * Clears all jump state once the current child's TAB_INFO_ID equals the current tab's id, so
     * the jump is applied only once.
     */
    private void checkJumpSubFrgPagerIndex() {
        if (jumpSubTabIndex != -1) {
            BaseFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                FeedTabInfo currentTabInfo = getCurrentTabInfo();
                if (currentTabInfo != null) {
                    String currentInfoId = currentTabInfo.getId();
                    Object targetId = currentFragment.getHashArguments().get("TAB_INFO_ID");
                    if (currentFragment != null && currentInfoId.equals(targetId)) {
                        // 跳转完成，做一些清理工作
                        jumpSubTabIndex = -1;
                        jumpTabId = "";
                        jumTabIdCopy = "";
                    }
                }
            }
        }
    }

    /**
     * A ratio above 0.5 selects the top-style colours and image. The background prefers an image
     * URL, then a nonzero colour, then the white resource. Both icons are tinted by multiplying
     * with otherTxtColor and adding nothing. Work is skipped when the state has not changed since
     * the last call.
     */
    private void changeTopBarUI(FeedTabInfo info, float scrollRatio) {
        if (info != null) {
            int bgColor;
            int otherTxtColor;
            int selfTxtColor;
            String imageBgUrl;
            int state;
            if (scrollRatio > 0.5) {
                bgColor = info.getSelectedSelfBgColorShowTop();
                otherTxtColor = info.getSelectedOtherTxtColorShowTop();
                selfTxtColor = info.getSelectedSelfTxtColorShowTop();
                imageBgUrl = info.getTabContainerImageBgUrlShowTop();
                state = 1;
            } else {
                bgColor = info.getSelectedSelfBgColor();
                otherTxtColor = info.getSelectedOtherTxtColor();
                selfTxtColor = info.getSelectedSelfTxtColor();
                imageBgUrl = info.getTabContainerImageBgUrl();
                state = 2;
            }
            if (topBarState != state) {
                topBarState = state;
                if (!TextUtils.isEmpty(imageBgUrl)) {
                    ImageLoader.getInstance(this).displayImage(imageBgUrl, tabContainerImageBg, ImageOptionsProvider.getInstance().getPlaceholderOptions());
                } else if (bgColor != 0) {
                    tabContainerImageBg.setImageBitmap(null);
                    tabContainerImageBg.setBackgroundColor(bgColor);
                } else {
                    tabContainerImageBg.setBackgroundColor(0);
                    tabContainerImageBg.setImageResource(R.color.white);
                }
                leftIcon.setColorFilter(new LightingColorFilter(otherTxtColor, 0x000000));
                rightIcon.setColorFilter(new LightingColorFilter(otherTxtColor, 0x000000));
                mTabStrip.setSelectedTabColors(currentPosition, selfTxtColor, otherTxtColor, 1.2f);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Acts only for the current child. The ratio is |scroll| / |topBarHeight|, with a zero height
     * treated as 1. Example: scroll -300 with height 200 gives 1.5, clamped to 1, and the title is
     * shown unless isHoldTops. isHoldTops always hides the title.
     */
    @Override
    public void changeContainerTitle(Fragment whichFrg, int scroll, boolean isHoldTops) {
        try {
            if (getCurrentFragment() != null && whichFrg != null && getCurrentFragment().equals(whichFrg)) {
                int scrollY = Math.abs(scroll);
                int mHeight = Math.abs(topBarHeight);
                float scrollPercent = 0;
                if (mHeight == 0) {
                    scrollPercent = 1;
                } else {
                    scrollPercent = (float) scrollY / mHeight;
                }
                if (scrollPercent > 1) {
                    scrollPercent = 1;
                    if (!isHoldTops) {
                        handleTitleShow();
                    }
                }
                if (scrollPercent <= 0) {
                    scrollPercent = 0;
                }
                if (isHoldTops) {
                    handleTitleHide();
                }
                tabContainerImageBg.setAlpha(scrollPercent);
                changeTopBarUI(getCurrentTabInfo(), scrollPercent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null before the adapter exists or when no fragment is held at currentPosition.
     */
    public BaseFragment getCurrentFragment() {
        return mPagerAdapter != null ? mPagerAdapter.getFragmentAt(currentPosition) : null;
    }

    /**
     * -1 unknown, 1 shown, 0 hidden; the show and hide handlers call their hooks only on a change.
     */
    private int topShow = -1;

    private ListScrollListener mListViewScrollListener;

    private void handleTitleShow() {
        if (topShow != 1) {
            topShow = 1;
            onTitleShow();
        }
    }

    /**
     * 子类覆盖
     */
    protected void onTitleShow() {
        topLine.setVisibility(View.VISIBLE);
    }

    private void handleTitleHide() {
        if (topShow != 0) {
            topShow = 0;
            onTitleHide();
        }
    }

    /**
     * 子类覆盖
     */
    protected void onTitleHide() {
        topLine.setVisibility(View.INVISIBLE);
    }

    /**
     * For request 60002, the new order is applied only if the loader's join of the current tabs
     * equals the returned old_order, meaning the list is unchanged since the sort page opened.
     * After reordering, the previously current tab keeps its selection. A non-empty check_id
     * selects that tab instead, even when applyOrder returned false, and falls back to index 0 if
     * it is not found.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tab排序页返回
        if (requestCode == 60002) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String newOrder = data.getStringExtra("new_order");
                String oldOrder = data.getStringExtra("old_order");
                String str = mTabLoader.joinOrder(mTabInfos);
                if (str.equals(oldOrder)) {
                    FeedTabInfo currentUiInfo = getCurrentTabInfo();
                    if (currentUiInfo != null) {
                        String checkId = data.getStringExtra("check_id");
                        if (mTabLoader.applyOrder(mTabInfos, newOrder)) {
                            int selectedIndex = 0;
                            int length = mTabInfos.size();
                            for (int i = 0; i < length; i++) {
                                if (mTabInfos.get(i).getId().equals(currentUiInfo.getId())) {
                                    selectedIndex = i;
                                    break;
                                }
                            }
                            // Pending deferred order records and refreshes are dropped so they
                            // cannot act on the old ordering.
                            mHandler.removeCallbacks(obtainLastSelectedIdRun);
                            mHandler.removeCallbacks(reFreshRun);
                            lastNotifyDataSetChange = System.currentTimeMillis();
                            mPagerAdapter.notifyDataSetChanged();
                            mTabStrip.notifyDataSetChanged();
                            if (TextUtils.isEmpty(checkId)) {
                                mTabStrip.setCurrentItem(selectedIndex);
                                onPageSelected(selectedIndex);
                            }
                        }
                        if (!TextUtils.isEmpty(checkId)) {
                            int selectedIndex2 = 0;
                            int length2 = mTabInfos.size();
                            for (int i = 0; i < length2; i++) {
                                if (mTabInfos.get(i).getId().equals(checkId)) {
                                    selectedIndex2 = i;
                                    break;
                                }
                            }
                            mTabStrip.setCurrentItem(selectedIndex2);
                            onPageSelected(selectedIndex2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when currentPosition is out of range; the exception is logged, not thrown.
     */
    private FeedTabInfo getCurrentTabInfo() {
        FeedTabInfo currentUiInfo = null;
        try {
            currentUiInfo = mTabInfos.get(currentPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentUiInfo;
    }

    /**
     * Reads the container's mTabInfos live, so its count follows that list. Fragments are created
     * by reflection from each tab's cls.
     */
    public final static class TabPagerAdapter extends SlipedFragmentStatePagerAdapter {
        private List<FeedTabInfo> tabInfos;

        private AbsTabContainerFragment container;

        public TabPagerAdapter(FragmentManager fm, List<FeedTabInfo> infos, AbsTabContainerFragment column) {
            super(fm);
            tabInfos = infos;
            container = column;
        }

        @Override
        public int getCount() {
            return tabInfos.size();
        }

        /**
         * Returns null when the info is null or instantiation fails. A null cls is caught as a
         * NullPointerException. cls needs an accessible no-argument constructor.
         */
        @Override
        public BaseFragment getFragment(int location) {
            FeedTabInfo info = tabInfos.get(location);
            BaseFragment r = null;
            if (info == null) {
                return null;
            }
            Class<?> cls = info.cls;
            try {
                r = (BaseFragment) cls.newInstance();
                configureFragment(r, info);
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return r;
        }

        /**
         * Restored fragments go through the same configuration as new ones.
         */
        @Override
        protected void onItemRestored(BaseFragment fragment, Object info) {
            configureFragment(fragment, (FeedTabInfo) info);
        }

        /**
         * Runs the base restore step, then makes sure the args map exists and carries TAB_INFO_ID.
         * If this tab is the jump target with a sub-tab pending, it receives feed_sub_tab_tag once
         * and the pending jump is cleared. FeedTabHost children also get the bar offset and the
         * container as observer.
         */
        protected void configureFragment(BaseFragment r, FeedTabInfo info) {
            super.onItemRestored(r, info);
            if (info.args == null) {
                info.args = new HashMap<String, Object>();
            }
            if (info.args.get("TAB_INFO_ID") == null) {
                info.args.put("TAB_INFO_ID", info.getId());
            }
            if (info.getId().equals(container.jumTabIdCopy) && container.jumpSubTabIndex != -1) {
                info.args.put("feed_sub_tab_tag", container.jumpSubTabIndex);
                container.jumpSubTabIndex = -1;
                container.jumTabIdCopy = "";
            }
            r.setHashArguments(info.args);
            if (r instanceof FeedTabHost) {
                ((FeedTabHost) r).configTopBarOffset(container.topBarHeight);
                ((FeedTabHost) r).setCreateObserver(container);
            }
        }

        /**
         * Fragments are keyed by their FeedTabInfo object, so after a reorder their new position
         * is found with indexOf. That call returns -1 once the info has left the list.
         */
        @Override
        public Object getItemKey(int location) {
            return getTabInfo(location);
        }

        @Override
        protected int getUpdatedPosition(Object object) {
            return indexOfTabInfo((FeedTabInfo) object);
        }

        protected int indexOfTabInfo(FeedTabInfo info) {
            return tabInfos.indexOf(info);
        }

        public FeedTabInfo getTabInfo(int location) {
            return tabInfos.get(location);
        }
    }

    protected abstract void configTopIcon(ImageView leftIcon, ImageView rightIcon);

    /**
     * forceNet is set by refreshTabInfoWithNet just before posting.
     */
    private class RefreshTabRunnable implements Runnable {
        boolean forceNet;

        @Override
        public void run() {
            if (!forceNet) {
                mTabLoader.requestTabs(getTabUrl(), FeedTabCache.getInstance().getTabs(getTabLocation()), mTabInfos, true);
            } else {
                mTabLoader.loadTabs(getTabUrl(), null);
            }
        }
    }

    /**
     * An empty id is ignored. If reCheckCurrentTab moves the selection, onPageSelected leads to
     * checkJumpSubFrgPagerIndex; otherwise the check is made here directly.
     */
    public void switchTab(String tabId, int subTabIndex) {
        if (!TextUtils.isEmpty(tabId)) {
            jumpTabId = tabId;
            jumpSubTabIndex = subTabIndex;
            jumTabIdCopy = tabId;
            if (!reCheckCurrentTab(false)) {
                checkJumpSubFrgPagerIndex();
            }
        }
    }

    /**
     * 重新定位选中Tab
     */
    protected boolean reCheckCurrentTab(boolean autoCheckNetTabOnceWhenDataBack) {
        // Consumes any pending jumpTabId through findSelectedIndex. Returns true only when the
        // strip was moved to a different index.
        int selectedIndex = findSelectedIndex(autoCheckNetTabOnceWhenDataBack);
        if (selectedIndex >= 0 && selectedIndex < mTabInfos.size()) {
            if (mTabStrip != null && mTabStrip.getCurrentPagerViewItem() != selectedIndex) {
                mTabStrip.setCurrentItem(selectedIndex);
                onPageSelected(selectedIndex);
                Logger.i("TABENTER", "reCheckCurrentTab " + selectedIndex);
                return true;
            }
        }
        return false;
    }

    /**
     * Handles three cases. Arguments -1, -1 and a null view mean scroll is a raw offset. scroll 0
     * with a view means the first child's top is used. Anything else shows the full bar. Ratios
     * here divide by the container's measured height, and a ratio of 0 hides the title. Example:
     * first child top -120 with height 240 gives 0.5 and state 2.
     */
    public class ListScrollListener {
        public void onListScrolled(AbsListView view, int scroll, int originTop, int childTop, Fragment whichFrg) {
            try {
                if (whichFrg == null || !whichFrg.equals(getCurrentFragment()))
                    return;
                float scrollPercent = 0;
                if (originTop == -1 && childTop == -1 && view == null) {
                    int scrollY = Math.abs(scroll);
                    int mHeight = Math.abs(tabContainer.getMeasuredHeight());
                    if (mHeight == 0) {
                        scrollPercent = 1;
                    } else {
                        scrollPercent = (float) scrollY / mHeight;
                    }
                    if (scrollPercent > 1) {
                        scrollPercent = 1;
                        handleTitleShow();
                    }
                    if (scrollPercent <= 0) {
                        scrollPercent = 0;
                        handleTitleHide();
                    }
                    if (getCurrentFragment() instanceof FeedTabHost) {
                        if (((FeedTabHost) getCurrentFragment()).needImmersive()) {
                            tabContainerImageBg.setAlpha(scrollPercent);
                        } else {
                            tabContainerImageBg.setAlpha(1f);
                        }
                    }
                    changeTopBarUI(getCurrentTabInfo(), scrollPercent);
                } else if (scroll == 0 && view != null) {
                    int top = 0;
                    View firstView = view.getChildAt(0);
                    if (firstView != null) {
                        top = Math.abs(firstView.getTop());
                    }
                    int mHeight = Math.abs(tabContainer.getMeasuredHeight());
                    if (mHeight == 0) {
                        scrollPercent = 1;
                    } else {
                        scrollPercent = (float) top / mHeight;
                    }
                    if (scrollPercent > 1) {
                        scrollPercent = 1;
                        handleTitleShow();
                    }
                    if (scrollPercent <= 0) {
                        scrollPercent = 0;
                        handleTitleHide();
                    }
                    if (getCurrentFragment() instanceof FeedTabHost) {
                        if (((FeedTabHost) getCurrentFragment()).needImmersive()) {
                            tabContainerImageBg.setAlpha(scrollPercent);
                        } else {
                            tabContainerImageBg.setAlpha(1f);
                        }
                    }
                    changeTopBarUI(getCurrentTabInfo(), scrollPercent);
                } else {
                    // 其他情况：顶栏完全显示
                    tabContainerImageBg.setAlpha(1f);
                    handleTitleShow();
                    changeTopBarUI(getCurrentTabInfo(), 1f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands out the shared listener only to the fragment whose TAB_INFO_ID matches the current
     * tab. Any other fragment, missing arguments or an exception gives null.
     */
    @Override
    public ListScrollListener getScrollListener(BaseFragment baseFrg) {
        if (baseFrg == null) {
            return null;
        }
        try {
            HashMap<String, Object> hashArguments = baseFrg.getHashArguments();
            if (hashArguments == null) {
                return null;
            }
            Object object = hashArguments.get("TAB_INFO_ID");
            if (mTabInfos.get(currentPosition).getId().equals(object)) {
                return mListViewScrollListener;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
