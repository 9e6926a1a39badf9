/*
 * Builds a ViewPager header whose pages mirror a private copy of the ad list; setAdvList replaces
 * that copy, rebuilds every page and collapses the header when the list is empty. Auto-turning is
 * one Runnable on a main-thread Handler that reposts itself every TURN_MILLIS only while resumed,
 * not hidden and holding more than one ad. resume, pause, onShow and onHide start or cancel it,
 * clearing any pending post first so at most one turn is queued.
 */
package com.qq.reader.module.feed.head;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad banner over a list (a feed channel's, the card faces'): the pictures of its position's
 * ads in a pager that turns to the next every 5 s while resumed and shown; a tap opens an ad's
 * link. pageName, pageDid and preference name the channel it stands in.
 */
public class FeedHeadAdvView {

    private static final long TURN_MILLIS = 5000;

    private final Context context;
    private final ViewPager pager;
    private final List<AdvItem> items = new ArrayList<AdvItem>();
    /**
     * Tied to the main looper so turn changes pages on the UI thread wherever resume is called
     * from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String pageName;
    private final String pageDid;
    private final int preference;
    private boolean resumed;
    /**
     * resumed follows the host's lifecycle and hidden the header's visibility; turn continues only
     * while resumed is true and hidden is false.
     */
    private boolean hidden;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // Rechecked on every run so a stale post stops itself; with one ad or none it does not
            // repost.
            if (resumed && !hidden && items.size() > 1) {
                // Wraps to the first page: with 3 ads, page 2 moves to (2 + 1) % 3 = 0, animated.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size(), true);
                handler.postDelayed(this, TURN_MILLIS);
            }
        }
    };

    public FeedHeadAdvView(Context context) {
        // pageName, pageDid and preference are stored but read nowhere else in this class.
        this(context, null, null, -1);
    }

    public FeedHeadAdvView(Context context, String pageName, String pageDid, int preference) {
        this.context = context;
        this.pageName = pageName;
        this.pageDid = pageDid;
        this.preference = preference;
        pager = new ViewPager(context);
        // AbsListView.LayoutParams let the pager be added as a list header; its height is 140 dp.
        pager.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(140)));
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
            public Object instantiateItem(ViewGroup container, int position) {
                final AdvItem item = items.get(position);
                ImageView image = new ImageView(FeedHeadAdvView.this.context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundColor(0xFFE8EEF6);
                ImageLoader.getInstance(FeedHeadAdvView.this.context).displayImage(item.getImageUrl(), image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Links open only from an Activity context; a failure is logged, and the
                        // click is counted either way.
                        if (FeedHeadAdvView.this.context instanceof Activity) {
                            try {
                                URLCenter.excuteURL((Activity) FeedHeadAdvView.this.context, item.getActionUrl());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        StatProxy.onClick(v);
                    }
                });
                // destroyItem removes this same view, which isViewFromObject matches by identity.
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged recreate every page, so a replaced ad
                // list never leaves an old picture showing.
                return POSITION_NONE;
            }
        });
    }

    public View getView() {
        return pager;
    }

    /** the ads to show; with none the banner is hidden */
    public void setAdvList(List<AdvItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Needed after each change to items, since getCount reads the list directly.
        pager.getAdapter().notifyDataSetChanged();
        // a list lays out a gone header at its height: a hidden banner takes none
        pager.getLayoutParams().height = items.isEmpty() ? 0 : DisplayUtils.dip2px(140);
        pager.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        pager.requestLayout();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.setOnPageChangeListener(listener);
    }

    /** there is more than one ad to turn to */
    public boolean canResume() {
        return items.size() > 1;
    }

    public void resume() {
        // Clearing first keeps repeated resume calls from queuing several turns.
        handler.removeCallbacks(turn);
        resumed = true;
        // The first turn comes a full TURN_MILLIS after resume.
        handler.postDelayed(turn, TURN_MILLIS);
    }

    public void pause() {
        resumed = false;
        handler.removeCallbacks(turn);
    }

    public void onShow() {
        hidden = false;
        // Restarts turning only if the host is resumed; a paused header stays still when shown.
        if (resumed) {
            resume();
        }
    }

    public void onHide() {
        hidden = true;
        // Cancels the queued turn; a run that slipped through would see hidden and stop.
        handler.removeCallbacks(turn);
    }
}
