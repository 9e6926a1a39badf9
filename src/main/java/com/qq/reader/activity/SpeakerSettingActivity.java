/*
 * Hosts a web page for choosing, downloading and buying text-to-speech voices, and bridges that
 * page to native code. The page calls JSHandler.jsCall with a tag string. jsCall dispatches to
 * methods that read or store the chosen speaker, start, pause or resume downloads through a plugin
 * loaded at startup, remove voices, or begin a purchase. Results go back to the page either as the
 * jsCall return value or through invokeJs, which calls page functions. A purchase keeps the user
 * and order JSON in fields, queries the balance, and then on message 1001 either offers a top-up
 * dialog or sends the buy request. Download callbacks from the plugin arrive through the
 * SpeakerDownloadListener methods and are forwarded to the page.
 */
package com.qq.reader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnevo.Lib.DLPluginManager;
import com.valnevo.Lib.DLPluginPackage;
import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.appconfig.AppConfig.AppConfigPrefs;
import com.qq.reader.common.charge.voucher.model.VoucherSelection;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.module.readpage.readerui.dialog.ReaderDialogFactory;
import com.qq.reader.plugin.tts.SpeakerDownloadListener;
import com.qq.reader.plugin.tts.SpeakerUtils;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.FixedWebView;
import com.qq.reader.xunfeiplugin.bridge.ISpeakerDownloader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SpeakerDownloadListener so the plugin downloader can report progress, success and
 * failure back to this activity.
 */
public class SpeakerSettingActivity extends ReaderBaseActivity implements SpeakerDownloadListener {
	private static final String TAG = SpeakerSettingActivity.class.getSimpleName();

	private FixedWebView webView = null;
	private SharedPreferences preferences;
	/**
	 * Stays null until the plugin loads asynchronously, or for good if loading fails; download,
	 * pause and resume check it before use.
	 */
	private ISpeakerDownloader speakerDownloader;
	private View errorLayout;
	/**
	 * True while the page is in manage mode. The header manage button sets it, and a back press
	 * clears it after telling the page to leave that mode.
	 */
	private boolean managing = false;
	private Button manageButton;
	/**
	 * userJson and orderJson are stored by purchase and read later by handleMessageImp, so a
	 * balance query that completes after a new purchase call uses the newer values.
	 */
	private String userJson;
	private String orderJson;
	/**
	 * A single Toast is reused, so a new message replaces the one on screen instead of queueing
	 * behind it.
	 */
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speak_setting);

		preferences = getSharedPreferences("SETTING", 0);
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// Plugin loading starts before the page loads, but it finishes asynchronously, so early
		// download requests may find no downloader yet.
		loadDownloaderPlugin(this);

		webView = (FixedWebView) findViewById(R.id.webview_speaker);
		errorLayout = findViewById(R.id.error_layout);

		((TextView) findViewById(R.id.profile_header_title)).setText("发音人");

		findViewById(R.id.profile_header_left_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				StatProxy.onClick(v);
			}
		});

		manageButton = (Button) findViewById(R.id.profile_header_right_button);
		manageButton.setText("管理");
		manageButton.setVisibility(View.VISIBLE);
		// Entering manage mode tells the page through its onManageTapped function and hides the
		// button; onBackPressed and onKeyDown show it again.
		manageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				managing = true;
				invokeJs("iflytek.jsHandlerIOS.onManageTapped", null);
				manageButton.setVisibility(View.GONE);
				StatProxy.onClick(v);
			}
		});

		setupWebView();
	}

	private void loadDownloaderPlugin(final Context context) {
		// On success, the delegate class is looked up in the loaded plugin and built reflectively
		// through its one-argument Context constructor. It is then cast to ISpeakerDownloader, and
		// this activity is registered as its listener. Any failure is printed and leaves
		// speakerDownloader null; load errors are ignored.
		DLPluginManager.getInstance().asyncLoadPackage("com.qq.reader.xunfeiplugin", new DLPluginManager.OnApkLoadListener() {

			@Override
			public void onLoadSuccess(String packageName, DLPluginPackage pluginPackage) {
				try {
					String delegateName = "com.qq.reader.xunfeiplugin.SpeakDownloaderDelegate";
					Class<?> realClass = (Class<?>) DLPluginManager.getInstance()
							.getPluginClass("com.qq.reader.xunfeiplugin", delegateName);
					Constructor<?> constructor = realClass.getConstructor(new Class[] { Context.class });
					Object object = constructor.newInstance(new Object[] { context });
					speakerDownloader = (ISpeakerDownloader) object;
					if (speakerDownloader != null) {
						speakerDownloader.setListener(SpeakerSettingActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public Handler getNotifyHandler() {
				return null;
			}

			@Override
			public void onLoadError(String packageName, int errorCode, Throwable throwable) {

			}
		});
	}

	private void setupWebView() {
		WebSettings ws = webView.getSettings();

		ws.setJavaScriptEnabled(true);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setAppCachePath(getApplicationContext().getDir("cache", 0).getPath());
		ws.setDatabaseEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setAllowFileAccess(true);
		// Any load error or HTTP error swaps the web view for the error layout; reloadPage swaps
		// them back.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				final AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(view.getContext());

				String message = "SSL Certificate error.";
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
				// The SSL dialog is shown only while the activity is not finishing, since showing
				// a dialog for a finishing activity can fail.
				if (SpeakerSettingActivity.this != null && !SpeakerSettingActivity.this.isFinishing()) {
					dialog.show();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				webView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				webView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}
		});

		// Exposes JSHandler to page script as window.jsHandler; its jsCall method is the single
		// entry point for every page request.
		webView.addJavascriptInterface(new JSHandler(), "jsHandler");
		String targetUrl = AppConfig3.URL_SPEAKER_SETTING;
		// An optional "tag" intent extra is appended to the base URL as a type parameter with a
		// leading "&"; without it the base URL loads unchanged.
		String tag = getIntent().getStringExtra("tag");
		if (!TextUtils.isEmpty(tag)) {
			targetUrl += "&type=" + tag;
		}
		Logger.d(TAG, "type=" + tag);
		webView.loadUrl(targetUrl);
	}

	@Override
	public void onBackPressed() {
		// The result code is set before either branch, so it is recorded even when back only
		// leaves manage mode.
		setResult(11002);
		if (managing) {
			invokeJs("iflytek.jsHandlerIOS.onBackTapped", null);
			managing = false;
			manageButton.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	public String invokeJs(String tag, String param) {
		try {
			// The page function is called with no argument when param is empty. Otherwise param is
			// wrapped in single quotes, with backslashes escaped before quotes so that the added
			// escapes are not doubled; for example a'b becomes tag('a\'b'). The method always
			// returns null.
			if (webView != null) {
				Logger.d(TAG, " invokeJS tag = " + tag + ",param :" + param);
				// 转义参数，避免破坏 JS 字符串
				String url = TextUtils.isEmpty(param) ? "javascript:" + tag + "()"
						: "javascript:" + tag + "('" + param.replace("\\", "\\\\").replace("'", "\\'") + "')";
				webView.loadUrl(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Wraps a speaker JSON string into a reply such as {"code":0,"speaker":{...}} for success or
	 * code 1 for failure. If param is not valid JSON, the parse error is swallowed and only the
	 * code is returned, as in {"code":1}.
	 */
	String buildResult(String param, boolean result) {
		JSONObject jsonObject = new JSONObject();

		try {
			if (result) {
				jsonObject.put("code", 0);
			} else {
				jsonObject.put("code", 1);
			}
			jsonObject.put("speaker", new JSONObject(param));
		} catch (JSONException e) {
		}

		return jsonObject.toString();
	}

	/**
	 * Builds {"appid", "user", "device"} for the page. The user object stays empty unless someone
	 * is logged in, in which case it carries the user id and session key. The method returns null
	 * if building the JSON fails.
	 */
	public String getUserJson() {
		JSONObject root = new JSONObject();
		JSONObject jsonUser = new JSONObject();
		JSONObject jsonDevice = null;
		String result = null;
		try {
			jsonDevice = new JSONObject(getDeviceInfo());
			root.put("appid", "YOUR_APP_ID");
			root.put("user", jsonUser);
			root.put("device", jsonDevice);

			if (LoginManager.isLoggedIn()) {
				jsonUser.put("uid", LoginManager.getLoginState().getUserId());
				jsonUser.put("token", LoginManager.getLoginState().getSessionKey(this));
			}
			Logger.d(TAG, "data_user built");
			result = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Each device field is added in its own try block, so a missing permission or a null service
	 * drops only that field, and the rest of the JSON is still returned.
	 */
	private String getDeviceInfo() {
		JSONObject jsonDevice = new JSONObject();
		try {
			jsonDevice.put("os", "android");
			jsonDevice.put("osVersion", Build.VERSION.RELEASE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		TelephonyManager phoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		try {
			jsonDevice.put("imei", phoneMgr.getDeviceId());
		} catch (Throwable e) {
		}

		try {
			jsonDevice.put("imsi", phoneMgr.getSubscriberId());
		} catch (Throwable e) {
		}

		try {
			WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			jsonDevice.put("mac", info.getMacAddress());
		} catch (Throwable e) {
		}

		return jsonDevice.toString();
	}

	/**
	 * The request JSON must have a "param" key. "speaker" returns the string saved by putData,
	 * "currentSpeaker" returns the voicelist file content if the file exists, and any other key or
	 * a parse failure returns null.
	 */
	private String getData(String param) {
		String key = null;
		String data = null;
		Logger.d(TAG, "get_data:" + param);
		try {
			JSONObject jsonObject = new JSONObject(param);
			key = jsonObject.getString("param");
			if ("speaker".equalsIgnoreCase(key)) {
				// 读取已保存的发音人
				data = preferences.getString("speaker", null);
			} else if ("currentSpeaker".equalsIgnoreCase(key)) {
				File voiceListFile = new File(AppConfig.rootDir + "/tts_voices/voicelist");
				if (voiceListFile.exists()) {
					data = AppConfigPrefs.readFile(voiceListFile);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Saves the raw param under the same "speaker" key that getData reads. commit writes
	 * synchronously. An empty param is ignored, and the method always returns null.
	 */
	private String putData(String param) {
		Logger.d(TAG, "put_data:" + param);
		if (preferences != null && !TextUtils.isEmpty(param)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("speaker", param);
			editor.commit();
		}
		return null;
	}

	/**
	 * Speakers with engineType "local" are downloaded by the plugin into the tts_voices directory,
	 * and the plugin's later progress arrives through onProgress, onSuccess and onError. Other
	 * engine types are only registered through SpeakerUtils and reported as successful at once.
	 * The result is null for empty or invalid input, or when the plugin is not loaded.
	 */
	private String download(String param) {
		String result = null;
		if (!TextUtils.isEmpty(param)) {
			try {
				JSONObject jsonObject = new JSONObject(param);
				String engineType = jsonObject.optString("engineType");
				if ("local".equals(engineType)) {
					String path = AppConfig.rootDir + "/tts_voices/";
					if (speakerDownloader != null) {
						boolean res = speakerDownloader.download(path, param);
						result = buildResult(param, res);
					}
				} else {
					SpeakerUtils.addSpeaker(param, this);
					result = buildResult(param, true);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The toast is shown even when the plugin is missing; in that case the page gets null instead
	 * of a coded result. resumeDownload follows the same pattern.
	 */
	private String pauseDownload(String param) {
		Logger.d(TAG, "pause download");
		showToast("暂停下载");
		if (speakerDownloader == null) {
			return null;
		}

		if (speakerDownloader.pause(param)) {
			return buildResult(param, true);
		}

		return buildResult(param, false);
	}

	private String resumeDownload(String param) {
		Logger.d(TAG, "resume download");
		showToast("继续下载");
		if (speakerDownloader == null) {
			return null;
		}

		if (speakerDownloader.resume(param)) {
			return buildResult(param, true);
		}

		return buildResult(param, false);
	}

	/**
	 * An empty param shows a toast and falls through to buildResult, which cannot parse it and
	 * returns just {"code":1}.
	 */
	private String removeSpeaker(String param) {
		if (TextUtils.isEmpty(param)) {
			showToast("信息有误");
		} else if (SpeakerUtils.removeSpeaker(param, this)) {
			return buildResult(param, true);
		}
		return buildResult(param, false);
	}

	/**
	 * JavaScript interface calls run off the main thread, so finishing the activity and touching
	 * views are posted with runOnUiThread here and in reloadPage.
	 */
	private void goBack() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		});
	}

	private void reloadPage() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.reload();
				webView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				showToast("refresh");
			}
		});
	}

	/**
	 * Not logged in: the method opens login and goes no further, so the page has to request
	 * payment again later. Logged in: it shows progress and continues asynchronously through
	 * queryBalance and message 1001. It always returns null to the page.
	 */
	private String purchase(String param, String param2) {
		this.userJson = param;
		this.orderJson = param2;

		// 用户登录判断与处理
		if (!LoginManager.isLoggedIn()) {
			JumpUtil.goToLogin(this, (JumpActivityParameter) null);
		} else {
			showPorgress("正在购买");
			queryBalance();
		}
		return null;
	}

	/**
	 * price is shown as the cost and amount as the shortfall. The positive button label is
	 * formatted with amount and starts a direct charge of that amount. The purchase progress
	 * indicator is closed once the dialog is up.
	 */
	private void showBuyDialog(final int balance, String payObject, final int price, final int amount) {
		final AlertDialog dialog = (AlertDialog) ReaderDialogFactory.create(SpeakerSettingActivity.this, 606, null);
		LayoutInflater mInflater = LayoutInflater.from(getBaseContext());
		View buyView = mInflater.inflate(R.layout.book_buy_view_new, null);

		TextView balanceTextView = (TextView) buyView.findViewById(R.id.tv_user_balance);
		TextView bookName = (TextView) buyView.findViewById(R.id.book_name);
		TextView priceView = (TextView) buyView.findViewById(R.id.tv_price);

		bookName.setText(payObject);
		balanceTextView.setText(balance + "");
		priceView.setText(price + "");

		dialog.setView(buyView);
		dialog.setTitle(getString(R.string.alert_dialog_buy));

		String info = String.format(getResources().getString(R.string.tts_buy_msg), amount);

		ProgressBar balanceBar = (ProgressBar) dialog.findViewById(R.id.pb_user_balance);
		if (balanceBar != null) {
			balanceBar.setVisibility(View.GONE);
		}
		dialog.setPositiveButton(info, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialog.dismissDialog();
				JSPay jspay = new JSPay(SpeakerSettingActivity.this);
				jspay.startChargeDirectly(SpeakerSettingActivity.this, amount, 8);
			}
		});

		dialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.selector_orange_button);
		dialog.show();
		progressCancel();
	}

	/**
	 * When not in manage mode, the back key case falls through to default on purpose: progress is
	 * closed and then the normal key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (managing) {
				invokeJs("iflytek.jsHandlerIOS.onBackTapped", null);
				managing = false;
				manageButton.setVisibility(View.VISIBLE);
				res = true;
				break;
			}
			progressCancel();
		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}
		return res;
	}

	/**
	 * After request 20001, result 0 queries the balance again, so the purchase resumes with the
	 * stored userJson and orderJson; result 5 starts login instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 20001) {
			if (resultCode == 0) {// 支付成功
				Logger.d(TAG, "onActivityResult PAYRESULT_SUCC");
				queryBalance();
			} else if (resultCode == 5) {
				startLogin();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 查询余额<br/>
	 */
	public void queryBalance() {
		// The balance callback does not act directly: it posts message 1001 carrying baseCount in
		// arg1, and handleMessageImp then compares that balance with the order price.
		QueryUserBalanceTask task = new QueryUserBalanceTask(new QueryUserBalanceTask.BalanceCallback() {

			@Override
			public void onSuccess(VoucherSelection voucherSelection) {
				Message message = mHandler.obtainMessage(1001);
				message.arg1 = voucherSelection.baseCount;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure() {
				showToast("获取余额失败，请重试！");
				progressCancel();
			}
		}, "", 0);
		TaskScheduler.getInstance().addTask(task);
	}

	@Override
	protected boolean handleMessageImp(Message msg) {
		switch (msg.what) {
		case 1001: {
			try {
				final JSONObject user = new JSONObject(userJson);
				JSONObject order = new JSONObject(orderJson);
				final String resId = order.optString("resId");
				final String packId = order.optString("packId");
				final String price = order.optString("price");
				final String nickname = user.optString("nickname");
				final int amount = Integer.valueOf(price);
				final int balance = msg.arg1;

				if (balance < amount) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showBuyDialog(balance, "在线发音人——" + nickname, amount, amount - balance);
						}
					});
				} else {
					ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ReaderTaskCallback() {

						@Override
						public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String body,
								long mark) {
							try {
								// The response body's "ttsdata" field is itself a JSON string and
								// is parsed a second time. The page then receives code 0 with the
								// stored speaker, the order and that data object.
								JSONObject result = new JSONObject(body);
								JSONObject ttsData = new JSONObject(result.optString("ttsdata"));

								// 拼装返回数据
								final JSONObject rootData = new JSONObject();
								rootData.put("code", 0);
								rootData.put("speaker", new JSONObject(userJson));
								rootData.put("order", new JSONObject(orderJson));
								rootData.put("data", ttsData.optJSONObject("data"));

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										invokeJs("iflytek.jsHandler.onPayCompleted", rootData.toString());
										showToast("购买完成");
									}
								});

								// 清除对应发音人过期标志位
								File voiceListFile = new File(AppConfig.rootDir + "/tts_voices/voicelist");
								if (voiceListFile.exists()) {
									String voicelistContent = AppConfigPrefs.readFile(voiceListFile);
									JSONObject voicelistJson = new JSONObject(voicelistContent);
									JSONArray voiceInfoJson = voicelistJson.optJSONArray("info");
									int length = voiceInfoJson.length();
									for (int i = 0; i < length; i++) {
										JSONObject voice = voiceInfoJson.getJSONObject(i);
										String voiceResId = voice.optString("resId");
										if (resId.equals(voiceResId)) {
											clearExpiredFlag(voicelistContent, voice.optString("name"));
											break;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							progressCancel();
						}

						@Override
						public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
							showToast("购买错误，请重试！");
							progressCancel();
						}
					});

					String device = SpeakerUtils.getDevice(this);
					// Only the device value is URL-encoded; resId, packId and price are appended
					// as they came from the order JSON.
					task.setUrl(AppConfig3.URL_BUY_SPEAKER + "resId=" + resId + "&packId=" + packId + "&price=" + price
							+ "&device=" + URLEncoder.encode(device));
					TaskScheduler.getInstance().addTask(task);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		}
		// Every message, including 1001, is also passed on to the base class.
		return super.handleMessageImp(msg);
	}

	/**
	 * Reparses the voicelist content and sets expired to false on the first entry with the given
	 * name. The whole list is then written back, even when no entry matched.
	 */
	private void clearExpiredFlag(String param, String speakerName) {
		try {
			JSONObject voicelistJson = new JSONObject(param);
			JSONArray voiceInfoJson = voicelistJson.optJSONArray("info");
			int length = voiceInfoJson.length();

			for (int i = 0; i < length; i++) {
				JSONObject voice = voiceInfoJson.getJSONObject(i);
				if (speakerName.equals(voice.optString("name"))) {
					voice.put("expired", false);
					break;
				}
			}
			AppConfigPrefs.writeFile(AppConfig.rootDir + "/tts_voices/voicelist", voicelistJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void claimFreeTrial(String param) {
		showToast("领取试用");
	}

	@Override
	public void finish() {
		Logger.d(TAG, "finsh");
		super.finish();
	}

	/**
	 * Empty messages are skipped. Display is posted to the UI thread, so callers on the JavaScript
	 * bridge thread or in task callbacks can use it.
	 */
	private void showToast(final String msg) {
		if (!TextUtils.isEmpty(msg)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					toast.setText(msg);
					toast.show();
				}
			});
		}
	}

	/**
	 * Called by the plugin downloader. Progress is shown as a toast and sent to the page as
	 * {"progress", "speaker"}, with the speaker parsed from param.
	 */
	@Override
	public void onProgress(final int progress, final String param) {
		Logger.d(TAG, "onProgress, param :" + param);
		showToast("下载进度" + progress + "%");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject obj = new JSONObject();
					obj.put("progress", progress);
					obj.put("speaker", new JSONObject(param));
					invokeJs("iflytek.jsHandler.onDownloadProgress", obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reports failure to the page through the same completion function as success, with code 1.
	 * Here the speaker is put as the raw param string rather than as a parsed object.
	 */
	@Override
	public void onError(final String param) {
		Logger.d(TAG, "onError, param :" + param);
		showToast("下载出错");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject obj = new JSONObject();
					obj.put("code", 1);
					obj.put("speaker", param);
					invokeJs("iflytek.jsHandler.onDownloadCompleted", obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reports success to the page through the completion function with code 0 and the speaker
	 * parsed from param.
	 */
	@Override
	public void onSuccess(final String param) {
		Logger.d(TAG, "onError, param :" + param);
		showToast("下载完成");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject obj = new JSONObject();
					obj.put("code", 0);
					obj.put("speaker", new JSONObject(param));
					invokeJs("iflytek.jsHandler.onDownloadCompleted", obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The listener is detached first, so later plugin callbacks no longer reach this activity
	 * after its web view is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (speakerDownloader != null) {
			speakerDownloader.setListener(null);
		}
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Methods marked with JavascriptInterface run on a WebView background thread, so each handler
	 * posts UI work through runOnUiThread.
	 */
	class JSHandler {

		@JavascriptInterface
		@SuppressLint("NewApi")
		public synchronized String jsCall(final String tag, final String param, final String param3, String param4) {
			Logger.d(TAG, "jsCall:" + tag);
			String result = null;

			if ("tag_get_user".equals(tag)) {
				result = getUserJson();
			} else if ("tag_get_data".equals(tag)) {
				result = getData(param);
			} else if ("tag_put_data".equals(tag)) {
				result = putData(param);
			} else if ("tag_download".equals(tag)) {
				result = download(param);
			} else if ("tag_pause_download".equals(tag)) {
				result = pauseDownload(param);
			} else if ("tag_resume_download".equals(tag)) {
				result = resumeDownload(param);
			} else if ("tag_remove".equals(tag)) {
				result = removeSpeaker(param);
			} else if ("tag_back".equals(tag)) {
				goBack();
			} else if ("tag_reload".equals(tag)) {
				reloadPage();
			} else if ("tag_pay".equals(tag)) {
				result = purchase(param, param3);
			} else if ("tag_free_trial".equals(tag)) {
				claimFreeTrial(param);
			}
			return result;
		}
	}
}
