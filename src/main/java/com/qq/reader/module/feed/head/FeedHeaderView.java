package com.qq.reader.module.feed.head;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.qq.reader.R;
import com.qq.reader.cservice.adv.AdvItem;

import java.util.List;

/**
 * The head row of a feed tab's list: the banner of the tab's ads, below the top bar (topOffset).
 * It is hidden while the list is pulled down or scrolled away from it.
 */
public class FeedHeaderView {
    private final FeedBanner banner;
    private boolean showing = true;

    public FeedHeaderView(Activity activity) {
        banner = new FeedBanner(activity);
        banner.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                activity.getResources().getDimensionPixelOffset(R.dimen.common_banner_height)));
        banner.setVisibility(View.GONE);
    }

    public void setTopOffset(int topOffset) {
        banner.setPadding(0, topOffset, 0, 0);
    }

    public void setBannerSelectListener(FeedBanner.OnBannerSelectedListener listener) {
        banner.setOnBannerSelectedListener(listener);
    }

    public View getView() {
        return banner;
    }

    public void setAdvItems(List<AdvItem> items) {
        banner.setAdvItems(items);
    }

    public void refreshBanner() {
        banner.refresh();
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        showing = true;
        banner.setAlpha(1f);
    }

    public void hide() {
        showing = false;
        banner.setAlpha(0f);
    }
}
