/*
 * Keyed page whose only change from its parent is reporting that it loads automatically.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

/**
 * 一些自动更新的数据页
 */
public class AutoLoadPage extends KeyedPage {

	public AutoLoadPage(Bundle bundle, String key) {
		super(bundle, key);
	}

	@Override
	public boolean isAutoLoad() {
		return true;
	}
}
