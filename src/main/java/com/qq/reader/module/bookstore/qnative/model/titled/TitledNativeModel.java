/*
 * Native model carrying a title and a subtitle, both null until set, with no checks on the values
 * stored.
 */
package com.qq.reader.module.bookstore.qnative.model.titled;

import com.qq.reader.module.bookstore.qnative.model.NativeModel;

public class TitledNativeModel extends NativeModel {
	private String title;
	private String subtitle;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
}
