/*
 * Title bar that fades between a translucent background and a chosen one as a list scrolls. It
 * inflates the shared titler layout into itself and collects the back, right image and collect
 * buttons that implement EnableToggle. onListScrolled drives the bar using thresholds from a
 * TitlerControlModel set through setConTrollerModel. showAnimated and hide each build a
 * TransitionDrawable from a snapshot of the bar to the target background and flip the gray button
 * ovals and the back icon. The overridden background setters only pick the shown target and never
 * paint this layout.
 */
package com.qq.reader.widget.titler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.module.bookstore.qnative.model.TitlerControlModel;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题带文字的页面
 */
public class StateChangeTitler extends HookRelativeLayout {
	/**
	 * Supplies the mode, thresholds, durations and title flags; while it is null, onListScrolled
	 * does nothing.
	 */
	private TitlerControlModel controlModel;

	public void setConTrollerModel(TitlerControlModel d) {
		this.controlModel = d;
	}

	public StateChangeTitler(Context context) {
		super(context);
		initViews();
	}

	public StateChangeTitler(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private List<EnableToggle> backButtons;
	private View titleBar;
	private TextView titleText;
	private View titleLine;
	/**
	 * Target when shown, set only through the overridden background setters; hiddenBackground is
	 * the translucent resource used when hidden.
	 */
	private Drawable shownBackground;
	private Drawable hiddenBackground;

	private void initViews() {
		hiddenBackground = ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.translucent);
		backButtons = new ArrayList<EnableToggle>();
		View v = View.inflate(getContext(), R.layout.common_titler, this);
		titleBar = v.findViewById(R.id.common_titler);
		titleLine = titleBar.findViewById(R.id.title_bar_line);
		// The inner bar starts with no background and no line, matching the hidden look. This
		// calls the inner view's setter, not the override below.
		titleBar.setBackgroundDrawable(null);
		titleLine.setVisibility(View.GONE);
		titleText = (TextView) titleBar.findViewById(R.id.profile_header_title);

		View backButton = titleBar.findViewById(R.id.profile_header_left_back);
		if (backButton instanceof EnableToggle) {
			EnableToggle back=(EnableToggle) backButton;
			backButtons.add(back);
		}
		
		
		View rightImage = titleBar.findViewById(R.id.profile_header_right_image);
		if (rightImage instanceof EnableToggle) {
			EnableToggle searchButton=(EnableToggle) rightImage;
			backButtons.add(searchButton);
		}
		
		View collectButton = titleBar.findViewById(R.id.profile_header_right_collect);
		if (collectButton instanceof EnableToggle) {
			EnableToggle collect=(EnableToggle) collectButton;
			backButtons.add(collect);
		}
			
		// In the hidden look the gray ovals are on; showAnimated turns them off and hide turns
		// them back on.
		for (EnableToggle back:backButtons) {
			back.setEnable(true);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onDetachedFromWindow()
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing the callbacks stops the drawables from pointing back at a detached view.
		// shownBackground then stays null until a background setter runs again, while
		// hiddenBackground is reloaded on attach.
		if (shownBackground != null) {
			shownBackground.setCallback(null);
			shownBackground = null;
		}

		if (hiddenBackground != null) {
			hiddenBackground.setCallback(null);
			hiddenBackground = null;
		}

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (hiddenBackground == null) {
			hiddenBackground = ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.translucent);
		}
	}

	public void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (controlModel != null) {
			// Any first visible item past startPosition shows the bar, and anything else hides it.
			// For example, with startPosition 2 the bar shows at item 3 and hides at item 2.
			if (controlModel.mode == TitlerControlModel.POSITION_MODE) {
				if (firstVisibleItem > controlModel.startPosition) {
					showAnimated(controlModel.showDuration);
					setBackResource(R.drawable.titlebar_icon_back_selector);
				} else {
					hide();
					setBackResource(R.drawable.titlebar_icon_back_selector_white);
				}
			} else if (controlModel.mode == TitlerControlModel.POSITION_Y_MODE) {
				int childCount = view.getChildCount();
				// Away from the start item, or with no children to measure, the bar can only be
				// shown here; items before startPosition leave it as it is.
				if (controlModel.startPosition != firstVisibleItem || childCount <= 0) {
					if (firstVisibleItem > controlModel.startPosition) {
						showAnimated(controlModel.showDuration);
						setBackResource(R.drawable.titlebar_icon_back_selector);
					}
				} else {
					// At the start item, the scrolled distance is the absolute top of the first
					// child. With startY 200, a top of -250 gives 250 and shows the bar, and -150
					// hides it.
					int posY = view.getChildAt(0).getTop();
					posY = Math.abs(posY);
					if (posY > controlModel.startY) {
						showAnimated(controlModel.showDuration);
						setBackResource(R.drawable.titlebar_icon_back_selector);
					} else {
						hide();
						setBackResource(R.drawable.titlebar_icon_back_selector_white);
					}
				}
			}
		}

	}

	public void show() {
		showAnimated(0);
	}

	/**
	 * 0 until the first show or hide, 1 after showAnimated and -1 after hide; a failed show resets
	 * it to 0 so the next call retries.
	 */
	int state;

	private void showAnimated(int duration) {
		try {
			if (titleBar != null && (state != 1)) {
				state = 1;
				Drawable toBG = shownBackground;

				Drawable fromBG = titleBar.getBackground();

				// An earlier transition's layer 1 is its target, so comparing that layer with toBG
				// skips the work when the bar already has this background.
				if (fromBG instanceof TransitionDrawable && fromBG != null) {
					fromBG = ((TransitionDrawable) fromBG).getDrawable(1);
				}

				BitmapDrawable bitDraw = null;

				// Layer 0 wraps the bar's current drawing cache as the image the fade starts from.
				Bitmap b = titleBar.getDrawingCache();
				bitDraw = new BitmapDrawable(b);

				if (fromBG != toBG) {
					TransitionDrawable newDraw = new TransitionDrawable(new Drawable[] { bitDraw, toBG });
					titleBar.setBackgroundDrawable(newDraw);
					titleLine.setVisibility(View.VISIBLE);
					if (controlModel != null && controlModel.needImmerseMode && Build.VERSION.SDK_INT >= 19) {
						applyImmersePadding();
					}
					// Fades from layer 0 to layer 1 over duration milliseconds; show() passes 0,
					// which switches at once.
					newDraw.startTransition(duration);
					if (!backButtons.isEmpty()) {
						for (EnableToggle back:backButtons) {
							back.setEnable(false);
						}
					}
				}

				if (controlModel != null && controlModel.withTitle) {
					if (titleText != null) {
						titleText.setVisibility(View.VISIBLE);
						titleText.setTextColor(getResources().getColor(R.color.black));
					}
				}
			}
		} catch (Exception e) {
			state = 0;
			e.printStackTrace();
		}
	}

	private void hide() {
		try {
			if (state != -1) {
				state = -1;
				Drawable fromBG = titleBar.getBackground();
				Drawable toBG = hiddenBackground;

				if (fromBG instanceof TransitionDrawable && fromBG != null) {
					fromBG = ((TransitionDrawable) fromBG).getDrawable(1);
				}

				BitmapDrawable bitDraw = null;

				Bitmap b = titleBar.getDrawingCache();
				bitDraw = new BitmapDrawable(b);
				if (fromBG != toBG) {
					TransitionDrawable newDraw = new TransitionDrawable(new Drawable[] { bitDraw, toBG });
					titleBar.setBackgroundDrawable(newDraw);
					titleLine.setVisibility(View.GONE);
					if (controlModel != null && controlModel.needImmerseMode && Build.VERSION.SDK_INT >= 19) {
						applyImmersePadding();
					}
					newDraw.startTransition(controlModel.hideDuration);
					if (!backButtons.isEmpty()) {
						for (EnableToggle back:backButtons) {
							back.setEnable(true);
						}
					}
				}

				if (controlModel.withTitle) {
					if (titleText != null) {
						titleText.setTextColor(getResources().getColor(R.color.white));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void applyImmersePadding() {
		if (titleBar != null && controlModel != null && controlModel.needImmerseMode && Build.VERSION.SDK_INT >= 19) {
			// Top padding equals AppConfig.selectedTab. It is reapplied after each background swap
			// on API 19 and later.
			titleBar.setPadding(0, AppConfig.selectedTab, 0, 0);
		}
	}

	@Override
	public void setBackgroundResource(int backgroundResource) {
		// Stores the drawable as the shown target instead of painting it; it appears the next time
		// showAnimated runs a transition.
		shownBackground = ReaderApplication.getApplicationImp().getResources().getDrawable(backgroundResource);
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		shownBackground = background;
	}

	public void setBackResource(int id) {
		// The left back view must be a GrayBgEnableImageView, or this cast throws.
		GrayBgEnableImageView iv = (GrayBgEnableImageView) titleBar.findViewById(R.id.profile_header_left_back);
		iv.setImageResource(id);
	}
	
}
