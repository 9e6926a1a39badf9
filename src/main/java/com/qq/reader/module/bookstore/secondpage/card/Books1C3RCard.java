/*
 * Shows three books chosen from a list of at least three, either in order or by a set of possibly
 * random indices. parseData fills the items and, unless the page has fixed book ids or the data
 * came from cache, picks indices through initRandomItem. attachView binds the chosen items to
 * three fixed views, hides unused ones and reports exposures. refresh recomputes the indices and
 * binds again. The "more" link gets a category type appended when SecondPageUtils.areAllItemsValid
 * approved the items of the last bind.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.url.SecondPageUtils;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展示三本图书的卡片.
 */
public class Books1C3RCard extends SecondPageBaseCard {
	/**
	 * Indices into the item list of the books to show. When it is null, the first mDispaly items
	 * are shown in order.
	 */
	private int[] mRefreshIndex;
	/**
	 * Set on each attachView and read by doMoreClick, so the more link follows the items shown
	 * last.
	 */
	private boolean isDiscount;
	protected String mPromotionName;

	public Books1C3RCard(BaseNativePage bindPage, String cardId) {
		super(bindPage, cardId);
		// getBottomType falls back to this category type for items that lack tag or sub text.
		setCategoryType(42);
	}

	@Override
	public void refresh() {
		// Recomputes the indices with randomizing off, then binds again only when the root view
		// exists.
		initRandomItem(false);
		if (getCardRootView() != null) {
			attachView();
		}
	}

	@Override
	public void attachView() {
		statColumnExposure();
		if (getItemList().size() > 0) {
			setTitleView();
			setMoreView();
			List<BookItem> itemlist = new ArrayList<BookItem>();
			if (mRefreshIndex != null) {
				// Bounded by mDispaly alone; this relies on initRandomItem having clamped mDispaly
				// to the item count.
				for (int i = 0; i < mDispaly; i++) {
					itemlist.add((BookItem) getItemList().get(mRefreshIndex[i]));
				}
			} else {
				for (int i = 0; i < mDispaly && i < getItemList().size(); i++) {
					itemlist.add((BookItem) getItemList().get(i));
				}
			}
			isDiscount = SecondPageUtils.areAllItemsValid(itemlist);
			List<SingleBookItemView> bookViewlist = new ArrayList<SingleBookItemView>();
			bookViewlist.add((SingleBookItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_content1));
			bookViewlist.add((SingleBookItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_content2));
			bookViewlist.add((SingleBookItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_content3));

			for (int i = 0; i < bookViewlist.size(); i++) {
				if (i < itemlist.size()) {
					setBookInfo(bookViewlist.get(i), itemlist.get(i), i);
				} else {
					bookViewlist.get(i).setVisibility(View.GONE);
				}
			}
			for (int i = 0; i < itemlist.size(); i++) {
				exposureStatics(itemlist.get(i).getBookId() + "", i);
			}
		}
	}

	private void setBookInfo(SingleBookItemView bookitemview, final BookItem item, final int index) {
		// There is one divider for the whole card, and each call overwrites its visibility, so the
		// last bound index decides. With three items, index 2 leaves it visible.
		ViewHolderUtils.findCachedView(getCardRootView(), R.id.id_card_divider).setVisibility(index > 0 ? View.VISIBLE : View.GONE);
		bookitemview.setVisibility(View.VISIBLE);
		bookitemview.setViewData((ExtendedCard) item.getViewModel());
		bookitemview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statItemClick("bid", String.valueOf(item.getBookId()), index);
				if (getEvnetListener() != null) {
					item.handleClick(getEvnetListener());
				}
				StatProxy.onClick(v);
			}
		});
	}

	@Override
	public boolean parseData(JSONObject jsonObject) throws Exception {
		super.parseData(jsonObject);
		Logger.d("Books1C3RCard", "parseData " + jsonObject.toString());
		getItemList().clear();
		JSONArray list = jsonObject.optJSONArray("list");
		if (list != null) {
			int size = list.length();
			// With fewer than three entries the items stay cleared and the card reports no data.
			if (size < 3)
				return false;
			for (int i = 0; i < size; i++) {
				// getJSONObject throws for an entry that is not an object, and that exception
				// leaves parseData.
				JSONObject itemData = list.getJSONObject(i);
				BookItem item = new BookItem();
				item.parseData(itemData);

				item.initViewModel(getBottomType(item), getBookCoverType());
				addItem(item);
			}
			// 页面未固定书籍且数据不是缓存时，随机挑选展示的书籍
			boolean isFromCache = jsonObject.optBoolean("data_from_cache", false);
			// A page with no arguments always asks for random indices; isExpired still decides
			// inside initRandomItem.
			Bundle link = getBindPage().getArguments();
			if (link != null) {
				if (!link.getBoolean("SECONDARY_PAGE_EXTRA_KEY_HAS_FIX_BIDS", false) && !isFromCache) {
					initRandomItem(true);
				}
			} else {
				initRandomItem(true);
			}

		} else {
			return false;
		}
		return true;
	}

	private boolean isDiscountColumn() {
		return isDiscount;
	}

	@Override
	protected void doMoreClick() {
		if (isDiscountColumn()) {
			mMoreQUrl = SecondPageUtils.appendCateType(mMoreQUrl);
		}
		super.doMoreClick();
	}

	@Override
	public int getResLayoutId() {
		return R.layout.qr_card_layout_vertical_three;
	}

	@Override
	protected int displayCount() {
		return 3;
	}

	/**
	 * Clamps mDispaly to the item count; for example, 2 items with mDispaly 3 give 2. Indices are
	 * random only when the caller asks for it and isExpired() is true. An empty list returns early
	 * and keeps the previous indices.
	 */
	protected void initRandomItem(boolean isRandomItems) {
		int size = getItemList().size();
		if (size == 0) {
			return;
		} else {
			if (size < mDispaly) {
				mDispaly = size;
			}
		}
		isRandomItems = (isRandomItems && isExpired());
		mRefreshIndex = getRandomListIndex(mDispaly, size, isRandomItems);
	}

	private void exposureStatics(String bid, int index) {
		statItemExposure("bid", bid, index);
	}

	@Override
	protected int getCardTitleId() {
		return R.id.card_title;
	}

	/**
	 * Yields 66 when the item has both tag text and sub text. A null item, or one missing either
	 * text, gets the card's category type.
	 */
	private int getBottomType(BookItem item) {
		int typeCode = 66;
		if (item == null || TextUtils.isEmpty(item.getTagText()) || TextUtils.isEmpty(item.getSubText())) {
			typeCode = getCategoryType();
		}
		return typeCode;
	}
}
