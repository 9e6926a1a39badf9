/*
 * Applies the guards of FixedWebView to the smtt SDK WebView. Named JavaScript objects are removed
 * on construction, empty URLs are ignored on every load path, reload goes through loadUrl, and
 * setUA extends the agent string. Scroll changes go to an optional callback, and setOverScrollMode
 * runs ScreenAdaptationUtil. There is no cookie handling, loadUrlSafely or loadUrlDelayed here.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qq.reader.common.screen.ScreenAdaptationUtil;
import com.qq.reader.common.web.js.bridge.JsWebView;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class FixedWebViewX5 extends WebView implements JsWebView {
	public FixedWebViewX5(Context context) {
		super(context);
		// The same three names as in FixedWebView are removed, in each constructor.
		removeJavascriptInterface("searchBoxJavaBridge_");
		removeJavascriptInterface("accessibility");
		removeJavascriptInterface("accessibilityTraversal");
	}

	public FixedWebViewX5(Context context, AttributeSet attrs) {
		super(context, attrs);
		removeJavascriptInterface("searchBoxJavaBridge_");
		removeJavascriptInterface("accessibility");
		removeJavascriptInterface("accessibilityTraversal");
	}

	public FixedWebViewX5(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		removeJavascriptInterface("searchBoxJavaBridge_");
		removeJavascriptInterface("accessibility");
		removeJavascriptInterface("accessibilityTraversal");
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int height = getScrollY();
			// A one-pixel scroll out and back on each down event, leaving the position unchanged.
			scrollTo(getScrollX(), getScrollY() + 1);
			scrollTo(getScrollX(), height);
		}
		return super.onTouchEvent(event);
	}

	@Override
	@Deprecated
	public void loadUrl(String url,
			Map<String, String> additionalHttpHeaders) {

		if (url == null || url.length() == 0)
			return;
		super.loadUrl(url, additionalHttpHeaders);
	}

	@Override
	@Deprecated
	public void loadUrl(String url) {
		try {
			// Exceptions are caught and dropped; the header variant above lets them propagate.
			if (url == null || url.length() == 0)
				return;
			super.loadUrl(url);
		} catch (Exception e) {
		}
	}

	@Override
	public void reload() {
		// With no current URL, reload does nothing.
		String url = getUrl();
		if (url == null || url.length() == 0)
			return;
		loadUrl(url);
	}

	@Override
	public void setUA(String UA) {
		// Each call appends again, so repeated suffixes pile up.
		String UserAgent = getSettings().getUserAgentString();
		getSettings().setUserAgentString(UserAgent + UA);
	}

	public interface OnScrollChangedCallback {
		/**
		 * Typed with the smtt WebView and named onScrollChanged4, so it is a separate interface
		 * from FixedWebView.OnScrollChangedCallback.
		 */
		void onScrollChanged4(WebView webView, int l, int t, int oldl, int oldt);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollListener != null){
			scrollListener.onScrollChanged4(this,l,t,oldl,oldt);
		}
	}

	private OnScrollChangedCallback scrollListener;

	public OnScrollChangedCallback getOnScrollChangedCallback() {
		return scrollListener;
	}

	public void setOnScrollChangedListener(OnScrollChangedCallback listener) {
		scrollListener = listener;
	}

	@Override
	public void setOverScrollMode(int mode) {
		// Same unwrapping as FixedWebView: an Activity first, then one ContextWrapper level;
		// failures are printed, not thrown.
		try {
			super.setOverScrollMode(mode);
			if (getContext() instanceof Activity) {
				Activity activity = (Activity) getContext() ;
				ScreenAdaptationUtil.adapt(getContext(), activity);
			} else if(getContext() instanceof ContextWrapper){
				ContextWrapper contextWrapper = (ContextWrapper)getContext();
				if(contextWrapper.getBaseContext() instanceof Activity){
					Activity activity = (Activity) contextWrapper.getBaseContext();
					ScreenAdaptationUtil.adapt(contextWrapper.getBaseContext(), activity);
				}
			}
		}catch (Throwable throwable){
			throwable.printStackTrace();
		}

	}
}
