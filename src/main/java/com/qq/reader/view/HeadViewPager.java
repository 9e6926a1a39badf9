/*
 * Banner pager that loops through its pages and advances itself on a timer, counting how often
 * each advert is shown. setAdapter wraps the caller's adapter in InfinitePagerAdapter, which
 * reports a large page count and maps each position back to a real page with modulo, while
 * getAdapter still returns the caller's adapter. Each auto-scroll step is a message 0 posted to
 * scrollHandler, which is built with this view as its callback. handleMessage records an exposure,
 * moves one page on, and schedules the next step when needInfiniteScrolling is set. Touch pauses
 * the cycle and release restarts it.
 */
package com.qq.reader.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.tencent.util.WeakReferenceHandler;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeadViewPager extends ViewPager implements Handler.Callback {
    private PagerAdapter wrappedAdapter;
    private PagerAdapter originalAdapter;
    /**
     * Keyed by the advert id as a string. Each tick adds one for the advert on the page that is
     * showing when the tick fires.
     */
    public Map<String, Integer> exposureCounts = new HashMap<String, Integer>();
    WeakReferenceHandler scrollHandler = new WeakReferenceHandler(this);
    /**
     * Set while a finger is down or moving; a step that fires during this time does nothing.
     */
    private boolean isTouching;

    public HeadViewPager(Context context) {
        super(context);
        initScroller(context);
    }

    public HeadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    /**
     * Swaps ViewPager's private mScroller field for a ScrollerWithDuration through reflection. If
     * the field is missing or not writable, the exception is printed and the default scroller
     * stays in place.
     */
    private void initScroller(Context context) {
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            ScrollerWithDuration Scroller = new ScrollerWithDuration(context, null);
            mField.set(this, Scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the currently selected page. If the ViewPager has already been
     * through its first layout there will be a smooth animated transition
     * between the current item and the specified item.
     * 
     * @param item Item index to select
     * @param smoothScroll True to smoothly scroll to the new item, false to
     *            transition immediately
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * Set the currently selected page.
     * 
     * @param item Item index to select
     */
    @Override
    public void setCurrentItem(int item) {
        // The single-argument form always animates the move.
        setCurrentItem(item, true);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The adapter is wrapped before super.setAdapter, so ViewPager only ever sees the looping
        // positions. originalAdapter is kept so that getAdapter reports the real page count.
        wrappedAdapter = adapter == null ? null : new InfinitePagerAdapter(adapter);
        super.setAdapter(wrappedAdapter);
        originalAdapter = adapter;
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the unwrapped adapter, so its getCount is the real number of pages;
        // handleMessage relies on this for its modulo.
        return originalAdapter;
    }

    /**
     * Returns the wrapper, whose count bounds the positions that handleMessage passes to
     * setCurrentItem.
     */
    public PagerAdapter getMyPagerAdapter() {
        return wrappedAdapter;
    }

    private class InfinitePagerAdapter extends PagerAdapter {
        private PagerAdapter adapter;

        public InfinitePagerAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            // Forwards change notices from the real adapter so that ViewPager refreshes the
            // wrapper too.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    InfinitePagerAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            // With three or more pages, ViewPager sees 10000 positions to scroll through. With one
            // or two, the real count is used and positions match pages one to one.
            return adapter.getCount() > 2 ? 10000 : adapter.getCount();

        }


        /**
         * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
         */
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // For example, with 3 pages, position 7 maps to page 7 % 3 = 1.
            return adapter.instantiateItem(view, position % adapter.getCount());
        }

        @Override
        public int getItemPosition(Object object) {
            return adapter.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, position % adapter.getCount(), object);
        }

        /**
         * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View,
         *      java.lang.Object)
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

    }

    public void startAutoScrollDelayed(long delayMillis) {
        // Clearing first keeps at most one step pending.
        stopAutoScroll();
        scrollHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    public void startAutoScroll() {
        stopAutoScroll();
        scrollHandler.sendEmptyMessageDelayed(0, 5 * 1000);// 间断5s后继续
    }

    public void stopAutoScroll() {
        scrollHandler.removeMessages(0);
    }

    /**
     * A finished step or a released touch schedules the next step only when this is true.
     */
    private boolean needInfiniteScrolling = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Marking the pager as touched stops pending steps from moving it or rescheduling. Release
        // then restarts the 5 s timer.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            isTouching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP ||  event.getAction() == MotionEvent.ACTION_CANCEL){
            isTouching = false;
            if (needInfiniteScrolling) {
                startAutoScroll();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (getAdapter() != null)
        {
            // With fewer than two real pages there is nothing to rotate, and no further step is
            // scheduled.
            if (getAdapter().getCount() > 1) {
                if (!isTouching) {
                    // num is a position in the wrapped adapter; index maps it back to a real page.
                    int num = getCurrentItem();
                    int index = num % getAdapter().getCount();
                    try {
                        // Any error from the advert lookup is swallowed, so exposure counting
                        // cannot stop the page from advancing.
                        List<AdvItem> mAdList = AdvManager.getInstance(getContext()).getAdvList(
                                "103170");
                        if (mAdList != null && mAdList.size() > index) {
                            AdvItem adv = mAdList.get(index);
                            int exposureCount = 0;
                            if (exposureCounts.get(String.valueOf(adv.getId())) != null) {
                                exposureCount = exposureCounts.get(String.valueOf(adv.getId()));
                            }
                            exposureCount += 1;
                            exposureCounts.put(String.valueOf(adv.getId()), exposureCount);
                        }

                    } catch (Exception e) {
                    }
                    // Bounded by the wrapper's count. With 3 pages a step from 9999 returns to 0;
                    // with 2 pages, a step from 1 goes back to 0.
                    if (num + 1 < getMyPagerAdapter().getCount()) {
                        setCurrentItem(num + 1, true);
                    } else {
                        setCurrentItem(0, true);
                    }

                    if (needInfiniteScrolling) {
                        startAutoScroll();
                    }

                }
            }
        }
        // Returns true on every path, so the message counts as handled.
        return true;
    }

    public void setNeedInfiniteScrolling(boolean needInfiniteScrolling) {
        this.needInfiniteScrolling = needInfiniteScrolling;
    }
}
