/*
 * Shows a feed card as a swipeable image banner: each JSON item becomes a BannerItem, showItems
 * builds a pager adapter over them, and each page is a rounded image that opens its QURL when
 * tapped. Besides drawing the pages, the card sends data to its event listener. It sends the full
 * image URL list once, the first image URL at once, and the selected image URL on each page
 * change. Exposure is reported for the page picked through the indicator and, in itemsExposure,
 * for the current page, while clicks are reported per item. With nothing to show, showDefault
 * swaps the pager for a fixed drawable.
 */
package com.qq.reader.module.feed.card;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.StatInfo;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.subtab.FeedSubtabPage;
import com.qq.reader.module.feed.subtab.recommend.fragment.FeedRecommendFragment;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CirclePageIndicator;
import com.qq.reader.view.HeadViewPager;
import com.qq.reader.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @desc 信息流-轮转banner
 */
public class FeedBannerCard extends FeedCommonBaseCard {

    /**
     * Passed to the base card as its card type.
     */
    public static final String TAG = "FeedBannerCard";
    /**
     * Cached views looked up from the root view in showItems or showDefault; itemsExposure reads
     * the pager's current page, so it depends on one of those having run.
     */
    private FrameLayout container_fl;
    private HeadViewPager vpBannerContainer;

    /**
     * Delegates with fixed values of 16 for screenWidth and 2 for column.
     */
    public FeedBannerCard(BaseNativePage nativePage) {
        this(nativePage, 16, 2);
    }

    public FeedBannerCard(BaseNativePage nativePage, int screenWidth, int column) {
        super(nativePage, TAG, screenWidth, column);
    }

    @Override
    protected void showItems(List<CardItem> items) {
        // A null or empty list returns at once and leaves every view as it was.
        if (items == null || items.size() <= 0) {
            return;
        }
        container_fl = (FrameLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.container_fl);
        // Only a FeedRecommendFragment host adds top padding, taken from the fragment, to the
        // container; any other host keeps the layout's own padding.
        if(getEvnetListener() instanceof FeedRecommendFragment){
            FeedRecommendFragment fragment= (FeedRecommendFragment) getEvnetListener();
            int mTopPadding=fragment.getmTopPadding();
            container_fl.setPadding(0,mTopPadding,0,0);
        }
        // default image
        ((ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_default)).setVisibility(View.GONE);

        vpBannerContainer = (HeadViewPager) ViewHolderUtils.findCachedView(getCardRootView(), R.id.vp_banner_container);
        vpBannerContainer.setVisibility(View.VISIBLE);
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) ViewHolderUtils.findCachedView(getCardRootView(), R.id.indicator_banner_vp);
        circlePageIndicator.setVisibility(View.VISIBLE);

        // A new adapter is built on every call from the passed items, replacing any earlier one on
        // the pager.
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(getEvnetListener().getFromActivity(), items);
        vpBannerContainer.setAdapter(bannerPagerAdapter);

        // function_type 18 carries every image URL, read from getItemList() rather than the items
        // parameter, so index i in the list is the image of pager page i.
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 18);
        bundle.putStringArrayList("switch_banner_image_url_list", getBannerImaneUrlList((List) getItemList()));
        getEvnetListener().doFunction(bundle);

        // function_type 17 with the first item's image URL lets the listener show page 0's image
        // without waiting for a page change; this relies on getItemList() holding at least one
        // BannerItem.
        Bundle bg = new Bundle();
        bg.putInt("function_type", 17);
        bg.putBoolean("switch_banner_update_immediately", true);
        bg.putString("switch_banner_image_url", ((BannerItem) getItemList().get(0)).getImageUrl());
        getEvnetListener().doFunction(bg);

        // The pager is cached with the root view, which a later card may reuse, so the last
        // listener is kept on the pager itself and removed before a new one is added.
        Object oldListener = vpBannerContainer.getTag(R.id.vp_banner_container);
        if (oldListener instanceof ViewPager.OnPageChangeListener) {
            vpBannerContainer.removeOnPageChangeListener((ViewPager.OnPageChangeListener) oldListener);
        }
        ViewPager.OnPageChangeListener bannerPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // position indexes getItemList(), which has the same order as the adapter's copy of
            // the items, so page 2 sends the third item's image URL.
            @Override public void onPageSelected(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("function_type", 17);
                bundle.putBoolean("switch_banner_update_immediately", true);
                bundle.putString("switch_banner_image_url", ((BannerItem) getItemList().get(position)).getImageUrl());
                getEvnetListener().doFunction(bundle);
            }

            @Override public void onPageScrollStateChanged(int state) {

            }

        };
        vpBannerContainer.setTag(R.id.vp_banner_container, bannerPageChangeListener);
        vpBannerContainer.addOnPageChangeListener(bannerPageChangeListener);
        circlePageIndicator.setViewPager(vpBannerContainer);
        // The indicator is bound to the pager first, and then its own listener is set, which
        // reports exposure of each selected page.
        circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any exception, such as a position past the list or an item that is not a
                // BannerItem, is printed and swallowed so paging keeps working.
                try {
                    BannerItem bannerItem = (BannerItem) getItemList().get(position);
                    // on a subtab page, only report exposure while it is visible
                    if (getBindPage() instanceof FeedSubtabPage) {
                        if(((FeedSubtabPage) getBindPage()).isVisible()){
                            statItemExposure(bannerItem.getDataType(), bannerItem.getOrigin(), position);
                        }
                    } else {
                        statItemExposure(bannerItem.getDataType(), bannerItem.getOrigin(), position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected boolean isNeedShowDefault() {
        return true;
    }

    @Override
    protected void showDefault() {
        super.showDefault();
        // default image
        ImageView imageView = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_default);
        imageView.setVisibility(View.VISIBLE);
        vpBannerContainer = (HeadViewPager) ViewHolderUtils.findCachedView(getCardRootView(), R.id.vp_banner_container);
        vpBannerContainer.setVisibility(View.GONE);
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) ViewHolderUtils.findCachedView(getCardRootView(), R.id.indicator_banner_vp);
        circlePageIndicator.setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.img_free_tab_banner_default);
    }

    @Override
    public void refresh() {

    }

    @Override
    protected String getListName() {
        return "adList";
    }

    @Override
    protected CardItem parseItem(int type, JSONObject obj) {
        BannerItem item = new BannerItem();
        item.parseData(obj);
        return item;
    }

    @Override
    protected void itemsExposure() {
        try {
            BannerItem bannerItem = (BannerItem) getItemList().get(vpBannerContainer.getCurrentItem());
            if (!TextUtils.isEmpty(bannerItem.getDynamicPositionId())) {
                StatInfo statInfo = new StatInfo();
                statInfo.setClassName(bannerItem.getDynamicPositionId());
                statInfo.setUiName(null);
                statInfo.setDataType(bannerItem.getDataType());
                statInfo.setDeviceId(bannerItem.getOrigin());
                StatReporter.report(statInfo, this);
            } else {
                statItemExposure(bannerItem.getDataType(), bannerItem.getOrigin(), vpBannerContainer.getCurrentItem());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getMinShowItemCount() {
        return 0;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_banner;
    }

    /**
     * Builds one image view per item up front and reuses it each time its page is instantiated, so
     * the count of views always equals the count of items.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        private List<ImageView> imageViews = new ArrayList<>();
        private List<CardItem> items;

        BannerPagerAdapter(Context context, List<CardItem> items) {
            // Item references are copied into the adapter's own list, so getCount reflects the
            // list passed in at construction.
            int size=items.size();
            if (this.items == null) {
                this.items = new ArrayList<>(size);
            }
            this.items.clear();
            this.items.addAll(items);
            if (imageViews == null) {
                imageViews = new ArrayList<>(size);
            }
            imageViews.clear();
            for (int i = 0; i < size; i++) {
                RoundImageView imageView = new RoundImageView(context);
                // Corner radius comes from a dimension resource; full-size layout params with
                // FIT_XY stretch the image to fill the page.
                imageView.setRadius(FeedBannerCard
                        .this.getEvnetListener()
                        .getFromActivity()
                        .getResources()
                        .getDimensionPixelSize(R.dimen.common_banner_round_radius));
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT));
                imageView.setBackgroundColor(Color.TRANSPARENT);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageViews.add(imageView);
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = null;
            if (position < imageViews.size() && imageViews.get(position) != null) {
                imageView = imageViews.get(position);

                if (position < items.size() && items.get(position) != null) {
                    bindBannerItem(imageView, (BannerItem) items.get(position), position);
                }
                if (imageView.getParent() == null) {
                    container.addView(imageView);
                } else {
                    ((ViewGroup)imageView.getParent()).removeView(imageView);
                    container.addView(imageView);
                }
            }
            return imageView;
        }

        /**
         * The click listener captures the item and its page index, so each page reports and opens
         * its own data.
         */
        private void bindBannerItem(ImageView imageView, final BannerItem item, final int position) {
            setImage(imageView, item.getImageUrl(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty dynamicPositionId sends the click to StatReporter; otherwise
                    // statItemClick gets the item's data type, origin and position.
                    if (!TextUtils.isEmpty(item.getDynamicPositionId())) {
                        StatInfo statInfo = new StatInfo();
                        statInfo.setClassName(item.getDynamicPositionId());
                        statInfo.setUiName(null);
                        statInfo.setDataType(item.getDataType());
                        statInfo.setDeviceId(item.getOrigin());
                        StatReporter.reportClick(statInfo, FeedBannerCard.this);
                    } else {
                        statItemClick(item.getDataType(), item.getOrigin(), position);
                    }

                    String url = item.getUrl();
                    // Only URLs that match a QURL are opened, and a failure while opening is
                    // printed. StatProxy.onClick runs for every click either way.
                    if (URLCenter.isMatchQURL(url)) {
                        try {
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    StatProxy.onClick(v);
                }
            });
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * One entry per item in order; an item without an image URL adds null.
     */
    private ArrayList<String> getBannerImaneUrlList(List<BannerItem> items) {
        ArrayList<String> result = new ArrayList<>();
        for (BannerItem item : items) {
            result.add(item.getImageUrl());
        }
        return result;
    }

    /**
     * One banner entry: image and link URLs plus the stat fields used for exposure and click
     * reports.
     */
    private static class BannerItem extends CardItem {
        private String title;
        private String intro;
        private String imageUrl;
        private String url;
        private String dataType;
        private String origin;
        private String dynamicPositionId;

        @Override
        public void parseData(JSONObject obj) {
            // A missing key yields null rather than an empty string.
            title = obj.optString("title", null);
            intro = obj.optString("intro", null);
            imageUrl = obj.optString("imageUrl", null);
            url = obj.optString("url", null);
            // Without stat_params, the data type, origin and dynamic position ID all stay null, so
            // reports fall back to statItemExposure and statItemClick.
            JSONObject statParams = obj.optJSONObject("stat_params");
            if (statParams != null) {
                dataType = statParams.optString("dataType", null);
                origin = statParams.optString("origin", null);
                dynamicPositionId = statParams.optString("dynamicPositionId", null);
            }
        }

        public String getImageUrl() {
            return this.imageUrl;
        }

        public String getUrl() {
            return this.url;
        }

        public String getDataType() {
            return dataType;
        }

        public String getOrigin() {
            return origin;
        }

        public String getDynamicPositionId() {
            return dynamicPositionId;
        }

    }

}
