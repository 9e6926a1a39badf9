/*
 * Routes a scanned QR code text read from an intent to a web page, to URL handling, or to an error
 * page. Login hosts are tested first, so an http or https link to one of them is opened as a web
 * page and never reaches URL handling. Any other text with an accepted scheme prefix goes to URL
 * handling, and anything else, including a handler exception, opens the error page.
 */
package com.google.zxing.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;

/**
 * 扫描二维码结果处理
 *
 */
public class QRScanResultUtil
{
	/**
	 * Compared by exact equality against the host taken from the lowercased text, so a subdomain
	 * or a longer host does not match.
	 */
	public static final String[] LOGIN_WHITELIST = new String[] { "passport.reader.example", "oapassport.reader.example", "ptlogin.reader.example", "oaptlogin.reader.example", "ptlogin.books.example", "oaptlogin.books.example" };


	/**
	 * Matched as lowercase prefixes of the whole scanned text.
	 */
	private static final String[] QURL_WHITELIST = new String[] { "uniteapp://", "http://", "https://" };

	public static void onScanResult(Activity activity, boolean isAppScan, Intent data)
	{
		if (data == null)
			return;

		// Null, empty or missing text leaves the screen unchanged with no error page.
		String ret = data.getStringExtra("SCAN_RESULT");

		if (TextUtils.isEmpty(ret))
			return;
		// Trimming first keeps surrounding whitespace from breaking the prefix and host checks.
		ret = ret.trim();
		//假如扫描结果在 登录 白名单中，则需要帐号验证
		if (inLoginWhiteList(ret, LOGIN_WHITELIST)) {
			// 用户已登录
			if (LoginManager.isLoggedIn()) {
				// The state is checked only for logged-in users; a logged-out user goes straight
				// to the page.
				int openIDState = LoginManager.getLoginState().getOpenIdState();
				// 仅允许状态 1、50、51 继续
				if (openIDState != 1 && openIDState != 50 && openIDState != 51) {
					goErrorPage(activity);
					return;
				}
			}

			JumpUtil.openWebPage(activity, ret, null);
		} else if (inQURLWhiteList(ret, QURL_WHITELIST)) { // 处理QURL
			try {
				// Any exception from URL handling is shown as the error page instead of being
				// passed on.
				URLCenter.excuteURL(activity, ret, null);
			} catch (Exception e) {
				goErrorPage(activity);
			}
		} else {
			//不在白名单的
			goErrorPage(activity);
		}

	}


	private static void goErrorPage(Activity activity) {
		JumpUtil.openWebPage(activity, AppConfig3.QR_ERROR_PAGE_URL, null);
	}

	/**
	 * 处理的url是否在登录白名单内
	 */
	private static boolean inLoginWhiteList(final String url, final String[] whiteListArray) {

		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// 直接转成小写
		String tmp = url.toLowerCase();
		if (tmp.startsWith("http://")) {
			tmp = tmp.substring("http://".length());
		} else if (tmp.startsWith("https://")) {
			tmp = tmp.substring("https://".length());
		}
		String host = extractHost(tmp);

		for (int i = 0, size = whiteListArray.length; i < size; i++) {
			if (host.equals(whiteListArray[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 取出去掉协议头之后的主机名
	 */
	private static String extractHost(String withoutScheme) {
		int end = withoutScheme.length();
		String terminators = "/?#\\";
		for (int i = 0; i < terminators.length(); i++) {
			int idx = withoutScheme.indexOf(terminators.charAt(i));
			if (idx >= 0 && idx < end) {
				end = idx;
			}
		}
		String authority = withoutScheme.substring(0, end);
		// The last '@' is used, so everything up to it is dropped even when the user info contains
		// '@'.
		int at = authority.lastIndexOf('@');
		if (at >= 0) {
			authority = authority.substring(at + 1);
		}
		// Everything from the first colon on is treated as the port and removed.
		int colon = authority.indexOf(':');
		if (colon >= 0) {
			authority = authority.substring(0, colon);
		}
		return authority;
	}
	/**
	 * 处理的url是否在白名单内
	 */
	private static boolean inQURLWhiteList(final String url, final String[] whiteListArray) {

		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// 直接转成小写
		String tmp = url.toLowerCase();

		for (int i = 0, size = whiteListArray.length; i < size; i++) {
			if (tmp.startsWith(whiteListArray[i])) {
				return true;
			}
		}
		return false;
	}
}
