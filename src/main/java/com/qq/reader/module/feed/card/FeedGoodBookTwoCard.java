/*
 * Parses a card's JSON into a list of books and shows up to two of them in two fixed book slots,
 * with cover, title, author, category labels, intro and a status tag. parseData fills mBooks, sets
 * mDispaly to the smaller of the book count and the slot count, and builds showIndex; attachView
 * reads that state, so parseData must succeed before attachView binds anything. change() advances
 * showIndex, so the next attachView shows the following books. Taps on the more view or on either
 * book open moreQurl with the shown book ids appended, and every bind reports two statistics
 * events, one of them listing each shown id with its alg value.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.data.impl.ChangeableCard;
import com.qq.reader.module.feed.util.FeedStatusFlags;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedGoodBookTwoCard extends FeedBaseCard implements ChangeableCard
{
	public FeedGoodBookTwoCard(BaseNativePage pageObj, String cardRootId)
	{
		super(pageObj, cardRootId);
	}

	@Override
	public int getResLayoutId()
	{
		return R.layout.concept_good_book_two;
	}

	@Override
	public void attachView()
	{
		FeedTitleView titleView = (FeedTitleView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.title);
		titleView.setTitleBold();
		titleView.setTitle(title, intro);

		CardMoreView moreView = (CardMoreView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.more_view);
		// The more view opens the same URL as the book slots; a failure in the jump or its stat
		// event is only printed, and StatProxy.onClick still runs afterwards.
		moreView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
					try {
						URLCenter.excuteURL(getEvnetListener().getFromActivity(), buildQurl());
		
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("pre", AppConfig.AppConfigPrefs.getPreLaunch(ReaderApplication.getApplicationImp()) + "");
						params.put("type", "1");
						RDM.stat("event_C294", params, ReaderApplication.getApplicationImp());
					} catch (Exception e) {
						e.printStackTrace();
					}
					StatProxy.onClick(v);
					
			}
		});

		// The title and more listener are already set, so a card without a window still shows its
		// header, but no books are bound and no exposure is reported.
		if (showIndex == null || showIndex.length == 0)
			return;

		// The more view is made visible only when both slots are filled, that is when at least two
		// books were parsed; with one book this code leaves its visibility unchanged.
		if (showIndex.length == bookItemIds.length)
			moreView.setVisibility(View.VISIBLE);

		ViewGroup rootView = (ViewGroup) ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_container);

		for (int i = 0; i < showIndex.length; i++)
		{
			// Slot i is bookItemIds[i]; showIndex never has more entries than there are slots,
			// because mDispaly is capped at that count, and a slot past showIndex is not hidden
			// here.
			ViewGroup bookItem = (ViewGroup) ViewHolderUtils.findCachedView(rootView, bookItemIds[i]);
			bookItem.setVisibility(View.VISIBLE);

			ImageView cover = (ImageView) ViewHolderUtils.findCachedView(bookItem, R.id.iv_cover);
			ImageView coverTag = (ImageView) ViewHolderUtils.findCachedView(bookItem, R.id.concept_cover_tag);
			TextView bookName = (TextView) ViewHolderUtils.findCachedView(bookItem, R.id.book_name);
			TextView bookAuthor = (TextView) ViewHolderUtils.findCachedView(bookItem, R.id.book_author);
			TextView bookCate2 = (TextView) ViewHolderUtils.findCachedView(bookItem, R.id.book_cate2);
			TextView bookCate3 = (TextView) ViewHolderUtils.findCachedView(bookItem, R.id.book_cate3);
			TextView bookInfo = (TextView) ViewHolderUtils.findCachedView(bookItem, R.id.book_info);

			// parseData adds a BookInfo for every array entry, even one that is not an object, so
			// such a book binds with default field values.
			final BookInfo book = mBooks.get(showIndex[i]);

			if (book != null)
			{
				bookItem.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(getEvnetListener().getFromActivity())
						.displayImage(DisplayUtils.getCoverUrlByBid(book.bid), cover,
								ImageOptionsProvider.getInstance().getImageLoadingOptions());
				bookName.setText(book.title);
				bookAuthor.setText(book.author);

				// With both names two characters long, both labels show; a three-character
				// second-level name hides the third-level label.
				if (!TextUtils.isEmpty(book.cate2Name))
				{
					bookCate2.setVisibility(View.VISIBLE);
					bookCate2.setText(book.cate2Name);

					// the third-level category is only shown when both names are short
					if (book.cate2Name.length() > 2 || TextUtils.isEmpty(book.cate3Name) || book.cate3Name.length() > 2)
					{
						bookCate3.setVisibility(View.GONE);
					}
					else
					{
						bookCate3.setVisibility(View.VISIBLE);
						bookCate3.setText(book.cate3Name);
					}
				}
				else
				{
					// Without a second-level name, the third-level label is shown at any length as
					// long as it is not empty.
					bookCate2.setVisibility(View.GONE);

					if (TextUtils.isEmpty(book.cate3Name))
						bookCate3.setVisibility(View.GONE);
					else
					{
						bookCate3.setVisibility(View.VISIBLE);
						bookCate3.setText(book.cate3Name);
					}
				}

				bookInfo.setText(book.intro);

				FeedStatusFlags.applyStatusView(coverTag, book.coverTag, FeedStatusFlags.maskWithoutFinish);
				
				// A book tap opens buildQurl's URL, which names both shown books, not just the
				// tapped one.
				bookItem.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
							try {
								URLCenter.excuteURL(getEvnetListener().getFromActivity(), buildQurl());
						
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("pre", AppConfig.AppConfigPrefs.getPreLaunch(ReaderApplication.getApplicationImp()) + "");
								params.put("type", "1");
								RDM.stat("event_C294", params, ReaderApplication.getApplicationImp());
							} catch (Exception e) {
								e.printStackTrace();
							}
							StatProxy.onClick(v);
							
					}
				});
			}
		}

		// event_C293 is sent on every attachView, so a rebind after change() reports it again.
		HashMap<String, String> params1 = new HashMap<String, String>();
		params1.put("pre", AppConfig.AppConfigPrefs.getPreLaunch(ReaderApplication.getApplicationImp()) + "");
		params1.put("type", "1");
		RDM.stat("event_C293", params1, ReaderApplication.getApplicationImp());
		
		statAlgExpore();
	}
	
	/**
	 * Builds one "bid:position|alg|" entry per shown book, joined by commas; position is always 1,
	 * so books 101 with alg "a" and 102 with alg "b" give "101:1|a|,102:1|b|". A book whose item
	 * had no stat_params has a null alg, which string concatenation writes as "null". It is called
	 * only after attachView has checked that showIndex is not empty.
	 */
	private void statAlgExpore(){
		int displayCount = showIndex.length;
		
		BookInfo bookInfo;
		StringBuilder contentStatString = new StringBuilder();
		
		for (int i = 0; i < displayCount; i++) {
			bookInfo = mBooks.get(showIndex[i]);

			long bid = bookInfo.bid;
			String alg = bookInfo.alg;
			int position = 1;
			
			if(i == 0){
				contentStatString.append(bid + ":" + position + "|" + alg + "|");
			}else{
				contentStatString.append(","+bid + ":" + position + "|" + alg + "|");
			}
		}
		
		HashMap<String, String> statMap = new HashMap<String, String>();
		statMap.put("event_feed_exposure", contentStatString.toString());
		StatisticsManager.getInstance().commitEvent("event_feed_exposure", statMap);
	}

	/**
	 * Appends the ids of the first two shown books to moreQurl, so "x?a=1" with ids 7 and 9
	 * becomes "x?a=1&bids=7,9".
	 */
	private String buildQurl()
	{
		StringBuilder str = new StringBuilder();
		str.append(moreQurl);

		// With a single shown book the URL is returned without ids.
		if (showIndex != null && showIndex.length < 2)
			return str.toString();

		// Falls back to the plain URL when either index is past the end of mBooks.
		if (showIndex[0] >= mBooks.size() || showIndex[1] >= mBooks.size())
			return str.toString();

		str.append("&bids=");
		str.append(mBooks.get(showIndex[0]).bid).append(",");
		str.append(mBooks.get(showIndex[1]).bid);

		return str.toString();
	}

	/**
	 * Returns true only when "content" is a non-empty array; null data, a missing or empty list,
	 * or any exception returns false.
	 */
	@Override
	protected boolean parseData(JSONObject dataObj) throws Exception
	{
		try
		{
			if (dataObj != null)
			{
				JSONArray jsonBooks = dataObj.optJSONArray(JSON_BOOK_LIST);

				if (jsonBooks != null && jsonBooks.length() > 0)
				{
					// The old list is cleared only after the new one is known to be non-empty, so
					// an empty response keeps the books from the last good parse.
					mBooks.clear();

					for (int i = 0; i < jsonBooks.length(); i++)
					{
						BookInfo book = new BookInfo();

						JSONObject itemObj = jsonBooks.optJSONObject(i);

						if (itemObj != null)
						{
							book.title = itemObj.optString(JSON_BOOK_NAME);
							book.bid = itemObj.optLong(JSON_BOOK_BID);
							book.author = itemObj.optString(JSON_BOOK_AUTHOR);
							book.cate2Name = itemObj.optString(JSON_BOOK_CATE2);
							book.cate3Name = itemObj.optString(JSON_BOOK_CATE3);
							book.intro = itemObj.optString(JSON_BOOK_INFO);

							// alg comes from the nested stat_params object; without it the field
							// stays null.
							JSONObject stat_params =  itemObj.optJSONObject("stat_params");
							if(stat_params != null){
								book.alg = stat_params.optString("alg");
							}
							
							book.coverTag = FeedStatusFlags.parseFlags(itemObj);
						}
						mBooks.add(book);
					}

					// One book gives a display count of 1, while five books give 2, the slot
					// count.
					mDispaly = mBooks.size() < bookItemIds.length ? mBooks.size() : bookItemIds.length;
					// If showIndex already exists from an earlier parse with the same display
					// count, this advances it instead of starting again from 0.
					makeShowIndex();

					// Card-level fields are read only on success; optString yields an empty string
					// for missing keys.
					title = dataObj.optString(JSON_CARD_TITLE);
					intro = dataObj.optString(JSON_CARD_INTRO);
					moreQurl = dataObj.optString(JSON_CARD_QURL);

					return true;
				}
			}
		}
		catch (Exception e)
		{
		}

		return false;
	}

	@Override
	public void change()
	{
		// Only moves the window; the views change on the next attachView.
		makeShowIndex();
	}

	/**
	 * The first call, or a call after mDispaly changed, fills 0..mDispaly-1. Each later call adds mDispaly to every index and wraps
	 * by the list size. With 5 books and 2 slots: {0,1} → {2,3} → {4,0} → {1,2}.
	 */
	private void makeShowIndex()
	{
		if (showIndex == null || showIndex.length != mDispaly)
		{
			showIndex = new int[mDispaly];

			for (int i = 0; i < mDispaly; i++)
			{
				showIndex[i] = i;
			}
		}
		else
		{
			for (int i = 0; i < mDispaly; i++)
			{
				showIndex[i] += mDispaly;

				// The modulo wraps any value, including an index left over from a longer list by
				// an earlier parse, as in 4 + 2 = 6, which becomes 0 with three books.
				if (showIndex[i] >= mBooks.size())
				{
					showIndex[i] %= mBooks.size();
				}
			}
		}
	}

	/**
	 * Holds the fields read from one entry of the "content" array.
	 */
	private class BookInfo
	{
		String title;
		long bid;
		String author;
		String cate2Name;
		String cate3Name;
		String intro;
		String alg;
		private int coverTag;
	}

	private final String JSON_CARD_TITLE = "title";
	private final String JSON_CARD_INTRO = "intro";
	private final String JSON_CARD_QURL = "qurl";
	private final String JSON_BOOK_LIST = "content";
	private final String JSON_BOOK_NAME = "title";
	private final String JSON_BOOK_BID = "bid";
	private final String JSON_BOOK_AUTHOR = "author";
	private final String JSON_BOOK_CATE2 = "catel2name";
	private final String JSON_BOOK_CATE3 = "catel3name";
	private final String JSON_BOOK_INFO = "intro";

	/**
	 * Its length, two, caps mDispaly and decides when the more view is shown.
	 */
	private int[] bookItemIds = { R.id.book_item0, R.id.book_item1 };
	private List<BookInfo> mBooks = new ArrayList<BookInfo>();

	private String title;
	private String intro;
	private String moreQurl;
	/**
	 * Indices into mBooks of the books now shown, one per filled slot; rebuilt or advanced by
	 * makeShowIndex.
	 */
	private int[] showIndex;
}
