/*
 * Menu of report reasons: the constructor stores the type and listener, runs the base list setup,
 * and then adds the header, the items for reportType and a click handler.
 */
package com.qq.reader.view.linearmenu;

import android.app.Activity;
import android.os.Bundle;

public class ReportMenu extends BaseLinearMenu {

	private ReportSelectListener listener;
	private int reportType = 0;

	public ReportMenu(Activity context, int reportType,
			ReportSelectListener listener) {
		super(context);
		this.reportType = reportType;
		this.listener = listener;
		setupListView();
		initMenu();
	}

	private void initMenu() {
		setupHeader();
		addReportItems();
		setupListener();
	}

	private void setupListener() {
		this.setItemClickListener(new ItemClickListener() {
			@Override
			public boolean onItemClick(int menuId, Bundle bundle) {
				// Returning true below marks the click as handled once the menu is hidden and the
				// reason is passed on.
				cancel();// 隐藏菜单
				if (listener != null) {
					listener.onReasonSelected(menuId);
				}
				return true;
			}
		});
	}

	private void addReportItems() {
		switch (reportType) {
		// Type 0 adds a single item with menu id 0; any other type adds no items.
		case 0:
			addItem(0, "举报", null);
			break;
		}

	}

	public interface ReportSelectListener {
		void onReasonSelected(int reason);
	}

}
