/*
 * Renders one carousel item from a type-10 feed card as a column entry with a bold title, a
 * description and a picture, and opens the item's jump URL when tapped. bind records the card's
 * action id and the item's jump URL, and the click listener installed by initViews reads both. The
 * listener navigates only once setActivity has supplied an Activity. A tap that navigates also
 * sends the event_D243 stat with the pre value and action id, tracks the action id, and briefly
 * marks the view selected.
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
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.feed.model.FeedCardData;
import com.qq.reader.module.feed.model.FeedCardStyle10;
import com.qq.reader.module.feed.model.FeedCarouselItem;
import com.qq.reader.module.feed.data.impl.FeedCardView;
import com.qq.reader.module.feed.util.FeedActionTracker;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedColumnSingleBookOneHalfPicView extends HookLinearLayout implements FeedCardView {
	private TextView nameView;
	private TextView descView;
	private ImageView picView;
	private String jumpUrl;
	private ArrayList<FeedCarouselItem> items;
	private Activity activity;
	private int type;
	private String actionId;

	public FeedColumnSingleBookOneHalfPicView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.feed_column_single_book_one_half_pic_view, this, true);
		initViews();
	}

	public FeedColumnSingleBookOneHalfPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.feed_column_single_book_one_half_pic_view, this, true);
		initViews();
	}

	/**
	 * Until this is called with a non-null Activity, taps only reach the click report at the end
	 * of the listener.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	private void initViews() {
		nameView = (TextView) findViewById(R.id.column_name);
		descView = (TextView) findViewById(R.id.column_des);
		picView = (ImageView) findViewById(R.id.column_pic);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Needs both a non-empty jump URL from bind and an Activity from setActivity.
				if (!TextUtils.isEmpty(jumpUrl) && activity != null) {
					// A failure to open the URL is swallowed, so the stat event and action
					// tracking still run.
					try {
						URLCenter.excuteURL(activity, jumpUrl, null);
					} catch(Exception e) {

					}


					HashMap<String, String> map = new HashMap<>();
					// The pre value is turned into a string by adding an empty string, and
					// actionid is whatever the last bind stored.
					map.put("pre", AppConfig.AppConfigPrefs.getPreValue(ReaderApplication.getApplicationImp())+"");
					map.put("actionid", actionId);
					RDM.stat("event_D243", map, ReaderApplication.getApplicationImp());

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

			// Only type 10 is rendered, and the data is cast to FeedCardStyle10. Other types
			// update type and actionId only.
			if (type == 10) {
				FeedCardStyle10 feedCardStyle4 = (FeedCardStyle10) feedCardData;
				if (feedCardStyle4 != null) {

					items = feedCardStyle4.getItems();
					int index = feedCardStyle4.getIndex();
					// With two items, an index of 2 skips the whole block, so the text, the
					// picture and jumpUrl keep their previous values.
					if (items != null && index < items.size()) {
						FeedCarouselItem feedCarouselItem = items.get(index);
						String name = feedCarouselItem.title;
						// An empty field skips setText, so that view keeps the text it showed
						// before.
						if (!TextUtils.isEmpty(name)) {
							nameView.setText(name);
							setTextBold(nameView);
						}
						String des = feedCarouselItem.desc;
						if (!TextUtils.isEmpty(des)) {
							descView.setText(des);
						}
						String imgUrl = feedCarouselItem.coverUrl;
						// An empty cover URL leaves picView with whatever image it already had.
						if (!TextUtils.isEmpty(imgUrl)) {
							ImageLoader.getInstance(getContext()).displayImage(imgUrl, picView, ImageOptionsProvider.getInstance().getBookCoverOptions());
						}

						// Set only when the item exists, so a tap opens the item that was just
						// bound.
						jumpUrl = feedCarouselItem.jumpUrl;
					}
				}
			}
		}
	}
}
