/*
 * Builds a picture banner from the card's JSON: parseData turns each entry of the "data" array
 * into a BannerItem, and attachView binds them to the card's view pager and dot indicator. Each
 * page view is inflated when the pager asks for it and removed when the pager destroys it. The
 * stat hooks do nothing here; attachView and the tap handler call them at fixed points.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.BannerItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CirclePageIndicator;
import com.qq.reader.view.HeadViewPager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A banner of pictures that turn by themselves, with dots under them: each picture (a BannerItem of
 * "data") opens its qurl. Subclasses count the banner's exposures and taps in their hooks.
 */
public class AdvCard_Circle extends BaseCard {

    /** the pictures' height in pixels; 0 keeps the layout's */
    protected int showPicHeight;
    /**
     * Stays false with the two-argument constructor; attachView shows the bottom_divider view only
     * when this is true.
     */
    protected boolean showBottomDivider;

    public AdvCard_Circle(BaseNativePage nativePage, String type) {
        super(nativePage, type);
    }

    public AdvCard_Circle(BaseNativePage nativePage, String type, boolean showBottomDivider) {
        super(nativePage, type);
        this.showBottomDivider = showBottomDivider;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_adv_banner_with_bottom_divider;
    }

    /** the layout of one picture */
    public int getMultiImageAdapterLayout() {
        return R.layout.item_match_screen_adv;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        handleCardColumn(json);
        JSONArray data = json.optJSONArray("data");
        // The null check sits in the loop condition, so a missing "data" array leaves the list
        // empty; parseData then returns false, which fillData records as no data.
        for (int i = 0; data != null && i < data.length(); i++) {
            BannerItem item = new BannerItem();
            item.parseData(data.optJSONObject(i));
            addItem(item);
        }
        return getItemList().size() > 0;
    }

    /** reads the column's stat from the card's JSON; cards with a column override this */
    public void handleCardColumn(JSONObject json) {
    }

    public HeadViewPager getViewPager() {
        // This is null until the card's root view is set, and attachView uses the result without
        // checking, so it must run after inflation.
        return getCardRootView() == null ? null
                : (HeadViewPager) ViewHolderUtils.findCachedView(getCardRootView(), R.id.adv_viewpager);
    }

    @Override
    public void attachView() {
        final List<CardItem> items = getItemList();
        HeadViewPager pager = getViewPager();
        if (showPicHeight > 0) {
            pager.getLayoutParams().height = showPicHeight;
        }
        // A new adapter is made on each attachView, so a recycled row shows this card's items; the
        // adapter keeps the item list taken at this call.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View view = LayoutInflater.from(container.getContext()).inflate(getMultiImageAdapterLayout(), container, false);
                // The items come from parseData, which adds only BannerItems, so the cast holds
                // for them.
                final BannerItem item = (BannerItem) items.get(position);
                ImageView image = (ImageView) view.findViewById(R.id.adv_image);
                ImageLoader.getInstance(container.getContext()).displayImage(item.getImageUrl(), image,
                        ImageOptionsProvider.getInstance().getImageLoadingOptions());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On a tap the stat hooks run first, then the item handles the click, and
                        // StatProxy records the view click last.
                        imageAdvClickStatics();
                        newStatClick(item, position);
                        item.handleClick(getEvnetListener());
                        StatProxy.onClick(v);
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        CirclePageIndicator indicator = (CirclePageIndicator) ViewHolderUtils.findCachedView(getCardRootView(), R.id.adv_indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The modulo by max(1, size) keeps the position inside the item range and never
                // divides by zero on an empty list; with 3 items, position 4 reports as 1.
                newStatExposureByPos(position % Math.max(1, items.size()));
            }
        });
        View divider = ViewHolderUtils.findCachedView(getCardRootView(), R.id.bottom_divider);
        // The divider is looked up by id and may be absent from the layout, so it is set only when
        // found.
        if (divider != null) {
            divider.setVisibility(showBottomDivider ? View.VISIBLE : View.GONE);
        }
        // Each attachView reports the banner's exposure and the first picture's; onPageSelected
        // fires only on a change of page, so page 0 is reported here.
        showImageAdvStatics();
        newStatExposureByPos(0);
    }

    /** the banner was shown */
    protected void showImageAdvStatics() {
    }

    /** a banner of text was shown */
    protected void showTextAdvStatics() {
    }

    /** a picture was tapped */
    protected void imageAdvClickStatics() {
    }

    public void newStatExposureByPos(int position) {
    }

    public void newStatExposure(BannerItem item, int position) {
    }

    public void newStatClick(BannerItem item, int position) {
    }
}
