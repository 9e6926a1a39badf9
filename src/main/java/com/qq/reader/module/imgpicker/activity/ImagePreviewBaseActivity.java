/*
 * onCreate reads the items and the start page from the intent and builds the pager. PreviewAdapter
 * then makes one ImageView per page and loads its picture by path. The back button and the system
 * back key both go to onConfirm, which by default only finishes. Subclasses supply setupIndicator
 * and onImageItemClick, and use the protected views set up here.
 */
package com.qq.reader.module.imgpicker.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.module.imgpicker.bean.ImageItem;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;

/**
 * Pictures shown one a page: the items and the page to start on come in the intent
 * ("extra_image_items", "selected_image_position"); without items the screen finishes at once.
 * Subclasses set up the page indicator, act on a tap on a picture, and on the confirm (back) step.
 */
public abstract class ImagePreviewBaseActivity extends ReaderBaseActivity {

    /**
     * Never null or empty once onCreate gets past its check.
     */
    protected ArrayList<ImageItem> imageItems;

    /**
     * Taken from the intent as given, with 0 when absent.
     */
    protected int currentPosition;

    protected ViewPager viewPager;

    protected View titleBar;

    /**
     * Set once in onCreate. For example, start position 2 of 5 items passes 3 and 5 to
     * ip_preview_image_count.
     */
    protected TextView countView;

    protected View indicatorContainer;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPosition = getIntent().getIntExtra("selected_image_position", 0);
        imageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra("extra_image_items");
        // Returning before setContentView leaves every view field null and skips setupIndicator.
        if (imageItems == null || imageItems.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_image_preview);
        titleBar = findViewById(R.id.top_bar);
        countView = (TextView) findViewById(R.id.tv_des);
        indicatorContainer = findViewById(R.id.vp_indicator_container);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
                StatProxy.onClick(v);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PreviewAdapter());
        // false jumps straight to the start page with no scroll animation.
        viewPager.setCurrentItem(currentPosition, false);
        countView.setText(getString(R.string.ip_preview_image_count, currentPosition + 1, imageItems.size()));
        // Called last, so a subclass already finds the pager, its adapter, the start page and the
        // count text in place.
        setupIndicator();
    }

    /**
     * super is not called: back goes only through onConfirm, and the screen closes only if
     * onConfirm finishes it.
     */
    @Override
    public void onBackPressed() {
        onConfirm();
    }

    protected abstract void setupIndicator();

    protected abstract void onImageItemClick(View v, ImageItem item);

    /**
     * A subclass that overrides this without calling finish keeps the screen open on both back
     * paths.
     */
    public void onConfirm() {
        finish();
    }

    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Kept final so the click listener hands the subclass the item of this page.
            final ImageItem item = imageItems.get(position);
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // FIT_CENTER shows the whole picture; the loader fills it from the item's path.
            ImageLoader.getInstance(container.getContext()).displayImage(item.path, image,
                    ImageOptionsProvider.getInstance().getImageLoadingOptions());
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageItemClick(v, item);
                    StatProxy.onClick(v);
                }
            });
            // The page must be in the container before it is returned; destroyItem removes that
            // same view.
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
