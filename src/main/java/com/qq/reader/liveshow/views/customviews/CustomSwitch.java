/*
 * Image-based on/off switch. setChecked either swaps straight to the static on/off image or plays
 * the open/close frame animation. When it animates, it posts updateImage to run after the summed
 * frame durations, replacing the animation with the static image. The checked flag changes at once
 * in both cases, so getChecked reports the new state before the animation ends.
 */
package com.qq.reader.liveshow.views.customviews;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;

import com.qq.reader.liveshow.R2;
import com.qq.reader.statistics.hook.view.HookImageView;

public class CustomSwitch extends HookImageView{

	private boolean checked = false;
	private AnimationDrawable  animationDrawable;
	private Handler handler;
	private Runnable switchRunnable;

	public CustomSwitch(Context context) {
		super(context);
		initHandler();
	}

	public CustomSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHandler();
	}

	public CustomSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initHandler();
	}

	private void initHandler() {
		// The no-arg Handler binds to the constructing thread's looper, so the delayed image swap
		// runs on that thread.
		handler = new Handler();
		switchRunnable = new Runnable() {
			@Override
			public void run() {
				updateImage();
			}
		};
	}

	/**
	 * Sums every frame's duration; for example, 10 frames of 30 ms give 300 ms.
	 */
	public int getTotalDuration(AnimationDrawable animationDrawable){
		int duration = 0;
		for(int i=0;i<animationDrawable.getNumberOfFrames();i++){
			duration = duration + animationDrawable.getDuration(i);
		}
		return duration;
	}

	private void updateImage(){
		if(checked) {
			setImageResource(R2.Drawable2.btn_switch_on);
		} else {
			setImageResource(R2.Drawable2.btn_switch_off);
		}
	}

	public void setChecked(boolean isCheck,boolean animate) {
		// Setting the current state again returns early, so the animation is not restarted.
		if(isCheck!= checked){
			checked = isCheck;
		}else{
			return;
		}
		if(animate){
			if(checked){
				setImageResource(R2.Drawable2.switch_open);
			}else{
				setImageResource(R2.Drawable2.switch_close);
			}
			// The cast relies on switch_open and switch_close being animation-list drawables; any
			// other drawable type throws ClassCastException here.
			animationDrawable = (AnimationDrawable) getDrawable();
			animationDrawable.start();
			// Pending runnables are not removed, so a quick toggle leaves several queued. Each one
			// calls updateImage, which reads the current checked value, so the final image matches
			// the last state set.
			handler.postDelayed(switchRunnable, getTotalDuration(animationDrawable));
		}else{
			updateImage();
		}
	}

	public boolean getChecked() {
		return checked;
	}


}
