/*
 * Keeps up to three detached View objects for reuse: recycle drops any view beyond that limit, and
 * obtain hands them back oldest first, or null when the pool is empty.
 */
package com.torratro.widget;

import android.view.View;

import java.util.ArrayList;

/**
 * View对象回收器<br>
 *
 */
public class ViewRecycler {
    private ArrayList<View> pool = new ArrayList<View>();

    public void recycle(View view) {
        int count = pool.size();
        if (count < 3) {
            // 回收量限制在3，超过直接做内存回收，节省内存空间。
            pool.add(view);
        }
    }

    public View obtain() {
        int count = pool.size();
        if (count > 0) {
            View result = pool.remove(0);
            return result;
        }
        return null;
    }
}
