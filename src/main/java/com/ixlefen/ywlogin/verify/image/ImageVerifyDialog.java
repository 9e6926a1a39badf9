/*
 * Shows an image captcha in a WebView and checks the typed code. In mode 2 with an
 * ImgValidateInterface set, the code goes to that interface. Otherwise, when both account and
 * password are present, it goes to an image-verify login through YWLoginManager. Tapping the image
 * reloads it; in mode 2 it first asks the interface for a new picture URL and token, which replace
 * the stored ones. Login success, or a follow-up verify-code step, is forwarded to the callback
 * and closes the dialog. The cancel button reports -20009.
 */
package com.ixlefen.ywlogin.verify.image;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.statistics.StatProxy;
import com.ixlefen.ywlogin.R;
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback;
import com.ixlefen.ywlogin.callbacks.LoginCallback;
import com.ixlefen.ywlogin.login.ImgValidateInterface;
import com.ixlefen.ywlogin.login.YWCallBack;
import com.ixlefen.ywlogin.login.YWLoginManager;

import org.json.JSONObject;

public class ImageVerifyDialog extends Dialog {

	/**
	 * 图片验证码验证的模式，为 2 且 validateInterface 不为空时通过 ImgValidateInterface 刷新和校验验证码
	 */
	private int validateMode = 1;

	/**
	 * This is replaced by the interface handed back after each mode-2 refresh.
	 */
	private ImgValidateInterface validateInterface;
	
	/**
	 * This token is sent along with the typed code, so a mode-2 refresh must update it together
	 * with captchaUrl.
	 */
	private String validateToken;
	private String captchaUrl;

	private TextView confirmButton;
	private TextView cancelButton;
	
	private EditText codeEdit;
	private WebView captchaWebView;
	
	private YWCallBack callback;
	private String account;
	private String password;

	/**
	 * Views and listeners are built at once in the constructor. If account or password is empty
	 * and mode 2 is off, confirming only reports -20011.
	 */
	public ImageVerifyDialog(Context context, String account,String password,String validateToken,String captchaUrl,YWCallBack callback) {
		super(context, R.style.slider_dialog);
		this.validateToken = validateToken;
		this.callback = callback;
		this.captchaUrl = captchaUrl;
		this.account = account;
		this.password = password;
		
		initView();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		if (getWindow() != null) {
			// Asking for a visible soft input, together with the focused edit box, brings the
			// keyboard up when the dialog opens.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		this.setCanceledOnTouchOutside(false);
		setContentView(R.layout.ywlogin_dialog_verify_image);
		
		codeEdit = (EditText) findViewById(R.id.image_validate_edittext);
		codeEdit.requestFocus();
		
		confirmButton = (TextView) findViewById(R.id.ok);
		cancelButton = (TextView) findViewById(R.id.cancel);
		
		captchaWebView = (WebView) findViewById(R.id.mValidateCodeWebView);
		// The first load is posted to the view's queue, so it runs after construction and after
		// the JavaScript interfaces below are removed.
		captchaWebView.post(new Runnable() {

			@Override
			public void run() {
				captchaWebView.loadUrl(captchaUrl);
			}
		});

		// These removals run before the posted first load, so the captcha page never starts with
		// those bridges present.
		removeUnsafeJsInterfaces(captchaWebView);
		
		captchaWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Only ACTION_UP triggers a reload, so one tap reloads once. Returning false still
				// lets the WebView handle the touch itself.
				case MotionEvent.ACTION_UP:
					if (validateMode == 2 && validateInterface != null) {
						validateInterface
								.reGetImgValidateCode(new DefaultYWCallback() {

									@Override
									public void doValidate(
											ImgValidateInterface validateInterface,
											String pictureUrl, String token) {
										ImageVerifyDialog.this.validateInterface = validateInterface;
										captchaUrl = pictureUrl;
										validateToken = token;
										captchaWebView.loadUrl(captchaUrl);
									}

									@Override
									public void onError(int code, String msg) {
										Toast.makeText(getContext(), msg,
												Toast.LENGTH_SHORT).show();
									}

								});
					} else {
						captchaWebView.loadUrl(captchaUrl);
					}
					break;
				}
				return false;
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = codeEdit.getText().toString();
				// Empty input only shows a toast, and nothing is sent.
				if (TextUtils.isEmpty(code)) {
					Toast.makeText(getContext(), "请输入验证码",
							Toast.LENGTH_SHORT).show();
					StatProxy.onClick(v);
				} else {
					if (validateMode == 2 && validateInterface != null) {
						// This path overrides only onError, so the code here never dismisses the
						// dialog or calls the outer callback.
						validateInterface.doValidate(validateToken, codeEdit
								.getText().toString(),
								new DefaultYWCallback() {

									@Override
									public void onError(int code, String msg) {
										Toast.makeText(getContext(), msg,
												Toast.LENGTH_SHORT).show();
									}
								});
					} else if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)){
						// The typed code and the current validateToken go with the credentials.
						// Only success and the verify-code step dismiss the dialog, while errors
						// show a toast and keep it open.
						YWLoginManager.getInstance().imageVerifyLogin(getContext(), account, password, validateToken, code, new DefaultYWCallback(){

							@Override
							public void onError(int code, String msg) {
								Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
							}
							@Override
							public void onSuccess(JSONObject info) {
								if(callback != null){
									callback.onSuccess(info);
								}
								dismiss();
							}
							
							@Override
							public void onVerifyCodeLogin(String token, String verifyTicket) {
								// A LoginCallback also receives the account and password, while
								// other callbacks get only the token and ticket.
								if(callback instanceof LoginCallback){
									((LoginCallback) callback).onVerifyCodeLogin(account, password, token, verifyTicket);
								}else if(callback != null ){
									callback.onVerifyCodeLogin(token, verifyTicket);
								}
								dismiss();
							}
						});
					}else {
						if(callback != null){
							// This is reached when mode 2 is off and either credential is empty;
							// the dialog stays open.
							callback.onError(-20011, "不支持的图片验证码登录方式");
						}
					}
					StatProxy.onClick(v);
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(callback != null){
					// Cancelling reports -20009 before dismissing.
					callback.onError(-20009, getContext().getString(R.string.ywlogin_quxiaoyanzheng));
				}
				dismiss();
				StatProxy.onClick(v);
			}
		});
	}

	private void removeUnsafeJsInterfaces(WebView webView) {
		// removeJavascriptInterface exists only from API 11, so older devices skip these removals.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		// After dismissal, the WebView's cache, history and child views are cleared and the
		// reference is dropped, so the null check avoids repeating this on a second dismiss.
		if(captchaWebView != null){
			captchaWebView.clearCache(true);
			captchaWebView.clearHistory();
			captchaWebView.removeAllViews();
			
			captchaWebView = null;
		}
	}
	
}
