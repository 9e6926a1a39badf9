/*
 * Renders one carousel item from a type-7 feed card as a column entry with a bold title, a
 * description, tip text and a single image, and opens the item's jump URL when tapped. bind stores
 * the card's action id and the item's jump URL, and the click listener set up in initViews reads
 * both later. The listener navigates only after setActivity has supplied an Activity. The image
 * goes into one of two ImageViews: the cover view when the item has author ids, otherwise the icon
 * view. When there is no cover URL, a cursor field steps through the author list across binds.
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
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.feed.model.FeedCardData;
import com.qq.reader.module.feed.model.FeedCarouselCard;
import com.qq.reader.module.feed.model.FeedCarouselItem;
import com.qq.reader.module.feed.data.impl.FeedCardView;
import com.qq.reader.module.feed.util.FeedActionTracker;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedColumnSingleBookOneHalfPicGodView extends HookLinearLayout implements FeedCardView{
	private TextView nameView;
	private TextView descView;
	private ImageView coverView;
	private String jumpUrl;
	private ArrayList<FeedCarouselItem> items;
	private Activity activity;
	private TextView tipView;
	/**
	 * Cursor into the author id list used by getRandomIndex; -1 means no avatar has been picked
	 * yet, so the first pick is position 0.
	 */
	private int index = -1;
	private int type;
	private String actionId;

	public FeedColumnSingleBookOneHalfPicGodView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.feed_column_single_book_one_half_cover_god_view, this, true);
		initViews();
	}

	public FeedColumnSingleBookOneHalfPicGodView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.feed_column_single_book_one_half_cover_god_view, this, true);
		initViews();
	}

	/**
	 * Until this is called with a non-null Activity, a tap does nothing but the click report at
	 * the end of the listener.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	private void initViews() {
		nameView = (TextView) findViewById(R.id.column_name);
		descView = (TextView) findViewById(R.id.column_des);
		tipView = (TextView) findViewById(R.id.column_tip);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Needs both a non-empty jump URL from bind and an Activity from setActivity;
				// before the first bind jumpUrl is null, so taps do nothing here.
				if (!TextUtils.isEmpty(jumpUrl) && activity != null) {
					// A failure to open the URL is swallowed, so action tracking and the stat
					// event below still run.
					try {
						URLCenter.excuteURL(activity, jumpUrl, null);
					} catch(Exception e) {

					}

					FeedActionTracker.track(actionId);

					HashMap<String, String> map = new HashMap<>();
					map.put("pre", AppConfig.AppConfigPrefs.getPreValue(ReaderApplication.getApplicationImp())+"");
					map.put("actionid", actionId);
					RDM.stat("event_D243", map, ReaderApplication.getApplicationImp());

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
				// Reported for every click, including ones that navigated nowhere.
				StatProxy.onClick(view);
			}
		});
	}

	@Override
	public void change() {

	}

	/**
	 * Uses Paint's fake bold, so the text looks bold whatever the typeface; nothing in this view
	 * turns it back off.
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

			// Only type 7 is rendered, and the data is cast to FeedCarouselCard. Any other type
			// still updates type and actionId but leaves the views as they were.
			if (type == 7) {
				FeedCarouselCard feedCarouselCard = (FeedCarouselCard) feedCardData;
				if (feedCarouselCard != null) {

					items = feedCarouselCard.getItems();
					// This local shadows the index field, which is kept for the avatar cursor.
					// With three items, an index of 3 fails the size check and nothing changes,
					// including jumpUrl.
					int index = feedCarouselCard.getIndex();
					if (items != null && index < items.size()) {
						FeedCarouselItem feedCarouselItem = items.get(index);
						String name = feedCarouselItem.title;
						// An empty field skips setText, so that view keeps whatever text it showed
						// before.
						if (!TextUtils.isEmpty(name)) {
							nameView.setText(name);
							setTextBold(nameView);
						}
						String des = feedCarouselItem.desc;
						if (!TextUtils.isEmpty(des)) {
							descView.setText(des);
						}
						String tip = feedCarouselItem.tip;
						if (!TextUtils.isEmpty(tip)) {
							tipView.setText(tip);
						}
						String imgUrl;
						// Hides the image view picked by the previous bind, so a rebind that
						// switches between the author branch and the icon branch does not leave
						// both shown; on the first bind coverView is still null.
						if (coverView != null) {
							coverView.setVisibility(GONE);
						}
						// Items with at least one author id use the cover view and fall back to an
						// author avatar. Items without author ids use the icon view, which gets no
						// new image when the cover URL is empty.
						if (feedCarouselItem.authorIds != null && feedCarouselItem.authorIds.size() > 0) {
							coverView = (ImageView) findViewById(R.id.column_cover);
							imgUrl = feedCarouselItem.coverUrl;
							if (!TextUtils.isEmpty(imgUrl)) {
								ImageLoader.getInstance(getContext()).displayImage(imgUrl, coverView, ImageOptionsProvider.getInstance().getBookCoverOptions());
							} else {
								// No cover: show an author avatar, cycling through the list on each bind
								ImageLoader.getInstance(getContext()).displayImage(DisplayUtils.getAvatarUrl(feedCarouselItem.authorIds.get(getRandomIndex(feedCarouselItem.authorIds.size()))), coverView, ImageOptionsProvider.getInstance().getBookCoverOptions());
							}
						} else {
							coverView = (ImageView) findViewById(R.id.column_icon);
							imgUrl = feedCarouselItem.coverUrl;
							if (!TextUtils.isEmpty(imgUrl)) {
								ImageLoader.getInstance(getContext()).displayImage(imgUrl, coverView, ImageOptionsProvider.getInstance().getBookCoverOptions());
							}
						}
						// Whichever branch ran, the view it picked is made visible again here
						// after the hide above.
						coverView.setVisibility(VISIBLE);


						jumpUrl = feedCarouselItem.jumpUrl;
					}
				}
			}
		}
	}

	/**
	 * Steps the shared cursor by one and wraps, so with size 3 successive calls return 0, 1, 2, 0.
	 * If the list shrank since the last call, for example cursor 4 with size 2, the step to 5
	 * fails the bound and it restarts at 0. The caller only calls this when the list has at least
	 * one entry.
	 */
	private int getRandomIndex( int size ) {
		if (index < 0) {
			index = 0;
		} else {
			index++;
			if (index >= size) {
				index = 0;
			}
		}
		return index;
	}
}
