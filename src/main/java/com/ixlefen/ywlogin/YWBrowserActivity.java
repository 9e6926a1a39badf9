/*
 * Shows a login page in a WebView and hands the login result back to the starting activity through
 * setResult. onCreate reads the "Url" extra, builds a referer header and calls setupWebView.
 * setupWebView installs clients for progress, title and cookie harvesting, applies the settings
 * and loads the page. The finishing rule depends on YWLoginManager's ticket value. With 0,
 * onPageFinished ends the activity once the ywkey and ywguid cookies are present. With 1,
 * onPageStarted ends it once a ticket query parameter has also been parsed, using cookies
 * harvested from an earlier finished page. The back key walks the page history before cancelling.
 */
package com.ixlefen.ywlogin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookActivity;
import com.ixlefen.ywlogin.login.YWLoginManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class YWBrowserActivity extends HookActivity {

	private WebView webView;
	private View backButton;
	private TextView titleView;
	private String url;
	/**
	 * Stays empty until parseTicket finds a ticket query parameter; once it holds more than one
	 * character, later URLs do not overwrite it.
	 */
	private String ticket = "";

	/**
	 * Refreshed from the cookies of every finished page; map.get gives null for an absent cookie,
	 * which the TextUtils.isEmpty checks treat as empty.
	 */
	private String ywKey = "";
	private String ywGuid = "";

	private ProgressBar progressBar;
	/**
	 * Extra request headers, used only for the initial loadUrl; onCreate rebuilds them so they
	 * hold just the referer.
	 */
	private Map<String, String> headers;
	private void setupWebView()
	{
		webView.setWebChromeClient(new WebChromeClient()
		{

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result)
			{
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// Progress runs 0–100, matching setMax(100) in onCreate; the bar is hidden once it
				// reaches 100.
				progressBar.setProgress(newProgress);
				if (newProgress >= 100)
				{
					progressBar.setVisibility(View.GONE);
				} else
				{
					progressBar.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title)
			{
				if (title != null)
				{
					String showTitle = title;
					// Titles longer than 15 characters are cut to their first 15; a 20-character
					// title shows characters 0–14.
					int maxWidth = 15;
					if (showTitle.length() > maxWidth)
					{
						showTitle = showTitle.substring(0, maxWidth);
					}
					titleView.setText(showTitle);
				}
				super.onReceivedTitle(view, title);
			}

		});
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url)
			{
				progressBar.setVisibility(View.GONE);

				CookieManager cookieManager = CookieManager.getInstance();
				// The parsed map may be null, and every use below checks for that.
				Map<String, String> map = CookieParser.parseCookies(cookieManager.getCookie(url));
				if(map != null){
					ywKey = map.get("ywkey");
					ywGuid = map.get("ywguid");
				}

				// The alk and alkts cookies are saved only as a pair. alkts must parse as a
				// positive long; a missing value or text such as "abc" leaves it at 0, and then
				// nothing is saved.
				String alk = "";
				Long alkts = 0L;
				if(map != null)
				for(String key : map.keySet()){
					if("alk".equals(key)){
						alk = map.get(key);
					}
					if("alkts".equals(key)){
						String value = map.get(key);
						if(value != null) {
							try {
								alkts = Long.valueOf(value);
							} catch (NumberFormatException e) {
								alkts = 0L;
							}
						}
						else
							alkts = 0L;
					}
				}

				if(!TextUtils.isEmpty(alk)){
					try {
						// The cookie value is URL-decoded before it is saved; if decoding fails,
						// the encoded value is kept.
						alk = URLDecoder.decode(alk, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				if(!TextUtils.isEmpty(alk) && alkts > 0){
					YWLoginManager.getInstance().saveLoginStatus("YWLogin_AutoLoginSessionKey", alk);
					YWLoginManager.getInstance().saveLoginStatus("YWLogin_AutoLoginExpiredTime", alkts);
				}

				// In ticket mode 0, a finished page that carries both cookies ends the activity
				// with them as result extras.
				if(YWLoginManager.getInstance().getTicket() == 0){
					if(!TextUtils.isEmpty(ywKey) && !TextUtils.isEmpty(ywGuid)) {
						Intent intent = new Intent();
						intent.putExtra("ywKey", ywKey);
						intent.putExtra("ywGuid", ywGuid);
						setResult(RESULT_OK, intent);
						finish();
					}
				}

				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon){
				// Parsing happens first, so a ticket in the URL being started can complete the
				// login immediately.
				parseTicket(url);

				// In ticket mode 1, all three values must be non-empty; the cookies come from
				// pages that finished earlier, because they are read only in onPageFinished.
				if(YWLoginManager.getInstance().getTicket() == 1){
					if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(ywKey) && !TextUtils.isEmpty(ywGuid)) {
						Intent intent = new Intent();
						intent.putExtra("ywKey", ywKey);
						intent.putExtra("ywGuid", ywGuid);
						intent.putExtra("ticket", ticket);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				String message = "SSL Certificate error.";
				// Each known primary error gets its own text; any other code keeps the generic
				// message.
				switch (error.getPrimaryError()) {
					case SslError.SSL_UNTRUSTED:
						message = "The certificate authority is not trusted.";
						break;
					case SslError.SSL_EXPIRED:
						message = "The certificate has expired.";
						break;
					case SslError.SSL_IDMISMATCH:
						message = "The certificate Hostname mismatch.";
						break;
					case SslError.SSL_NOTYETVALID:
						message = "The certificate is not yet valid.";
						break;
				}
				message += " Do you want to continue anyway?";

				builder.setTitle("SSL Certificate Error");
				builder.setMessage(message);
				builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocusFromTouch();

		try
		{
			WebSettings websetting = webView.getSettings();
			// The settings are applied before loadUrl so that the first load already runs with
			// JavaScript and DOM storage. If getSettings returns null, the page is never loaded.
			if (websetting != null)
			{
				websetting.setJavaScriptEnabled(true);
				websetting.setJavaScriptCanOpenWindowsAutomatically(true);
				websetting.setDomStorageEnabled(true);
				websetting.setDatabaseEnabled(true);
				websetting.setAppCacheEnabled(true);
				websetting.setUseWideViewPort(true);
				websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				websetting.setLoadWithOverviewMode(true);
				webView.loadUrl(url, headers);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// Session cookies are removed once the load has been requested; onDestroy removes them
		// again.
		clearCookies(YWBrowserActivity.this);
		removeJavascriptInterfaces(webView);
	}

	/**
	 * Leaves cookie acceptance on, removes session cookies, then persists the change with
	 * CookieSyncManager.sync below API 21 or flush from API 21 on. Any exception is printed and
	 * ignored.
	 */
	public static void clearCookies(Context context) {
		try {
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			if (Build.VERSION.SDK_INT < 21) {
				CookieSyncManager.getInstance().sync();
			} else {
				cookieManager.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移除系统WebView自带的javascript接口
	 * @param webView
	 */
	private void removeJavascriptInterfaces(WebView webView) {
		// removeJavascriptInterface exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}
	}

	/**
	 * Only URLs whose "ticket" text starts at an index above 0 are parsed. The value comes from
	 * the ticket query parameter: a URL ending in ?ticket=ab12 sets ticket to "ab12", while one
	 * that mentions ticket only in its path sets it to null. Once ticket is longer than one
	 * character, later calls return early.
	 */
	private void parseTicket(String urlStr)
	{
		try
		{
			if (!TextUtils.isEmpty(urlStr)
					&& urlStr.contains("ticket"))
			{
				int ticketIndex = urlStr.indexOf("ticket");
				if (ticketIndex > 0)
				{
					if(!TextUtils.isEmpty(ticket) && ticket.length() > 1){
						return;
					}
					Uri uri = Uri.parse(urlStr);
					ticket = uri.getQueryParameter("ticket");
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to come before setContentView, so it runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setTheme(R.style.custorm_activity);
		setContentView(R.layout.ywlogin_activity_browser);
		webView = (WebView) findViewById(R.id.mWebViewLayout);
		backButton = findViewById(R.id.btnBack);
		titleView = (TextView) findViewById(R.id.mTitle);

		progressBar = (ProgressBar) findViewById(R.id.browser_progress);
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);

		Intent intent = getIntent();
		url = intent.getStringExtra("Url");

		// headers is null on the first create and is cleared if already filled, so only the
		// referer entry is sent.
		if (headers == null)
		{
			headers = new HashMap<>();
		}
		if(headers.size() > 0){
			headers.clear();
		}
		try {
			// The referer value is URL-encoded before it is put in the header map; an encoding
			// failure leaves the map empty.
			headers.put("referer", URLEncoder.encode("http://referer.example", "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		setupWebView();

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YWBrowserActivity.this.finish();
				StatProxy.onClick(v);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Session cookies are cleared once more before the WebView is destroyed.
		clearCookies(this);
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history. Only with no history left does it finish with
		// RESULT_CANCELED, and the key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			}else {
				setResult(RESULT_CANCELED);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
