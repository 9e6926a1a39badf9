/*
 * Fades a title bar's background in and out as content scrolls, and retints the bar's contents
 * when it becomes fully shown or fully hidden. The constructor wraps the title view in a
 * RelativeLayout with a colored shadow view behind it, and that shadow's alpha then stands for how
 * far the bar is shown. Scroll input reaches applyScrollAlpha through the list listener from
 * getScrollListener, while setHidden jumps to either end. Subclasses supply the tint for each
 * state and may react to each alpha change.
 */
package com.qq.reader.widget.titler;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.module.bookshelf.view.ScrollStateListener;

public abstract class TitlerScrollController {

	private ColorPair colors;
	private View titlerView;
	private View lineView;
	private ImageView shadowView;

	/**
	 * Starts at 0, which is neither state, so the first applyScrollAlpha call always applies a
	 * tint.
	 */
	private int currentState;
	private final int shownState = 1;
	private final int hiddenState = 2;

	/**
	 * Colors used as LightingColorFilter multipliers: shownColor when fully shown, hiddenColor
	 * when fully hidden.
	 */
	public static final class ColorPair {
		int shownColor;
		int hiddenColor;

		public ColorPair(int shownColor, int hiddenColor) {
			this.shownColor = shownColor;
			this.hiddenColor = hiddenColor;
		}
	}

	public TitlerScrollController(View titlerView, ColorPair colorPair, boolean hide) {
		this(titlerView, null, colorPair, hide);
	}

	public TitlerScrollController(View titlerView, View lineView, ColorPair colorPair, boolean hide) {
		if (titlerView != null) {
			this.titlerView = titlerView;
			this.colors = colorPair;

			ViewParent originalParent = titlerView.getParent();
			// The tag marks a view that is already wrapped. A second controller on that view
			// leaves shadowView null, so it still tints but changes no alpha.
			if (titlerView instanceof ViewGroup && titlerView.getTag(R.string.titler_config_tag) == null) {
				titlerView.setTag(R.string.titler_config_tag, Boolean.TRUE);
				//这里需要特殊处理，增加刘海区背景色
				RelativeLayout rl = new RelativeLayout(titlerView.getContext());
				ViewParent parent = titlerView.getParent();
				if (parent instanceof ViewGroup) {
					// The wrapper is later added back at this index, so sibling order is kept.
					int index = ((ViewGroup) parent).indexOfChild(titlerView);
					((ViewGroup) parent).removeView(titlerView);
					shadowView = new ImageView(titlerView.getContext());
					shadowView.setBackgroundColor(ReaderApplication.getApplicationImp().getResources()
							.getColor(R.color.common_title_bar_bg));
					ViewGroup.MarginLayoutParams shadowParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					// The title view goes transparent so the shadow view behind it shows through
					// at its own alpha.
					titlerView.setBackgroundColor(Color.TRANSPARENT);
					rl.addView(shadowView, 0, shadowParams);
					rl.addView(titlerView, 1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					// The wrapper's height is bookstore_titlerbar_height, plus
					// AppConfig.selectedTab on API 19 and later.
					int selfHeight = ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.bookstore_titlerbar_height);
					if (Build.VERSION.SDK_INT >= 19) {
						selfHeight += AppConfig.selectedTab;
					}
					((ViewGroup) parent).addView(rl, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, selfHeight));
				}
			}

			this.lineView = lineView;

			if (this.lineView == null) {
				this.lineView = titlerView.findViewById(R.id.title_bar_line);
				// If the title view has no line of its own, its parent from before any wrapping is
				// searched for one.
				if (this.lineView == null && originalParent instanceof View) {
					View parentView = (View) originalParent;
					this.lineView = parentView.findViewById(R.id.title_bar_line);
				}
			}
			// The abstract tint methods run here, inside the base constructor, before any subclass
			// field initializers.
			applyScrollAlpha(hide ? 0.0f : 1.0f);
		}
	}

	public void setHidden(boolean hide) {
		if (hide) {
			applyScrollAlpha(0.0f);
		} else {
			applyScrollAlpha(1.0f);
		}
	}

	protected abstract void applyShownTint(int color, LightingColorFilter colorFilter);

	protected abstract void applyHiddenTint(int color, LightingColorFilter colorFilter);

	protected void onAlphaChanged(float alpha) {

	}

	/**
	 * Alpha is capped at 1 but not floored. Shadow and line alpha change only when the shadow
	 * exists and the value differs. The state flips only at the ends: 0 hides, 1 or more shows,
	 * and values in between keep the last state, so 0.5 after a hide keeps the hidden tint.
	 */
	private void applyScrollAlpha(float rate) {
		if (rate > 1f)
			rate = 1f;
		if (shadowView != null && shadowView.getAlpha() != rate) {
			shadowView.setAlpha(rate);
			if (lineView != null) {
				lineView.setAlpha(rate);
			}
			onAlphaChanged(rate);
		}
		int state = currentState;
		if (rate == 0) {
			state = hiddenState;
		} else if (rate >= 1) {
			state = shownState;
		}

		if (currentState != state) {
			if (state == hiddenState) {
				int color = colors.hiddenColor;
				// LightingColorFilter(color, 0) multiplies each RGB channel by the color and adds
				// nothing.
				applyHiddenTint(color, new LightingColorFilter(color, 0));
				if (lineView != null) {
					// INVISIBLE, unlike GONE, keeps the line's space in the layout.
					lineView.setVisibility(View.INVISIBLE);
				}
			} else {
				int color = colors.shownColor;
				applyShownTint(color, new LightingColorFilter(color, 0));
				if (lineView != null) {
					lineView.setVisibility(View.VISIBLE);
				}
			}
			currentState = state;
		}
	}

	public AbsListView.OnScrollListener getScrollListener() {

		return scrollListener;
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
		}

		@Override
		public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {
			if (paramAbsListView != null) {
				// An empty adapter always hides the bar.
				if(paramAbsListView.getCount()==0){
					applyScrollAlpha(0);
					return;
				}
				if (paramAbsListView.getChildCount() > 0) {
					if (paramInt1 > 0) {
						applyScrollAlpha(1f);
					} else {
						// At the first item, the child's top divided by the bar's height sets
						// alpha. With height 100, a top of -40 gives 0.4, -150 gives 1.5 which is
						// capped to 1, and a top of exactly 0 hides.
						View childView = paramAbsListView.getChildAt(0);
						if (childView != null) {
							int top = childView.getTop();
							int tar = titlerView.getHeight();
							if (top > tar) {
								applyScrollAlpha(1f);
							} else {
								if (top == 0) {
									applyScrollAlpha(0f);
								} else {
									applyScrollAlpha(Math.abs((float) top / tar));
								}
							}
						}

					}
				}
			}
		}
	};

	private ScrollStateListener listener = new ScrollStateListener() {

		@Override
		public void onScroll(int paramInt) {

		}

		@Override
		public void onTouchScroll() {

		}

		@Override
		public void onInertialScroll() {

		}

		@Override
		public void onDeltaY(int dy) {
			// Positive dy fully shows a hidden bar, and zero or negative dy hides a shown bar,
			// with no fade in between.
			if (dy > 0) {
				if (currentState == hiddenState) {
					applyScrollAlpha(1f);
				}
			} else {
				if (currentState == shownState) {
					applyScrollAlpha(0f);
				}
			}
		}
	};
}
