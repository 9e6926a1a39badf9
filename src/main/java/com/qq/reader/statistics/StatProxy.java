/*
 * Static entry points that hook code calls from click, item, page and view callbacks. Each one
 * delegates to the `StatManager` singleton. Some calls are adapted on the way: item selection is
 * reported as a click, a hidden flag is inverted, and calls whose argument is not a View are
 * ignored.
 */
package com.qq.reader.statistics;

import android.view.View;
import android.widget.AdapterView;

public class StatProxy {

	/**
	 * 在 onClick内调用，用于上报点击事件
	 */
	public static void onClick(View view) {
		StatManager.getInstance().trackClick(view);
	}

	/**
	 * 在 ItemClick内调用，用于上报点击事件
	 */
	public static void onItemClick(Object thiz, AdapterView parent, View view, int position, long id) {
		StatManager.getInstance().onItemClick(thiz, parent, view, position, id);
	}

	/**
	 * 在 ItemSelected内调用，用于上报选中事件
	 */
	public static void onItemSelected(Object thiz, AdapterView parent, View selectedView, int position, long id) {
		// A selection is reported as a click on the selected view, so it shares the 200 ms
		// debounce.
		onItemClick(thiz, parent, selectedView, position, id);
	}

	/**
	 * 在 Fragment/Activity 的 onResume/onPause内调用
	 */
	public static void onPageResume(Object activity) {
		StatManager.getInstance().onPageShow(activity);
	}

	public static void onPagePause(Object activity) {
		StatManager.getInstance().onPageHide(activity);
	}

	/**
	 * 在 Fragment 的 onHiddenChanged、setUserVisibleHint 内调用
	 */
	public static void setPageVisible(Object fragment, boolean visible) {
		StatManager.getInstance().setPageVisible(fragment, visible);
	}

	/**
	 * `hidden` true maps to `visible` false, and the reverse.
	 */
	public static void setPageHidden(Object fragment, boolean hidden) {
		StatManager.getInstance().setPageVisible(fragment, !hidden);
	}

	public static void trackClick(View view) {
		StatManager.getInstance().trackClick(view);
	}

	/**
	 * Takes `Object` so any caller can pass its receiver; anything that is not a View is silently
	 * ignored.
	 */
	public static void onViewAttached(Object view){
        if(view instanceof View){
            StatManager.getInstance().onViewAttached((View) view);
        }
    }

    public static void onViewDetached(Object view){
        if(view instanceof View) {
            StatManager.getInstance().onViewDetached((View) view);
        }
    }

    public static void bindItemTag(View itemView,Object paramWriter) {
    	StatManager.getInstance().bindItemTag(itemView,paramWriter);
    }
}
