/*
 * Renders one tab label in a multi-tab feed card. Every constructor inflates the layout and finds
 * the title TextView. setSelected restyles the label: selected tabs get color c206 at
 * text_size_class_6, others c101 at text_size_class_3. setViewData sets the label from a TabData,
 * and every path through it ends with StatProxy.bindItemTag.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.feed.card.FeedMultiTabBaseCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

/**
 * Implements ViewDataBinder so tab containers can bind it through the StatisticsSource overload.
 */
public class MultiTabTitleView extends HookLinearLayout implements ViewDataBinder {
	private TextView titleView;

	@Override
	public void setViewData(@NonNull StatisticsSource data) {
		// The cast throws ClassCastException unless the source is a FeedMultiTabBaseCard.TabData.
		setViewData((FeedMultiTabBaseCard.TabData) data);
	}

	public MultiTabTitleView(Context context) {
		super(context);
		initViews(context);
	}


	public MultiTabTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public MultiTabTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context) {
		View.inflate(context, R.layout.qr_view_layout_muti_tab_title, this);
		titleView = (TextView) findViewById(R.id.muti_tab_title_tv);
	}

	/**
	 * The typeface is applied only when titleView was found; a null typeface is passed straight to
	 * the TextView.
	 */
	public void setTextStyle(Typeface typeface) {
		if (titleView != null) {
			titleView.setTypeface(typeface);
		}
	}

	/**
	 * super.setSelected runs first so the view's own selected state updates, and the label styling
	 * follows it.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (titleView != null) {
			if (selected) {
				titleView.setTextColor(getContext().getResources().getColor(R.color.text_color_c206));
				// getDimensionPixelOffset returns whole pixels, so the size is applied in
				// COMPLEX_UNIT_PX to avoid being scaled a second time as sp.
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (float) getResources().getDimensionPixelOffset(R.dimen.text_size_class_6));
			} else {
				titleView.setTextColor(getContext().getResources().getColor(R.color.text_color_c101));
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getResources().getDimensionPixelOffset(R.dimen.text_size_class_3));
			}
		}
	}

	public void setViewData(FeedMultiTabBaseCard.TabData data) {
		// A null item still reaches StatProxy.bindItemTag, with null, before returning; the label
		// keeps its previous text.
		if (data == null) {
			StatProxy.bindItemTag(this, data);
			return;
		}

		if (titleView != null) {
			// A null or empty title becomes "", which clears any text left from an earlier bind.
			String title = TextUtils.isEmpty(data.title) ? "" : data.title;
			titleView.setText(title);
		}

		StatProxy.bindItemTag(this, data);
	}
}
