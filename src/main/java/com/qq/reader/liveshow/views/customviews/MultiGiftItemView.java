/*
 * Shows one gift notification row: setData fills in the sender's name, avatar, gift text and image
 * and records the gift count, then show makes the row visible and slides it in. When the slide
 * ends, a Timer counts the combo number up from 1 to the gift count, waits two seconds, then fades
 * and lifts the row out, hides it and passes the message to the GiftShowListener. The idle flag
 * and the two counters carry state across these steps. The context must be an Activity, because
 * every timer tick casts it to one.
 */
package com.qq.reader.liveshow.views.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.liveshow.R;
import com.qq.reader.liveshow.model.im.message.gift.GiftMessage;
import com.qq.reader.liveshow.utils.AvatarLoader;
import com.qq.reader.liveshow.utils.ProfileLauncher;
import com.qq.reader.liveshow.listener.GiftShowListener;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class MultiGiftItemView extends HookLinearLayout {
	private final int slideDuration = 500;
	private final int fadeDuration = 500;
	private final int tickInterval = 200; //连击数更新间隔
	private Context context;
	private ImageView avatarView;
	private TextView nameView;
	private TextView contentView;
	private ImageView giftView;
	private MultiClickNumberWidget numberWidget;
	private GiftMessage giftData;
	/**
	 * False from show until hide runs at the end of the fade-out.
	 */
	private boolean idle = true;

	private Timer countTimer = null;
	/**
	 * Value the combo counter counts up to, copied from the gift count in setData.
	 */
	private int totalCount = 0;
	/**
	 * Last number shown by the counter. It is reset to 0 once it passes totalCount, so a later
	 * countdown starts again at 1.
	 */
	private int clickCount = 0;

	public MultiGiftItemView(Context context) {
		super(context);
		init(context);
	}

	public MultiGiftItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.multigift_item_layout, this);
		avatarView = (ImageView) findViewById(R.id.avatar_icon);
		nameView = (TextView) findViewById(R.id.user_name);
		contentView = (TextView) findViewById(R.id.content_text);
		giftView = (ImageView) findViewById(R.id.gift_img);
		numberWidget = (MultiClickNumberWidget) findViewById(R.id.num_widget);
	}

	/**
	 * A null message is ignored, and the previous data and click listener stay in place. The flag
	 * passed to the avatar loader is true when the sender's author id is positive.
	 */
	public void setData(GiftMessage data) {
		if (data == null)
			return;

		giftData = data;
		nameView.setText(data.getSender().getNickName());
		contentView.setText(context.getResources().getString(R.string.send_text, data.getGiftName()));
		totalCount = data.getGiftCount();
		AvatarLoader.load(context, avatarView, data.getSender().getAvatar(), data.getSender().getAuthorId() > 0);
		AvatarLoader.loadImage(context, giftView, data.getGiftImageUrl());
		avatarView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ProfileLauncher.launch((Activity)v.getContext(), data.getSender().getAuthorId(), data.getSender().getId(), data.getSender().getNickName(), data.getSender().getAvatar(), null, false);
                StatProxy.onClick(v);
			}
		});

	}

	public GiftMessage getData() {
		return giftData;
	}

	public boolean isIdle() {
		return idle;
	}

	public void show(GiftShowListener listener) {
		// Returns early if the row is already visible, so a second show during the animation does
		// not restart the slide.
		if (getVisibility() == VISIBLE)
			return;
		idle = false;
		setVisibility(VISIBLE);
		// The number widget stays hidden until the first tick sets a count.
		numberWidget.setVisibility(View.INVISIBLE);

		slideIn(listener);
	}

	public void hide() {
		if (getVisibility() != VISIBLE)
			return;
		idle = true;
		setVisibility(INVISIBLE);

	}

	public void slideIn(final GiftShowListener listener) {
		// Offset is the row's width less its left padding. For example, a 300 px row with 20 px
		// left padding passes -280 as the starting horizontal offset.
		final int delta = getRight() - getLeft() - getPaddingLeft();
		Animation slideInAnimation = AvatarLoader.createTranslateAnimation(slideDuration, -delta, AvatarLoader.dp2px(12.0F, context), 0, 0,
				new LinearInterpolator());
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The counter starts only after the slide finishes, so numbers never appear on a
				// moving row.
				clearAnimation();
				startCountdown(listener);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

		});
		startAnimation(slideInAnimation);
	}

	// Counts up to the gift count, then fades the item out after a short pause
	public void startCountdown(final GiftShowListener listener) {
		// The first tick fires 100 ms after scheduling, then every tickInterval ms. With a gift
		// count of 3, the widget shows 1, 2 and 3 at 100, 300 and 500 ms; the tick at 700 ms
		// cancels the timer, and the fade begins about 2000 ms later.
		countTimer = new Timer();
		countTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Timer callbacks run on a background thread, so clickCount and the widget
						// are only changed inside this UI-thread runnable.
						clickCount += 1;	
						if(clickCount > totalCount)
						{
							clickCount = 0;
							if(countTimer != null){
								countTimer.cancel();
								countTimer = null;
							}
							postDelayed(new Runnable() {
								@Override
								public void run() {
									fadeOut(listener);
								}								
							}, 2000);
						}
						else
						{
							if (numberWidget.getVisibility() != View.VISIBLE)
								numberWidget.setVisibility(View.VISIBLE);
							numberWidget.setCount(clickCount);
						}
					}
				});
			}
		}, 100, tickInterval);
	}

	public void fadeOut(final GiftShowListener listener) {
		// Moves the row up by its height plus its top padding while it fades from opaque to
		// transparent over the same 500 ms. Passing true to the AnimationSet makes both animations
		// share one interpolator.
		Animation transAnimation = AvatarLoader.createTranslateAnimation(fadeDuration, 0, 0, 0, getTop() - getBottom() - getPaddingTop(),
				new LinearInterpolator());
		AnimationSet animationSet = new AnimationSet(true);
		transAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Only the translation carries a listener. When it ends, hide sets idle back to
				// true and the listener receives the shown message, so show needs a non-null
				// listener.
				clearAnimation();
				hide();
				listener.onShowFinished(getData());
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

		});
		animationSet.addAnimation(transAnimation);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(fadeDuration);
		animationSet.addAnimation(alphaAnimation);
		startAnimation(animationSet);
	}

}
