/*
 * Central singleton that turns clicks and page lifecycle calls into statistics. A click is
 * debounced, then `ViewPathCollector` gathers its tag params synchronously. `ExposureMonitor` then
 * resolves the view path asynchronously and calls back, and the callback fills the event and
 * passes it to the `StatReporter`. Page and view lifecycle calls are forwarded to
 * `ExposureMonitor`. `init` must run first, or clicks are dropped for lack of a reporter.
 */
package com.qq.reader.statistics;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.qq.reader.statistics.entity.ViewPathInfo;
import com.qq.reader.statistics.param.ParamWriter;
import com.qq.reader.statistics.util.ViewPathListener;
import com.qq.reader.statistics.util.ViewPathUtil;

import java.util.HashMap;
import java.util.Map;

public class StatManager {

	private static final String TAG  = StatManager.class.getSimpleName();

	/**
	 * Created eagerly, so `getInstance` never returns null, but its fields stay null until `init`.
	 */
	private static StatManager INSTANCE = new StatManager();

	private StatReporter reporter;
	private Context context;

	private StatManager(){

	}

	public static StatManager getInstance(){
		return INSTANCE;
	}

	/**
	 * Sets the tag key used for path lookup before anything else is initialised.
	 */
	public void init(StatReporter reporter, Application application, boolean debugEnable, final int statisticsId) {
		ViewPathUtil.setTagKey(statisticsId);
		this.reporter =   reporter;
		ExposureMonitor.getInstance().init(application, debugEnable);
		context = application;
	}

	public StatReporter getReporter() {
		return reporter;
	}

	/**
	 * This timestamp is shared by all views: clicks at 1000 and 1150 ms report only the first,
	 * while a third at 1250 ms is reported because 250 ≥ 200.
	 */
	private long lastClickTime;

	public void trackClick(final View view) {
		if (view == null) {
			if (StatConfig.debugEnabled) {
				Toast.makeText(context, " onclick view 是空的 ,检查一下", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		long now = System.currentTimeMillis();
		// 200ms 内的重复点击不上报
		if (now - lastClickTime < 200) {
			return;
		}
		lastClickTime = now;
		if (reporter != null) {

			final Map<String, String> params = new HashMap<>();
			// Collected at click time, so tag params and the timestamp reflect the moment of the
			// click even though the path arrives later.
			final StatEvent event = ViewPathCollector.collect(view);
			collectViewPath(view, new ViewPathListener() {
				@Override
				public void onViewPath(ViewPathInfo viewPathInfo) {
					event.setUiName(viewPathInfo.digestViewPath);
					event.setPageName(viewPathInfo.digestPagePath);

					if (StatConfig.debugEnabled) {
						event.setPagePath(viewPathInfo.pagePath);
						event.setViewPath(viewPathInfo.viewPath);
					}
					event.setPosition(viewPathInfo.position2Parent);

					reporter.reportClick(event);

					// Records the delay in milliseconds between the click and the arrival of the
					// path callback.
					params.put("origin", String.valueOf((System.currentTimeMillis() - now)));
					reporter.reportCustom("AopClickMatched", params);

				}
			});
		}
	}

	public void collectViewPath(View view, ViewPathListener viewPathListener) {
		ExposureMonitor.getInstance().postClick(view, viewPathListener);
	}

	/**
	 * Only the clicked item view is used, so it gets the same debounce as a plain click.
	 */
	public void onItemClick(Object thiz, AdapterView parent, View view, int position, long id) {
		trackClick(view);
	}

	public void onPageResume(Object page) {
		ExposureMonitor.getInstance().registerPage(page);
	}

	public void onPageDestroy(Object page) {
		ExposureMonitor.getInstance().onPageVisible(page);
	}

	private void onPagePause(Object page) {
		ExposureMonitor.getInstance().unregisterPage(page);
	}


	public void onPageShow(Object activity) {
		onPageResume(activity);
		ExposureMonitor.getInstance().onPageResumed(activity);
	}

	public void onPageHide(Object activity) {
		onPagePause(activity);
		ExposureMonitor.getInstance().onPageResumed(activity);
	}

	/**
	 * The `onPageResumed` notice is sent before the page is registered or unregistered.
	 */
	public void setPageVisible(Object fragment, boolean visible) {
		ExposureMonitor.getInstance().onPageResumed(fragment);
		if (visible) {
			onPageResume(fragment);
		} else {
			onPagePause(fragment);
		}
	}


	void onViewAttached (View view) {
		ExposureMonitor.getInstance().onViewAttached(view);

	}


	/**
	 * If `paramWriter` is not a `ParamWriter`, the cast throws, the trace is printed, and no tag
	 * is set.
	 */
	public void bindItemTag(View itemView,Object paramWriter) {
		try {
			StatTags.setItemTag(itemView,(ParamWriter) paramWriter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onViewDetached(View view){
		ExposureMonitor.getInstance().onViewDetached(view);
	}
}
