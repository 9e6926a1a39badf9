/*
 * Shows a card of books in three rows with two horizontal book views each, filled column by column
 * from a fixed start position. Items come from "bookList" as BookItem objects that carry their
 * list position; showItems binds them through showRandomIndexList, and itemsExposure reports the
 * same slots. Before the title is shown, showTitle adds extra values to the more action's bundle,
 * which the inherited title handling uses.
 */
package com.qq.reader.module.feed.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.DetailCard;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.FeedHor2HorBookItemView;
import com.qq.reader.statistics.StatProxy;

import java.util.List;

import org.json.JSONObject;

public class FeedGrid3x2HorBookCard extends FeedCommonBaseCard {
	private static final String TAG = FeedGrid3x2HorBookCard.class.getSimpleName();
	
	// 一行最多书籍数目2
	private int[] layoutLineIdArray = new int[]{
		R.id.layout_hor_2_book_line_1, R.id.layout_hor_2_book_line_2, R.id.layout_hor_2_book_line_3
	};
	
	private int[] layoutBookIdArray = new int[]{
		R.id.layout_book_1, R.id.layout_book_2
	};

	public FeedGrid3x2HorBookCard(BaseNativePage pageObj,int firstLevelType, int secondLevelType) {
		super(pageObj, TAG, firstLevelType, secondLevelType);
	}
	
	/**
	 * This constructor fixes the level types at 9 and 1.
	 */
	public FeedGrid3x2HorBookCard(BaseNativePage pageObj, String cardRootId) {
		super(pageObj, cardRootId, 9, 1);
	}

	@Override
	protected void showItems(List<CardItem> items) {
			for (int i = 0; i < mDispaly; i++) {
				// Slot i goes to row i % 3 and column i / 3, so slots 0 to 2 fill the first column
				// and slot 4 lands in the second row's second column.
				View bookView = ViewHolderUtils.findCachedView(getCardRootView(), layoutLineIdArray[i % layoutLineIdArray.length]);
				bookView = ViewHolderUtils.findCachedView(bookView, layoutBookIdArray[i / layoutLineIdArray.length]);
				
				FeedHor2HorBookItemView book25HorItemView = (FeedHor2HorBookItemView) bookView;
				final BookItem item = (BookItem)items.get(showRandomIndexList[i]);
				
				book25HorItemView.setViewData((DetailCard) item.getViewModel()); 
				
				final int position = i;
				
				book25HorItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						statItemClick("bid", String.valueOf(item.getBookId()), position);
						item.handleClick(getEvnetListener());
						
						StatProxy.onClick(v);
					}
				});
			}
		
	}

	@Override
	protected String getListName() {
		return "bookList";
	}
	
	@Override
	protected CardItem parseItem(int position, JSONObject itemObj) {
		BookItem aitem = new BookItem();
		aitem.parseData(itemObj);
		
		// The item keeps its position in the parsed list.
		aitem.bindPosition(position, getCanShowTag());

		return aitem;
	}

	/**
	 * Empty override, so the inherited refresh does not run for this card.
	 */
	@Override
	public void refresh() {
	}
	
	@Override
	protected void itemsExposure() {
		for (int i = 0; i < mDispaly; i++) {
			BookItem book = (BookItem) getItemList().get(showRandomIndexList[i]);

			statItemExposure("bid", String.valueOf(book.getBookId()), i);
		}
	}
	
	@Override
	protected boolean isRandomStartPos() {
		return false;
	}

	@Override
	public int getResLayoutId() {
		return R.layout.qr_card_layout_feed_grid_3x2_hor_book;
	}

	@Override
	protected int getMinShowItemCount() {
		// Three rows of two give six.
		return layoutLineIdArray.length * layoutBookIdArray.length;
	}
	
	
	@Override
	protected void showTitle() {
		// Only a more action with an existing bundle is changed; the values must be put in before
		// super.showTitle uses the action.
		if (mMoreAction != null) {
			Bundle bundle = mMoreAction.getAction().getExtras();
			if (bundle != null) {
				bundle.putBoolean("BOOK_INFO_NAME_SHOW_RANKING", true);
				bundle.putString("LOCAL_STORE_IN_TITLE", mShowTitle);
				
		        bundle.putString("KEY_JUMP_PAGENAME", "pn_thirdpage");
		        bundle.putString("KEY_JUMP_PAGEDID", mCardStatInfo.getClassName());
			}
		}
		
		super.showTitle();
	}
}
