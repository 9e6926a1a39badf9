/*
 * TextView that replaces its measured height with an estimate. The text's single-line pixel width
 * divided by the usable width gives a line count; that count times the font line height, plus the
 * compound paddings, becomes the height, while the width stays as measured. The usable width is
 * derived from the screen width captured at construction, so the context must be an Activity and
 * the parent a LinearLayout.
 */
package com.qq.reader.liveshow.views.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qq.reader.statistics.hook.view.HookTextView;

public class CustomTextView extends HookTextView {
	private float viewWidth = 0;

	public CustomTextView(Context context) {
		this(context, null, 0);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Screen width, set here for every constructor, since the others delegate to this one.
		// The context must be an Activity.
		viewWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
	}

	private float measureTextHeight(String text){
		//父布局的左右内边距
		float paddingLeft = ((LinearLayout)this.getParent()).getPaddingLeft();
		float paddingRight = ((LinearLayout)this.getParent()).getPaddingRight();
		float listPadding = this.getPaddingLeft() + this.getPaddingRight();
		//算算TextView能用的宽
		float realWidth = viewWidth - paddingLeft - paddingRight - listPadding;
		//算出行数
		int lineCount = (int) Math.ceil(getPaint().measureText(text) / realWidth);
		float bottom = getPaint().getFontMetrics().descent;
		float top = getPaint().getFontMetrics().ascent;
		//高度由行数乘以行高决定
		return lineCount * (bottom - top);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Overrides the height only once a Layout exists; otherwise the measurement from super
		// stands.
		if (getLayout() != null) {
			int yourHeight = (int) Math.ceil(measureTextHeight(getText().toString()))
					+ getCompoundPaddingTop() + getCompoundPaddingBottom();
			setMeasuredDimension(getMeasuredWidth(), yourHeight);
		}
	}

}
