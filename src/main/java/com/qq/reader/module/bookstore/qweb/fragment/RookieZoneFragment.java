/*
 * Web browser fragment whose isNeedForceRefresh hook always returns true.
 */
package com.qq.reader.module.bookstore.qweb.fragment;

public class RookieZoneFragment extends WebBrowserFragment {

	@Override
	protected boolean isNeedForceRefresh() {
		return true;
	}
}
