/*
 * Attaches `ParamWriter` tags to views so `ViewPathCollector` can later gather page, column and
 * item parameters. The page tag goes on the top view, the column tag on a list inside a nested
 * layout, and the item tag on each list child. Setting an item tag also asks `ExposureMonitor` to
 * track that view's attachment.
 */
package com.qq.reader.statistics;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.qq.reader.statistics.param.ParamWriter;
import com.qq.reader.statistics.param.writer.ClickIdParam;
import com.qq.reader.statistics.param.writer.PdidParam;

public class StatTags {
	/**
	 * Tags the decor view, so a walk up the parents from any view in the window ends at this tag.
	 */
	public static void setPageTag(Activity activity, ParamWriter paramWriter) {
		if (activity != null) {
			Window window = activity.getWindow();
			if (window != null) {
				setPageTag(window.getDecorView(), paramWriter);
			}
		}
	}

	/**
	 * 页面的PDID
	 *
	 * @param pageId
	 */
	public static void setPageTag(Activity activity, String pageId) {
		// An empty or null id leaves the activity untagged.
		if (!TextUtils.isEmpty(pageId)) {
			setPageTag(activity, new PdidParam(pageId));
		}
	}

	public static void setPageTag(View view, ParamWriter paramWriter) {
		if (paramWriter != null) {
			view.setTag(StatIds.Ids.statistics_page, paramWriter);
		}
	}

	/**
	 * Unlike the Activity overload, this checks only for null, not emptiness.
	 */
	public static void setPageTag(View view, String pageId) {
		if (pageId != null){
			ParamWriter paramWriter = new PdidParam(pageId);
			view.setTag(StatIds.Ids.statistics_page, paramWriter);
		}
	}

	/**
	 * 用于有嵌套关系的填，如viewp -> listview  有多个 listview的情况下，对listview进行标记
	 */
	public static void setColumnTag(View view,String columnId) {
		if (!TextUtils.isEmpty(columnId)) {
			ClickIdParam clickParam = new ClickIdParam(columnId);
			view.setTag(StatIds.Ids.statistics_column, clickParam);
		}
	}

	/**
	 * A null writer neither sets the tag nor schedules the attach.
	 */
	public static void setItemTag(View view, ParamWriter paramWriter){

		if(paramWriter!=null){
			view.setTag(StatIds.Ids.statistics_item,paramWriter);
            ExposureMonitor.getInstance().scheduleViewAttach(view);
		}
	}

}
