/*
 * Shows a swipeable banner of images built from the JSON "dataList" array, where each entry
 * becomes a BannerItem carrying an ad id and a qurl. showItems sizes the pager from the padding
 * and content-height fields. It then hands the items to a BannerPagerAdapter, which builds one
 * padded container (rounded image plus shadow strip) per item up front. The indicator, infinite
 * scrolling and auto-scroll are turned on only when there are two or more items. Each page
 * selection reports an exposure stat for the visible banner, and a click either runs a matching
 * qurl or lets the item handle it. The size setters must be called before showItems, because the
 * adapter reads the fields only when it is constructed.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.widget.ViewPagerIndicator;
import com.qq.reader.module.bookstore.qnative.item.BannerItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.FeedCommonBaseCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.StatTags;
import com.qq.reader.view.HeadViewPager;
import com.qq.reader.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommonBannerCardT1 extends FeedCommonBaseCard {

    public static final String TAG = "CommonBannerCardT1";

    /**
     * Height of the shadow strip under each image. The adapter takes it out of the bottom padding
     * so the shadow sits inside that space; with the defaults, 12dp bottom padding minus 12dp
     * shadow leaves 0.
     */
    private static final int SHADOW_HEIGHT = DisplayUtils.dpToPx(12.0F);

    // 图片圆角大小（px）
    private int cornerRadiusPx = DisplayUtils.dpToPx(8.0F);

    // Banner内边距
    private int paddingLeftPx = DisplayUtils.dpToPx(16.0F);
    private int paddingTopPx = DisplayUtils.dpToPx(12.0F);
    private int paddingRightPx = DisplayUtils.dpToPx(16.0F);
    private int paddingBottomPx = DisplayUtils.dpToPx(12.0F);

    // Banner内容高度（不包含padding）
    private int contentHeightPx = DisplayUtils.dpToPx(119.0F);

    public CommonBannerCardT1(BaseNativePage page) {
        // Passes 18 and 1 as the category and type, matching the parameter order of the other
        // constructor.
        super(page, TAG, 18, 1);
    }

    public CommonBannerCardT1(BaseNativePage page, int category, int type) {
        super(page, TAG, category, type);
    }

    @Override
    protected void showItems(List<CardItem> items) {
        HeadViewPager bannerViewPager = ViewHolderUtils.findCachedView(getCardRootView(), R.id.vp_banner_container);
        ViewPagerIndicator viewPagerIndicator = ViewHolderUtils.findCachedView(getCardRootView(), R.id.indicator_banner);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bannerViewPager.getLayoutParams();
        // The pager height is the content plus top and bottom padding, so the defaults give 119 +
        // 12 + 12 = 143dp worth of pixels; the left and right padding do not change the height.
        layoutParams.height = contentHeightPx + paddingBottomPx + paddingTopPx;
        bannerViewPager.setLayoutParams(layoutParams);

        // A new adapter, and with it a fresh set of page views, is created on every showItems
        // call, using the activity from the event listener as the view context.
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(getEvnetListener().getFromActivity(), items);
        bannerViewPager.setAdapter(bannerPagerAdapter);

        // With one item, the indicator is hidden and infinite scrolling is off, and auto-scroll is
        // not started here.
        if (items.size() > 1) {
            viewPagerIndicator.setVisibility(View.VISIBLE);
            viewPagerIndicator.setViewPager(bannerViewPager);
            bannerViewPager.setNeedInfiniteScrolling(true);
            bannerViewPager.startAutoScroll();
            // The page listener is registered through the indicator, and each newly selected page
            // triggers an exposure report for the banner now in view.
            viewPagerIndicator.setOnViewPagerPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    itemsExposure();
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        } else {
            viewPagerIndicator.setVisibility(View.GONE);
            bannerViewPager.setNeedInfiniteScrolling(false);
        }
    }

    @Override
    protected String getListName() {
        return "dataList";
    }

    @Override
    protected CardItem parseItem(int position, JSONObject data) {
        // adId arrives as a string, defaulting to "0" when absent; a non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        long id = Long.valueOf(data.optString("adId", String.valueOf(0)));
        BannerItem item = new BannerItem();
        item.parseData(data);
        // qurl and adId are set after parseData, so these are the values the item keeps.
        item.setQurl(data.optString("qurl"));
        item.setAdId(id);
        return item;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_common_banner_t1;
    }

    @Override
    protected void itemsExposure() {
        HeadViewPager bannerViewPager = ViewHolderUtils.findCachedView(getCardRootView(), R.id.vp_banner_container);
        if (bannerViewPager != null) {
            int currentItem = bannerViewPager.getCurrentItem();
            int pagerCount = bannerViewPager.getAdapter().getCount();
            int currentCount = getItemList().size();
            // Exposure is reported only while the adapter and the current item list have the same
            // size. The modulo maps the pager position onto the list; for example, position 7 with
            // 3 items reports index 1.
            if (pagerCount == currentCount) {
                statItemExposure("aid", String.valueOf(((BannerItem)getItemList().get(currentItem % currentCount)).getAdId()), currentItem % currentCount);
            }
        }
    }

    @Override
    protected int getMinShowItemCount() {
        // One item is enough for this card; showItems handles that case by dropping the indicator
        // and infinite scrolling.
        return 1;
    }

    /**
     * Does nothing if the root view has no pager with this id; stopScrolling below follows the
     * same rule.
     */
    public void startScrolling() {
        HeadViewPager bannerViewPager = ViewHolderUtils.findCachedView(getCardRootView(), R.id.vp_banner_container);
        if (bannerViewPager != null) {
            bannerViewPager.startAutoScroll();
        }
    }

    public void stopScrolling() {
        HeadViewPager bannerViewPager = ViewHolderUtils.findCachedView(getCardRootView(), R.id.vp_banner_container);
        if (bannerViewPager != null) {
            bannerViewPager.stopAutoScroll();
        }
    }

    /**
     * The dp setters convert to pixels at call time. The new values apply only to views built by
     * the next showItems call, because existing containers keep the sizes they were created with.
     */
    public void setCornerRadiusDp(float cornerRadiusDp) {
        this.cornerRadiusPx = DisplayUtils.dpToPx(cornerRadiusDp);
    }

    public void setPaddingLeftDp(float paddingLeftDp) {
        this.paddingLeftPx = DisplayUtils.dpToPx(paddingLeftDp);
    }

    public void setPaddingTopDp(float paddingTopDp) {
        this.paddingTopPx = DisplayUtils.dpToPx(paddingTopDp);
    }

    public void setPaddingRightDp(float paddingRightDp) {
        this.paddingRightPx = DisplayUtils.dpToPx(paddingRightDp);
    }

    public void setPaddingBottomDp(float paddingBottomDp) {
        this.paddingBottomPx = DisplayUtils.dpToPx(paddingBottomDp);
    }

    public void setContentHeightDp(float contentHeightDp) {
        this.contentHeightPx = DisplayUtils.dpToPx(contentHeightDp);
    }

    public void setPaddingDp(float paddingLeftDp, float paddingTopDp, float paddingRightDp, float paddingBottomDp) {
        this.paddingLeftPx = DisplayUtils.dpToPx(paddingLeftDp);
        this.paddingTopPx = DisplayUtils.dpToPx(paddingTopDp);
        this.paddingRightPx = DisplayUtils.dpToPx(paddingRightDp);
        this.paddingBottomPx = DisplayUtils.dpToPx(paddingBottomDp);
    }

    /**
     * The px setters store their values as given, with no conversion.
     */
    public void setCornerRadiusPx(int cornerRadiusPx) {
        this.cornerRadiusPx = cornerRadiusPx;
    }

    public void setPaddingLeftPx(int paddingLeftPx) {
        this.paddingLeftPx = paddingLeftPx;
    }

    public void setPaddingTopPx(int paddingTopPx) {
        this.paddingTopPx = paddingTopPx;
    }

    public void setPaddingRightPx(int paddingRightPx) {
        this.paddingRightPx = paddingRightPx;
    }

    public void setPaddingBottomPx(int paddingBottomPx) {
        this.paddingBottomPx = paddingBottomPx;
    }

    public void setContentHeightPx(int contentHeightPx) {
        this.contentHeightPx = contentHeightPx;
    }

    public void setPaddingPx(int paddingLeftPx, int paddingTopPx, int paddingRightPx, int paddingBottomPx) {
        this.paddingLeftPx = paddingLeftPx;
        this.paddingTopPx = paddingTopPx;
        this.paddingRightPx = paddingRightPx;
        this.paddingBottomPx = paddingBottomPx;
    }

    /**
     * Builds every page once in the constructor and reuses it, instead of creating pages on
     * demand; destroyItem is empty, so pages are never released.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        private List<LinearLayout> layouts = new ArrayList<>();
        private List<CardItem> items = new ArrayList<>();

        public BannerPagerAdapter(Context context, List<CardItem> itemList) {
            this.items = itemList;
            int count = itemList.size();
            for (int i = 0; i < count; i++) {
                LinearLayout container = new LinearLayout(context);
                container.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                container.setOrientation(LinearLayout.VERTICAL);
                // 阴影占用底部内边距的一部分
                container.setPadding(paddingLeftPx, paddingTopPx, paddingRightPx, Math.max(0, paddingBottomPx - SHADOW_HEIGHT));

                RoundImageView bannerImage = new RoundImageView(context);

                // The image fills the width at a fixed height of contentHeightPx.
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeightPx);
                bannerImage.setRadius(cornerRadiusPx);
                bannerImage.setLayoutParams(contentParams);
                bannerImage.setBackgroundColor(Color.TRANSPARENT);
                // FIT_XY stretches the image to fill the box, ignoring its aspect ratio.
                bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);

                View imageViewShadow = new View(context);
                LinearLayout.LayoutParams shadowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SHADOW_HEIGHT);
                imageViewShadow.setBackgroundResource(R.drawable.common_cover_shadow);
                imageViewShadow.setLayoutParams(shadowParams);

                // The order of children matters: instantiateItem reads the image back as child 0.
                container.addView(bannerImage);
                container.addView(imageViewShadow);
                layouts.add(container);
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are matched by identity, because instantiateItem returns the container view
            // itself as the page key.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout layout = null;
            // A position outside the prebuilt list returns null, and no view is added for it.
            if (position < layouts.size() && layouts.get(position) != null) {
                layout = layouts.get(position);
                ImageView bannerImage = (ImageView) layout.getChildAt(0);
                if (position < items.size() && items.get(position) != null) {
                    // Binding runs every time a page is instantiated, so the image and the click
                    // listener are set again on reuse.
                    bindBanner(bannerImage, (BannerItem) items.get(position), position);
                }
                // A view can have only one parent. Because destroyItem never detaches pages, a
                // reused container may still be attached, so it is removed from its old parent
                // before being added; otherwise addView would throw IllegalStateException.
                if (layout.getParent() == null) {
                    container.addView(layout);
                } else {
                    ((ViewGroup)layout.getParent()).removeView(layout);
                    container.addView(layout);
                }
            }
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        private void bindBanner(ImageView imageView, final BannerItem item, final int position) {
            // Tags the image with the item's model for statistics tracking.
            StatTags.setItemTag(imageView, item.getItemModel());
            setImage(imageView, item.getImageUrl(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click stat uses the ad id and the page position, and is sent before
                    // navigation.
                    statItemClick("aid", String.valueOf(item.getAdId()), position);
                    String url = item.getQurl();
                    // A qurl this router recognises is executed in the activity, and any exception
                    // is printed and swallowed. Any other value falls back to the item's own click
                    // handling. StatProxy.onClick runs in both cases.
                    if (URLCenter.isMatchQURL(url)) {
                        try {
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        item.handleClick(getEvnetListener());
                    }
                    StatProxy.onClick(view);
                }
            });
        }
    }

}
