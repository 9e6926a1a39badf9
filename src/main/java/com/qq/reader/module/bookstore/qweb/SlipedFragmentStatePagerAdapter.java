/*
 * Supplies ViewPager pages as BaseFragment instances, tracking each one in an ItemInfo list
 * indexed by page position alongside a parallel list of saved fragment states. Adds and removes
 * are staged in one FragmentTransaction that finishUpdate commits. When data changes,
 * getItemPosition compares each item's stored key with getItemKey and records the new position
 * from getUpdatedPosition, and notifyDataSetChanged then reorders the list to match. Loading is
 * deferred: a scroll going idle, a reused page or a committed update posts a main-thread message
 * 100 ms later, and only the newest message runs, loading the current page at once and the others
 * with delay, unless a scroll is in progress. The listener from getPageChangeListener or
 * getInternalPageListener must be attached to the pager for currentPosition and the scrolling flag
 * to update.
 */
package com.qq.reader.module.bookstore.qweb;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.widget.RankBaseViewPager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * T is the per-page key type that getItemKey supplies and isSameKey compares; Handler.Callback
 * lets handleMessage receive the delayed load messages.
 */
public abstract class SlipedFragmentStatePagerAdapter<T> extends PagerAdapter implements Handler.Callback {
    /**
     * True while the pager is dragging or settling and false once it goes idle; the load runnable
     * does nothing while it is true.
     */
    private boolean isScrolling = false;
    private FragmentManager fragmentManager;

    /**
     * 当前展示的item位置
     */
    private int currentPosition = 0;

    /**
     * One transaction shared by instantiateItem and destroyItem until finishUpdate commits it;
     * null when nothing is staged.
     */
    private FragmentTransaction curTransaction = null;

    /**
     * getItemPosition 被调用后置为true，下次需要按ItemInfo记录的位置重新排列items
     */
    private boolean dataChanged = false;

    /**
     * 按位置保存的Fragment状态
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    /**
     * Indexed by page position, with null slots for pages not instantiated; an ItemInfo's own
     * position can differ from its index until reindexItems runs.
     */
    private ArrayList<ItemInfo<T>> items = new ArrayList<>();
    /**
     * Compared by identity in setPrimaryItem, so hide and show callbacks fire only when the
     * primary page changes.
     */
    private Fragment currentPrimaryItem = null;

    /**
     * 加载数据延迟
     */
    private final int loadMessageWhat = 10001;
    private final int loadDelayMillis = 100;
    private Handler handler;
    private Runnable loadRunnable;
    /**
     * Incremented for every scheduled load message and carried in arg2; handleMessage runs only
     * the message whose arg2 still equals it.
     */
    private int requestIndex = 0;

    private RankBaseViewPager.OnPageChangeCallback internalPageListener;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private BaseFragment parentFragment;

    /**
     * Returns null for an out-of-range position or an empty slot; instantiateItem takes the
     * fragment for a new page from this method, so subclasses may override it.
     */
    public BaseFragment getFragment(int position) {
        if ((items != null)&&(items.size() > position)&&(position >= 0)&&(items.get(position) != null)) {
            return items.get(position).fragment;
        }

        return null;
    }

    /**
     * Same lookup as getFragment, but instantiateItem does not use it, so an override of
     * getFragment leaves this returning only what the list holds.
     */
    public BaseFragment getFragmentAt(int position) {
        if ((items != null)&&(items.size() > position)&&(position >= 0)&&(items.get(position) != null)) {
            return items.get(position).fragment;
        }

        return null;
    }

    /**
     * The default key is null for every position, so without an override isSameKey always matches
     * and getItemPosition reports POSITION_UNCHANGED.
     */
    public T getItemKey(int position){
        return null;
    }

    public SlipedFragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
        handler = new Handler(Looper.getMainLooper(), this);
        loadRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i("SlipedFragmentStatePagerAdapter", "延时xxx毫秒之后的  Runnable begin " + isScrolling);
                    // finishUpdate and instantiateItem can schedule a load during a scroll, so the
                    // flag is checked again here; the next idle state schedules a fresh load.
                    if (!isScrolling) {
                        for (ItemInfo<T> item : items) {
                            if (null != item) {
                                // Compares the ItemInfo's recorded position, not its list index,
                                // with the selected page; that page loads now and every other live
                                // page gets the delayed variant.
                                if (item.position == currentPosition) {
                                    item.fragment.executeLoadData();
                                } else {
                                    item.fragment.executeLoadDataWithDelay();
                                }
                            }

                        }
                        Logger.i("SlipedFragmentStatePagerAdapter", "延时xxx毫秒之后的  Runnable end");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Created once and reused; onPageSelected records the current page and
     * onPageScrollStateChanged starts or cancels the delayed load.
     */
    public ViewPager.OnPageChangeListener getPageChangeListener(){
        if (null == pageChangeListener) {
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    Logger.i("SlipedFragmentStatePagerAdapter", "onPageSelected " + currentPosition);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (ViewPager.SCROLL_STATE_IDLE == state) {
                        isScrolling = false;
                        Logger.i("SlipedFragmentStatePagerAdapter", "onPageScrollStateChanged  idle");
                        // Any pending load is dropped before the new one is queued, and
                        // ++requestIndex marks the new one as newest; arg1 carries the page but
                        // handleMessage only logs it.
                        handler.removeMessages(loadMessageWhat);
                        handler.sendMessageDelayed(handler.obtainMessage(loadMessageWhat, currentPosition, ++requestIndex), loadDelayMillis);
                    } else {
                        isScrolling = true;
                        Logger.i("SlipedFragmentStatePagerAdapter", "onPageScrollStateChanged  scroll");
                        // Cancels the pending load so nothing loads mid-swipe.
                        handler.removeMessages(loadMessageWhat);
                    }
                }
            };
        }

        return pageChangeListener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The pager asks getItemPosition for each live item during this call, which sets
        // dataChanged and the new ItemInfo positions, so reindexItems must come after it.
        super.notifyDataSetChanged();
        reindexItems();
        onDataSetUpdated();
    }

    /**
     * 每次刷新页面以后的回调
     */
    private void onDataSetUpdated() {

    }


    @Override
    public void startUpdate(ViewGroup container) {
    }

    /**
     * Reuses the ItemInfo in the slot when its recorded position still matches; otherwise builds a
     * page with a new ItemInfo, restores any saved state for that position and stages an add. The
     * returned ItemInfo is the object the pager hands back to the other callbacks.
     */
    @SuppressLint("CommitTransaction")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Cancels pending loads while pages are built; the reuse branch or finishUpdate schedules
        // a new one.
        handler.removeMessages(loadMessageWhat);
        if ((items.size() > position) && (items.get(position) != null)) {
            ItemInfo available = items.get(position);
            if (available != null) {
                // A mismatch means getItemPosition moved this item, so the list is reordered and a
                // page is then built below for this position.
                if (available.position == position) {
                    Logger.i("SlipedFragmentStatePagerAdapter", "instantiateItem  return ii ");
                    onItemRestored(available.fragment, getItemKey(position));
                    handler.removeMessages(loadMessageWhat);
                    handler.sendMessageDelayed(handler.obtainMessage(loadMessageWhat, currentPosition, ++requestIndex), loadDelayMillis);
                    return available;
                } else {
                    // 如果当前不可用，对应的数据有所改变，需要重新index下
                    reindexItems();
                }
            }
        }

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        BaseFragment fragment = getFragment(position);
        fragment.setAutoLoadOnCreate(false);
        // savedStates is indexed by position and filled by destroyItem or restoreState; a missing
        // or null entry leaves the fragment without initial state.
        if (savedStates.size() > position) {
            Fragment.SavedState savedState = savedStates.get(position);
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
        }
        // Pads with nulls so set(position) is in range, e.g. size 1 and position 3 adds three
        // nulls.
        if (items.size() <= position) {
            while (items.size() <= position) {
                items.add(null);
            }
        }
        // New pages start hidden and without menu; setPrimaryItem turns both on only for the
        // primary page.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        // The key is captured now so getItemPosition can later tell whether the data at this
        // position changed.
        ItemInfo<T> ii = new ItemInfo<T>(fragment, getItemKey(position), position);
        items.set(position, ii);
        // The tag joins container id and position, e.g. container 7 and position 2 give
        // "android:switcher:7:2".
        curTransaction.add(container.getId(), fragment, makeSwitcherTag(container.getId(), position));
        Logger.i("SlipedFragmentStatePagerAdapter", "instantiateItem  return iiNew ");
        return ii;
    }

    /**
     * 替换的数据
     * @param info
     * @param oldKey 默认是没有key的
     */
    protected void onItemRestored(BaseFragment info, T oldKey) {

    }

    /**
     * 按照ItemInfo中记录的位置重新排列items
     */
    private void reindexItems() {
        // Acts only after getItemPosition set the flag, and clears it so one data change reorders
        // once.
        if (dataChanged) {
            dataChanged = false;
            // Pre-filled with nulls to the old length so slots no item claims stay empty.
            ArrayList<ItemInfo<T>> newItems = new ArrayList<ItemInfo<T>>(items.size());
            for (int i = 0; i < items.size(); i++) {
                newItems.add(null);
            }
            // E.g. [A(pos 1), B(pos 0), C(pos -2)] becomes [B, A, null]: negative positions such
            // as POSITION_NONE are dropped, and if two items claim one slot the later one wins.
            for (ItemInfo<T> oldItemInfo : items) {
                if ((oldItemInfo != null)&&(oldItemInfo.position >= 0)) {
                    // Grows the list when an item moved beyond the old length.
                    while (newItems.size() <= oldItemInfo.position) {
                        newItems.add(null);
                    }
                    newItems.set(oldItemInfo.position, oldItemInfo);
                }
            }
            items = newItems;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ItemInfo<T> ii = (ItemInfo<T>) object;

        // Stops the page's loading, then saves its state at this position so a later
        // instantiateItem can restore it, empties the slot and stages the removal.
        ii.fragment.cancleLoadData();
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        // A fragment not added to the manager has no state to save, so null is stored.
        savedStates.set(position,
                ii.fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(ii.fragment) : null);
        if ((null != items)&&(items.size() > position)) {
            items.set(position, null);
        }
        curTransaction.remove(ii.fragment);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object instanceof ItemInfo<?>) {
            ItemInfo<T> ii = (ItemInfo<T>) object;
            if (ii.fragment != currentPrimaryItem) {
                if (currentPrimaryItem != null) {
                    currentPrimaryItem.setMenuVisibility(false);
                    currentPrimaryItem.setUserVisibleHint(false);
                    // Hide and show dispatch waits while a parent fragment exists but has not
                    // resumed; the menu and user-visible flags change regardless.
                    if(currentPrimaryItem instanceof BaseFragment && (null == parentFragment || parentFragment.hasCallOnResumed())){
                        ((BaseFragment)currentPrimaryItem).dispatchOnHide();
                    }
                }
                if (ii.fragment != null) {
                    ii.fragment.setMenuVisibility(true);
                    ii.fragment.setUserVisibleHint(true);
                    if(ii.fragment instanceof BaseFragment && (null == parentFragment || parentFragment.hasCallOnResumed())){
                        ii.fragment.dispatchShow();
                    }
                }
                currentPrimaryItem = ii.fragment;
                // Mirrors the primary child into the parent's mCurrentChildFragment.
                if (null != parentFragment) {
                    parentFragment.mCurrentChildFragment = ii.fragment;
                }
            }
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Does nothing when no add or remove was staged.
        if (curTransaction != null) {
            // Commits even after the host saved its state, then runs pending transactions at once;
            // failures there are only printed.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            try {
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.i("SlipedFragmentStatePagerAdapter", "finishUpdate  ");
            // A page change schedules a load that replaces any earlier pending one.
            handler.removeMessages(loadMessageWhat);
            handler.sendMessageDelayed(handler.obtainMessage(loadMessageWhat, currentPosition, ++requestIndex), loadDelayMillis);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's view is its fragment's root view; a fragment without a view never matches.
        return ((ItemInfo<T>) object).fragment.getView() == view;
    }

    public void setParentFragment(BaseFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Final, so subclasses steer updates only through getItemKey and getUpdatedPosition. An item
     * no longer listed, or whose stored key equals getItemKey at its index, stays unchanged;
     * otherwise the old key's new position is stored in the ItemInfo for reindexItems.
     */
    @Override
    public final int getItemPosition(Object object) {
        // 标记需要在下次刷新时按新位置重新排列items
        dataChanged = true;

        ItemInfo<T> itemInfo1 = (ItemInfo<T>) object;
        // ItemInfo does not override equals, so indexOf finds this exact object.
        int position = items.indexOf(itemInfo1);
        if (position >= 0) {
            T oldKey = itemInfo1.key;
            T newKey = getItemKey(position);
            if (isSameKey(oldKey, newKey)) {
                return POSITION_UNCHANGED;
            } else {
                // Always the same object as itemInfo1, since position came from indexOf.
                ItemInfo<T> itemInfo2 = items.get(position);


                int updatedPosition = getUpdatedPosition(oldKey);
                // E.g. -1 becomes POSITION_NONE, which the pager treats as removal and
                // reindexItems then drops.
                if (updatedPosition < 0) {
                    updatedPosition = POSITION_NONE;
                }
                if (itemInfo2 != null) {
                    itemInfo2.position = updatedPosition;
                }
                return updatedPosition;
            }
        }

        return POSITION_UNCHANGED;
    }

    /**
     * By default every item whose key changed is reported as removed.
     */
    protected int getUpdatedPosition(T oldKey) {
        return POSITION_NONE;
    }

    /**
     * Two nulls match, a single null never matches, otherwise equals decides.
     */
    private boolean isSameKey(T key1, T key2) {
        boolean isSame = (key1 == null && key2 == null);
        if (!isSame) {
            isSame = (key1 != null && key2 != null && key1.equals(key2));
        }

        return isSame;
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = null;
        // Saved states go under "states" and each added fragment under "f" plus its index, e.g.
        // pages 0 and 2 give "f0" and "f2"; null is returned if neither exists.
        if (savedStates.size() > 0) {
            bundle = new Bundle();
            Fragment.SavedState[] states = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(states);
            bundle.putParcelableArray("states", states);
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == null) {
                continue;
            }

            BaseFragment fragment = items.get(i).fragment;
            if (fragment != null && fragment.isAdded()) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                String key = "f" + i;
                try {
                    // A failure for one fragment is printed and the rest are still saved.
                    fragmentManager.putFragment(bundle, key, fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bundle;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (null != state) {
            try {
                Bundle bundle = (Bundle) state;
                bundle.setClassLoader(loader);
                Parcelable[] fs = bundle.getParcelableArray("states");
                // Both lists are cleared before refilling, so pages held before the restore are
                // discarded.
                savedStates.clear();
                items.clear();
                if (fs != null) {
                    for (int i = 0; i < fs.length; i++) {
                        savedStates.add((Fragment.SavedState) fs[i]);
                    }
                }

                Iterator<String> keys = bundle.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // "states" does not start with "f", so only fragment keys from saveState are
                    // parsed into positions.
                    if (key.startsWith("f")) {
                        int position = Integer.parseInt(key.substring(1));
                        Fragment f = fragmentManager.getFragment(bundle, key);
                        if (f != null) {
                            while (items.size() <= position) {
                                items.add(null);
                            }
                            // Restored fragments start without menu; setPrimaryItem enables it for
                            // the primary page.
                            f.setMenuVisibility(false);
                            //noinspection unchecked
                            ItemInfo<T> ii = new ItemInfo<T>((BaseFragment) f, getItemKey(position), position);
                            items.set(position, ii);
                        } else {
                            Logger.i("SlipedFragmentStatePagerAdapter", "Bad fragment at key " + key);
                        }
                    }
                }
            } catch (Exception e) {
                // On any failure both lists are emptied and clear() is called on the manager's
                // mAdded and mActive field values; errors there are only printed.
                try {
                    e.printStackTrace();
                    savedStates.clear();
                    items.clear();

                    invokeHiddenMethod(fragmentManager, "mAdded", "clear");
                    invokeHiddenMethod(fragmentManager, "mActive", "clear");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads a field declared directly on the object's runtime class, then calls the method of that
     * name with no parameter types declared on the field value's class; every failure is printed
     * and none is rethrown.
     */
    private void invokeHiddenMethod(Object object, String clearField, String clearMethodName, Object... parameters) {
        try {
            Class clearClassField = object.getClass();
            Field fieldAdded = clearClassField.getDeclaredField(clearField);
            fieldAdded.setAccessible(true);
            Object target = fieldAdded.get(object);
            Class clearClass = target.getClass();
            Method clear = clearClass.getDeclaredMethod(clearMethodName);
            clear.setAccessible(true);
            clear.invoke(target, parameters);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static String makeSwitcherTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * The object the pager holds per page: the fragment, the key it had when created, and a
     * position that getItemPosition overwrites and reindexItems reads.
     */
    static class ItemInfo<T> {
        T key;
        BaseFragment fragment;
        int position;

        public ItemInfo(BaseFragment fragment, T key, int position) {
            this.fragment = fragment;
            this.key = key;
            this.position = position;
        }
    }

    /**
     * Forwards every RankBaseViewPager callback to the shared page listener, so either route
     * updates the same state.
     */
    public RankBaseViewPager.OnPageChangeCallback getInternalPageListener() {
        if (null == internalPageListener) {
            internalPageListener = new RankBaseViewPager.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    getPageChangeListener().onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    getPageChangeListener().onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    getPageChangeListener().onPageScrollStateChanged(state);
                }
            };
        }
        return internalPageListener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A message whose arg2 is older than requestIndex is only logged; false is returned in
        // every case.
        if (msg.what == loadMessageWhat) {
            if (msg.arg2 != requestIndex) {
                Logger.i("SlipedFragmentStatePagerAdapter", "msg.arg1=" + msg.arg1 + " mCurrPosition=" + currentPosition + " msg.arg2=" + msg.arg2 + " requestIndex=" + requestIndex);
            } else {
                loadRunnable.run();
            }
            return false;
        }
        return false;

    }

}
