/*
 * Runs an SMS code dialog with a send button that counts down and a submit button. A Timer thread
 * sends a message every second to a Handler, which lowers countdown and rewrites the send button
 * label. When countdown reaches 1, the Handler resets it to 120, re-enables the button and stops
 * the timer. Submitting disables the button and shows a busy label; success dismisses the dialog,
 * and failure sends message 10001 to restore the button. The context is held weakly, and UI
 * updates stop once it has been collected.
 */
package com.ixlefen.ywlogin.verify.sms;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.statistics.StatProxy;
import com.ixlefen.ywlogin.R;
import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback;
import com.ixlefen.ywlogin.login.YWCallBack;
import com.ixlefen.ywlogin.verify.VerifyCallBackListener;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SmsVerifyDialog extends Dialog{
	
	ImageView closeButton;
	TextView submitButton;
	TextView sendSmsButton;
	EditText codeEdit;
	TextView tipsView;
	
	/**
	 * Holding the context weakly lets Handler messages and submits detect, through a null get(),
	 * that the context has gone and skip their work.
	 */
	WeakReference<Context> contextRef;
	String sessionKey;
	String tips;
	
	private float density;
	private final float baseWidthDp = 291.2f;
	/**
	 * countdown equals totalCountdown only while no countdown is running, and sendSmsCode relies
	 * on that.
	 */
	final int totalCountdown = 120;//获取验证码限制时间
	int countdown = totalCountdown;
	private final int maxRetries = 2;
	Timer countdownTimer;
	Handler handler;
	
	int countdownMessageWhat = 10000;
	
	private float widthRatio = 0.8f;
	
	YWCallBack callback;
	
	public SmsVerifyDialog(Context context, int theme,String sessionKey,String tips) {
		super(context, theme);
		
		// A Handler built without a Looper binds to the constructing thread's Looper, so the
		// dialog must be created on a Looper thread such as the main thread.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if(contextRef == null || contextRef.get() == null){
					return false;
				}
				
				if (msg.what == countdownMessageWhat) {// 倒计时消息
					// Starting from 120, each tick shows 119, 118, and so on. Below 10 the number
					// is padded, so 9 becomes "09". After "01" is shown, the next tick finds
					// countdown at 1 and resets it.
					if (countdown > 1) {
						countdown--;
						// The number replaces the literal "%1$" in the resource text, not a format
						// argument.
						sendSmsButton.setText(contextRef.get().getString(R.string.ywlogin_chongxinfasong).replace("%1$",
								(countdown < 10?("0"+countdown) : countdown)+""));
					} else {
						countdown = totalCountdown;
						sendSmsButton.setClickable(true);
						sendSmsButton.setText(contextRef.get().getString(R.string.ywlogin_duanxinyanzhengma));
						sendSmsButton.setTextColor(contextRef.get().getResources().getColor(R.color.ywlogin_dialog_gray));
						stopCountdown();
					}

				} 
				else if(msg.what == 10001){ // 提交失败，恢复提交按钮
					submitButton.setText(contextRef.get().getString(R.string.ywlogin_tijiao));
					submitButton.setClickable(true);
				}
				
				return false;
			}
		});
		
		this.sessionKey = sessionKey;
		this.tips = tips;
		this.contextRef = new WeakReference<Context>(context);
		
		
		initViews();
	}

	public void initViews() {
		if(contextRef == null || contextRef.get() == null){
			return;
		}
		
		Window mWindow = getWindow();
		
		setContentView(R.layout.ywlogin_dialog_verify_sms);
		closeButton = (ImageView) this.findViewById(R.id.imgClose);
		submitButton = (TextView) this.findViewById(R.id.tvSubmit);
		sendSmsButton = (TextView) this.findViewById(R.id.tvSendSms);
		codeEdit = (EditText) this.findViewById(R.id.edtCode);
		tipsView = (TextView) this.findViewById(R.id.tvTips);
		
		tipsView.setText(tips);
		
		
		// Theme colors must be strings Color.parseColor accepts, such as "#RRGGBB", or it throws
		// IllegalArgumentException.
		if(YWLogin.getThemeColorValues() != null){
			Object forgetColor = YWLogin.getThemeColorValues().get("submitBtnBgColor");
			Object colorObject = YWLogin.getThemeColorValues().get("submitBtnTextColor");
			if(forgetColor != null){
				submitButton.setBackgroundColor(Color.parseColor(forgetColor.toString()));
			}
			
			if(colorObject != null){
				submitButton.setTextColor(Color.parseColor(colorObject.toString()));
			}
		}
		
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitCode();
				StatProxy.onClick(v);
			}
		});
		
		sendSmsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendSmsCode();
				StatProxy.onClick(v);
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if(callback != null){
					callback.onError(14002, "取消验证");
				}
				StatProxy.onClick(v);
			}
		});

		// 根据屏幕密度计算弹窗宽度
		WindowManager manager = mWindow.getWindowManager();
		DisplayMetrics metrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		// Sets the dialog width to 280 dp in pixels, so at density 3.0 it is 840 px, with the
		// height wrapping the content.
		int width = (int) (280.0f * density);

		WindowManager.LayoutParams layoutParams = mWindow.getAttributes();
		layoutParams.width = width;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setAttributes(layoutParams);
	}
	
	public void setCallback(YWCallBack callback) {
		this.callback = callback;
	}
	
	public void startCountdown() {
		if(contextRef == null || contextRef.get() == null){
			return;
		}
		
		// The first label shows the full 120 before any tick arrives.
		sendSmsButton.setText(contextRef.get().getString(R.string.ywlogin_chongxinfasong).replace("%1$",
				+ totalCountdown+""));
		sendSmsButton.setClickable(false);
		sendSmsButton.setTextColor(contextRef.get().getResources().getColor(R.color.ywlogin_gray_hint));

		countdownTimer = new Timer();
		// 定时发送消息1000毫秒后每隔1000毫秒再次发送
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(countdownMessageWhat);
			}
		}, 1000, 1000);
	}

	public void stopCountdown() {
		// A cancelled Timer can't be reused, so startCountdown creates a new one each time.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}
	@Override
	public void cancel() {
		super.cancel();

		stopCountdown();
	}
	
	private void sendSmsCode() {
		// A countdown starts only when none is running. The SMS request below is still sent on
		// every call.
		if (countdown == totalCountdown) {
			startCountdown();
			sendSmsButton.setClickable(false);
		}
		
		//请求短信
		SmsVerifier.getInstance().requestSmsCode(sessionKey, new DefaultYWCallback(){

			@Override
			public void onSuccess(JSONObject info) {
				
			}
			
		});
	}
	
	public void submitCode(){
		if(contextRef == null || contextRef.get() == null){
			return;
		}
		
		// An input of only spaces counts as empty and shows a toast instead of submitting.
		if (codeEdit.getText().toString().trim().length() <= 0)
			Toast.makeText(contextRef.get(),contextRef.get().getString(R.string.ywlogin_shuruduanxinyanzhengma),
					Toast.LENGTH_SHORT).show();
		else {
			
			submitButton.setClickable(false);
			submitButton.setText(contextRef.get().getString(R.string.ywlogin_tijiaozhong));
			
			//提交短信
			SmsVerifier.getInstance().submitSmsCode(sessionKey,codeEdit.getText().toString().trim(), callback, new VerifyCallBackListener() {
				
				@Override
				public void onSucc(String token, String verifyTicket) {
					// Dismissing also stops the countdown timer.
					dismiss();
				}
				
				@Override
				public void onFail() {
					handler.sendEmptyMessage(10001);
				}
				
				@Override
				public void cancel() {
				}
			});
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		stopCountdown();
	}
	
}
