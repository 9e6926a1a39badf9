/*
 * Shows a paged strip of VIP privilege icons with a row of indicator dots under it. The pages come
 * from two hard-coded groups of four items each, so parseData ignores its input. attachView first
 * records the logged-in user's VIP state in userVipType and then builds the pager. The adapter is
 * created once and set on the pager, and the dots are rebuilt only when their count differs from
 * the page count. A single page-change listener widens and selects the dot for the current page.
 * The adapter keeps one VIPPrivilegeGroupView per group and binds it with the activity, that
 * group's items and a jump prefix each time the pager instantiates that page.
 */
package com.qq.reader.module.bookstore.charge.card;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.charge.view.VIPPrivilegeGroupView;
import com.qq.reader.module.bookstore.qnative.activity.NativeMonthAreaActivity;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MonthlyChargeVIPPrivilegeCard extends ChargeBaseCard {

    /**
     * 用户状态缓存。
     */
    private int userVipType = -1;

    private static final String TAG = "MonthlyChargeVIPPrivile";

    private PrivilegeAdapter mAdapter;

    /**
     * Kept so the listener is added to the pager only once across attaches, and so it can be
     * called directly to resync the dots.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public MonthlyChargeVIPPrivilegeCard(BaseNativePage frameworkPage,
                                         String statParam) {
        super(frameworkPage, statParam);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.charge_vip_privilege;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // The content is fixed in code, so parsing always reports success.
        return true;
    }

    @Override
    public void attachView() {
        // The VIP state is refreshed before the views are built.
        judgeUserType();
        initPrivilegeView();
    }

    /**
     * 会员权益 viewPager 处理逻辑
     */
    private void initPrivilegeView() {
        final ViewPager privilegePager = (ViewPager) ViewHolderUtils.findCachedView(getCardRootView(), R.id.previlege_container);
        // Built once; its page views are reused for the life of the card.
        if (mAdapter == null) {
            mAdapter = new PrivilegeAdapter(getEvnetListener().getFromActivity(), provideVIPPrivilegeBeanList());
        }
        // With the two groups built here, a limit of 3 keeps both pages attached once they are
        // created.
        privilegePager.setOffscreenPageLimit(3);
        privilegePager.setAdapter(mAdapter);
        initIndicators(mAdapter.getCount());
        // setAdapter moves the pager back without a selection callback, so the dots are synced here.
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(privilegePager.getCurrentItem());
        }
        if (mOnPageChangeListener == null) {
            mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Example for position 1 with two dots: dot 0 becomes 4dp wide and unselected,
                    // and dot 1 becomes 8dp wide and selected. The selector drawable supplies the
                    // look for each state.
                    LinearLayout indicators = getPrivilegeIndicators();
                    for (int i = 0; i < indicators.getChildCount(); i++) {

                        View childView = indicators.getChildAt(i);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();

                        if (i == position) {
                            params.width = DisplayUtils.dip2px(8.0F);
                            // Setting the params back is what makes the width change trigger a new
                            // layout.
                            childView.setLayoutParams(params);
                            childView.setSelected(true);
                        } else {
                            params.width = DisplayUtils.dip2px(4.0F);
                            childView.setLayoutParams(params);
                            childView.setSelected(false);
                        }

                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            privilegePager.addOnPageChangeListener(mOnPageChangeListener);
        }
    }


    /**
     * 根据特权数目，添加指示器控件
     *
     * @param size 指示器数目，也就是VIP特权控件的界面数
     */
    private void initIndicators(int size) {
        LinearLayout indicatorList = getPrivilegeIndicators();

        // When the dot count already matches the page count, the existing dots and their selected
        // states are kept as they are.
        if (indicatorList.getChildCount() != size) {
            if (indicatorList.getChildCount() > 0) {
                indicatorList.removeAllViews();
            }
        } else {
            return;
        }
        // The margin is applied on both sides of each dot, so neighbouring dots sit twice that
        // distance apart.
        int horizontalOffset = ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.common_dp_2);
        for (int i = 0; i < size; i++) {
            ImageView indicator = new ImageView(getEvnetListener().getFromActivity());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = horizontalOffset;
            layoutParams.rightMargin = horizontalOffset;
            // The first dot starts wide and selected, matching a pager that shows page 0 before
            // any selection callback.
            if (i == 0) {
                indicator.setSelected(true);
                layoutParams.width = DisplayUtils.dip2px(8.0F);
            } else {
                layoutParams.width = DisplayUtils.dip2px(4.0F);
            }
            indicator.setLayoutParams(layoutParams);
            indicator.setImageResource(R.drawable.monthly_viewpager_indicator_selector);
            // FIT_XY stretches the drawable to the 4dp or 8dp width set in the params.
            indicator.setScaleType(ImageView.ScaleType.FIT_XY);
            indicatorList.addView(indicator);
        }
    }


    private LinearLayout getPrivilegeIndicators() {
        return (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.previlege_indicator);
    }


    /**
     * ViewPager的适配器
     */
    private class PrivilegeAdapter extends PagerAdapter {

        /**
         * One view per group is created up front; instantiateItem reuses that instance rather than
         * inflating a new one.
         */
        private final ArrayList<VIPPrivilegeGroupView> pageViews = new ArrayList<>();
        private List<VIPPrivilegeGroupView.PrivilegeItem[]> beanGroups;

        public PrivilegeAdapter(Context context, List<VIPPrivilegeGroupView.PrivilegeItem[]> bens) {
            this.beanGroups = bens;
            for (int i = 0; i < bens.size(); i++) {
                VIPPrivilegeGroupView groupView = new VIPPrivilegeGroupView(context);
                pageViews.add(groupView);
            }
        }

        @Override
        public int getCount() {
            return beanGroups.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the view itself, so identity is enough to match them.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the cached view for this position; the instance stays in pageViews for
            // later reuse.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // setData runs on every instantiation, so a reused view is rebound each time it is
            // added back.
            VIPPrivilegeGroupView groupView = pageViews.get(position);
            groupView.setData(getEvnetListener().getFromActivity(),
                    beanGroups.get(position),
                    provideJumpPreUrl());

            container.addView(groupView);
            return groupView;
        }
    }

    private void judgeUserType(){

        // Uses -1 as the logged-out marker, the same value as the field's initial state.
        if(isLogin()){
            userVipType =  NativeMonthAreaActivity.getLoginVipState(getLoginUser());
        } else {
            userVipType = -1;
        }
    }
    /**
     * 对应权益点击跳转的前缀链接
     *
     * @return 前缀链接
     */
    private String provideJumpPreUrl() {
        // The prefix ends with a tabIndex query key that has no value.
        return "https://privilege.example/dist/privilege/privilege.html?tabIndex=";
    }

    /**
     * 提供VIP权益图标和标题文案元素
     */

    private List<VIPPrivilegeGroupView.PrivilegeItem[]> provideVIPPrivilegeBeanList() {
        List<VIPPrivilegeGroupView.PrivilegeItem[]> beanList = new ArrayList<>();
        // The two groups each hold four items, and their titles, ids and icons line up by index.
        // The ids run from 0 to 7 across both pages.
        beanList.add(provideVIPPrivilegeBeanArray(
                new String[] {"全场免费", "免广告", "礼品翻倍", "心跳翻倍"},
                new String[] {"0", "1", "2", "3"},
                new int[] {R.drawable.icon_vip_privilege_free,
                        R.drawable.icon_vip_privilege_no_ad,
                        R.drawable.icon_vip_privilege_double_gift,
                        R.drawable.icon_vip_privilege_double_heartbeat}));
        beanList.add(provideVIPPrivilegeBeanArray(
                new String[] {"心意赠书", "身份铭牌", "个性装扮", "专属活动"},
                new String[] {"4", "5", "6", "7"},
                new int[] {R.drawable.icon_vip_privilege_give_book,
                        R.drawable.icon_vip_privilege_plate,
                        R.drawable.icon_vip_privilege_decoration,
                        R.drawable.icon_vip_privilege_activity}));
        return beanList;
    }


    private VIPPrivilegeGroupView.PrivilegeItem[] provideVIPPrivilegeBeanArray(String[] titles, String[] ids, int[] icons) {
        // The array length follows titles, so ids and icons must be at least that long, or
        // indexing throws ArrayIndexOutOfBoundsException.
        VIPPrivilegeGroupView.PrivilegeItem[] beans = new VIPPrivilegeGroupView.PrivilegeItem[titles.length];
        for (int i = 0; i < titles.length; i++) {
            VIPPrivilegeGroupView.PrivilegeItem bean = new VIPPrivilegeGroupView.PrivilegeItem();
            bean.icon = icons[i];
            bean.title = titles[i];
            bean.id = ids[i];
            beans[i] = bean;
        }
        return beans;
    }
}
