/*
 * Renders one item from a type-5 or type-6 feed card as a column entry with a bold title, a
 * description and a picture, and opens a jump URL when tapped. Type-5 data comes from a list of
 * FeedCardItem entries and takes its jump URL from the card. Type-6 data comes from a list of
 * FeedCarouselItem entries and takes its jump URL from the selected item. The Activity used for
 * navigation is taken from the view's own Context when that Context is an Activity; otherwise taps
 * only report the click.
 */
package com.qq.reader.module.feed.card.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.feed.model.FeedCardData;
import com.qq.reader.module.feed.model.FeedCardItem;
import com.qq.reader.module.feed.model.FeedCardStyle5;
import com.qq.reader.module.feed.model.FeedCardStyle6;
import com.qq.reader.module.feed.model.FeedCarouselItem;
import com.qq.reader.module.feed.data.impl.FeedCardView;
import com.qq.reader.module.feed.util.FeedActionTracker;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

import java.util.ArrayList;

public class FeedColumnSingleBookOneThirdPicView extends HookLinearLayout implements FeedCardView {
	private TextView nameView;
	private TextView descView;
	private ImageView picView;
	private String jumpUrl;
	/**
	 * items holds type-6 entries and dataList holds type-5 entries; each bind overwrites only the
	 * list for its own type.
	 */
	private ArrayList<FeedCarouselItem> items;
	private ArrayList<FeedCardItem> dataList;
	/**
	 * Stays null unless the inflating Context was an Activity; see initViews.
	 */
	private Activity activity;
	private String actionId;
	private int type;

	public FeedColumnSingleBookOneThirdPicView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.feed_column_single_book_one_third_pic_view, this, true);
		initViews();
	}

	public FeedColumnSingleBookOneThirdPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.feed_column_single_book_one_third_pic_view, this, true);
		initViews();
	}

	private void initViews() {
		// A view created with a non-Activity Context, such as the application context, keeps
		// activity null and never navigates.
		if (getContext() instanceof Activity) {
			activity = (Activity) getContext();
		}
		nameView = (TextView) findViewById(R.id.column_name);
		descView = (TextView) findViewById(R.id.column_des);
		picView = (ImageView) findViewById(R.id.column_pic);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Needs a non-empty jump URL from bind and an Activity found in initViews.
				if (!TextUtils.isEmpty(jumpUrl) && activity != null) {
					// A failure to open the URL is swallowed, so action tracking still runs.
					try {
						URLCenter.excuteURL(activity, jumpUrl, null);
					} catch(Exception e) {

					}

					FeedActionTracker.track(actionId);

					// Marks the view selected and clears it 100 ms later, which gives a short
					// highlight after the tap.
					setSelected(true);
					postDelayed(new Runnable() {
						@Override
						public void run() {
							setSelected(false);
						}
					}, 100);
				}
				// Reported for every click, whether or not it navigated.
				StatProxy.onClick(view);
			}
		});
	}

	@Override
	public void change() {

	}

	/**
	 * Uses Paint's fake bold, so the text looks bold whatever the typeface; nothing here turns it
	 * back off.
	 */
	public void setTextBold(TextView tv) {
		if (tv != null) {
			tv.getPaint().setFakeBoldText(true);
		}
	}

	@Override
	public void bind(FeedCardData feedCardData) {
		if (feedCardData != null) {
			type = feedCardData.type;
			actionId = feedCardData.actionId;

			// Types other than 5 and 6 change only type and actionId.
			if (type == 5 || type == 6) {
				if (type == 5) {
					FeedCardStyle5 feedCardStyle5 = (FeedCardStyle5) feedCardData;
					if (feedCardStyle5 == null) {
						return;
					}
					dataList = feedCardStyle5.getItems();
					// The card-level jump URL is stored before the index check, so it updates even
					// when the index is out of range. With two items and index 2, the text and
					// picture stay as before, but a tap opens the new card's URL.
					jumpUrl = feedCardStyle5.getJumpUrl();
					int index = feedCardStyle5.getIndex();
					if (dataList != null && index < dataList.size()) {
						FeedCardItem feedCardItem = dataList.get(index);
						String name = feedCardItem.title;
						// An empty field skips setText, so that view keeps the text it showed
						// before.
						if (!TextUtils.isEmpty(name)) {
							nameView.setText(name);
							setTextBold(nameView);
						}
						String des = feedCardItem.desc;
						if (!TextUtils.isEmpty(des)) {
							descView.setText(des);
						}
						String imgUrl = feedCardItem.coverUrl;
						if (!TextUtils.isEmpty(imgUrl)) {
							ImageLoader.getInstance(getContext()).displayImage(imgUrl, picView, ImageOptionsProvider.getInstance().getBookCoverOptions());
						}
					}
				}

				// Type can only match one value, so at most one of these two branches runs.
				if (type == 6) {
					FeedCardStyle6 feedCardStyle6 = (FeedCardStyle6) feedCardData;
					if (feedCardStyle6 != null) {

						items = feedCardStyle6.getItems();
						int index = feedCardStyle6.getIndex();
						// With three items, an index of 3 skips the block, so the views and
						// jumpUrl keep their previous values.
						if (items != null && index < items.size()) {
							FeedCarouselItem feedCarouselItem = items.get(index);
							String name = feedCarouselItem.title;
							if (!TextUtils.isEmpty(name)) {
								nameView.setText(name);
								setTextBold(nameView);
							}
							String des = feedCarouselItem.desc;
							if (!TextUtils.isEmpty(des)) {
								descView.setText(des);
							}
							String imgUrl = feedCarouselItem.coverUrl;
							if (!TextUtils.isEmpty(imgUrl)) {
								ImageLoader.getInstance(getContext()).displayImage(imgUrl, picView, ImageOptionsProvider.getInstance().getBookCoverOptions());
							}

							// Type 6 takes the jump URL from the item, and only when the index is
							// in range.
							jumpUrl = feedCarouselItem.jumpUrl;
						}
					}
				}
			}
		}
	}
}
