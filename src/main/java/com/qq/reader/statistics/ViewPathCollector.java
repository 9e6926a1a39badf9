/*
 * Builds a `StatEvent` for a clicked view. It stamps the current time, writes the view's own item
 * params, then walks up the parents. Along the way it writes the nearest column params, and it
 * stops after writing the first page params it finds.
 */
package com.qq.reader.statistics;

import android.view.View;
import android.view.ViewParent;

import com.qq.reader.statistics.param.ParamWriter;

public class ViewPathCollector {
	public static StatEvent collect(View view) {
		StatEvent event = new StatEvent();
		event.setDistance(System.currentTimeMillis());
		try {
			ParamWriter paramWriter = (ParamWriter) view.getTag(StatIds.Ids.statistics_item);
			if (paramWriter != null) {
				paramWriter.write(event.getParams());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the column tag nearest to the clicked view is written; outer columns are skipped.
		boolean hasExposedClick = false;
		// 向上遍历父 View，收集栏目与页面参数，遇到页面标记即结束
		while (view != null) {
			try {
				if (!hasExposedClick) {
					ParamWriter paramWriter = (ParamWriter) view.getTag(StatIds.Ids.statistics_column);
                    if(paramWriter != null){
                        paramWriter.write(event.getParams());
                    }
					hasExposedClick = paramWriter != null;
				}
				ParamWriter paramWriter = (ParamWriter) view.getTag(StatIds.Ids.statistics_page);
				if (paramWriter != null) {
					paramWriter.write(event.getParams());
					// Views above the page tag are never read.
					break;
				}
				ViewParent parent = view.getParent();
				view = parent instanceof View ? ((View) parent) : null;
			} catch (Exception e) {
				e.printStackTrace();
				ViewParent parent = view.getParent();
				view = parent instanceof View ? ((View) parent) : null;
			}
		}
		return event;
	}
}
