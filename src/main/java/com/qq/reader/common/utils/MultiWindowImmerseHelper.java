/*
 * Turns immersive status-bar mode on or off for an activity, depending on whether the caller wants
 * it and whether the activity is in multi-window mode. That mode is checked natively on API 24 and
 * above and through the Samsung multi-window SDK. setupMultiWindow registers this object for SDK
 * mode changes, which re-run updateImmerseMode just as onResume does, and releaseMultiWindow
 * detaches it. The immerseApplied flag makes applying and reverting each happen once per switch.
 */
package com.qq.reader.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;

import com.qq.reader.common.monitor.debug.Logger;
import com.samsung.android.sdk.multiwindow.SMultiWindow;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import java.lang.reflect.Method;

// 支持三星的分屏模式
public class MultiWindowImmerseHelper implements SMultiWindowActivity.StateChangeListener{
	
	/**
	 * True between applying immersion and reverting it, so neither step repeats on later updates.
	 */
	private boolean immerseApplied = false;	
	private SMultiWindow multiWindow;
	private SMultiWindowActivity multiWindowActivity;	
	private Activity activity;
	private ImmerseModeListener immerseListener;
	
	public MultiWindowImmerseHelper(Activity activity) {	
		this.activity = activity;
	}

	// multiWindow机能使用设定
	public void setupMultiWindow() {
		
		// Any failure, for example on devices without the SDK, is only logged, and
		// multiWindowActivity may then stay null.
		try {
			
			multiWindow = new SMultiWindow();
			multiWindow.initialize(activity);
			multiWindowActivity = new SMultiWindowActivity(activity);
			multiWindowActivity.setStateChangeListener(this);
			
		} catch (Throwable e) {
			
			Logger.e("SUNSUMG", "error is report form system");
			
		}
		
	}
	
	public void onResume() {
		
		updateImmerseMode();
	}
	
	public void releaseMultiWindow() {
		
		if (multiWindow != null) {
			
			multiWindow = null;
		}
		
		if (multiWindowActivity != null) {
			
			multiWindowActivity.setStateChangeListener(null);
			multiWindowActivity = null;
		}
	}
	
	// 处于原生或三星多窗口模式时返回 false
	private boolean isNotInMultiWindow(){
		
		// 大于等于api号24时候走原生判断
		if ( Build.VERSION.SDK_INT >= 24) {

			try {
				
				// Looked up by reflection, and any exception skips to the SDK check below.
				Method isInMultiWindowMode = Activity.class.getDeclaredMethod("isInMultiWindowMode");
				
				if (isInMultiWindowMode != null) {
				
					isInMultiWindowMode.setAccessible(true);
					// 返回值true为多窗口模式
					if ((boolean)(isInMultiWindowMode.invoke(activity))) {
						
						return false;
					}
					
				}
				
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		// With no SDK activity, because setup failed or was released, this counts as not in
		// multi-window mode.
		return  multiWindowActivity == null || !multiWindowActivity.isMultiWindow();
	}
	
	private void updateImmerseMode() {
		
		// Without a listener, immersion is wanted by default.
		boolean onlyImmerseWhenPortrait = true;
		
		if (immerseListener != null) {
			
			onlyImmerseWhenPortrait = immerseListener.isNeedImmerseMode();
		}
		
		// 需要沉浸 且 不在多窗口模式下 开启沉浸
		if (onlyImmerseWhenPortrait && isNotInMultiWindow() && !immerseApplied) {

			ScreenModeUtils.addImmersiveStatusBarFlag(activity);
			ScreenModeUtils.changeTitleBarHeight(activity);
			immerseApplied = true;
			
		// 不再需要沉浸 或 进入多窗口模式 恢复标题栏高度
		} else if ((!onlyImmerseWhenPortrait || !isNotInMultiWindow()) && immerseApplied) {
			
			ScreenModeUtils.revertTitleBarHeight(activity);
			immerseApplied = false;
		}
		
		// The listener hears of every update, even when nothing switched.
		if (immerseListener != null) {
			
			immerseListener.onImmerseModeSwitched();
		}
	}

	public void setImmerseListener(ImmerseModeListener immerseListener) {
		this.immerseListener = immerseListener;
	}

	@Override
	public void onModeChanged(boolean inMultiWindowMode) {
		updateImmerseMode();
	}

	/**
	 * Zone and size changes do not affect immersion.
	 */
	@Override
	public void onZoneChanged(int zone) {

	}

	@Override
	public void onSizeChanged(Rect rect) {

	}
	
	public interface ImmerseModeListener {
		
		boolean isNeedImmerseMode();
		
		void onImmerseModeSwitched();
	}
	
}
