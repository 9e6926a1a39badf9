/*
 * Shows a card of books in a grid of two rows with three book views per row, filled row by row.
 * The inherited flow calls parseItem for each entry of "bookList" to build a BookItem2 with its
 * view model, then showItems binds the entries chosen by showRandomIndexList into the grid slots,
 * and itemsExposure reports the same slots. Each view's tap reports the slot position and then
 * runs the item's own click handling.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.ListCard;
import com.qq.reader.module.bookstore.qnative.item.BookItem2;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView;
import com.qq.reader.statistics.StatProxy;

import java.util.List;

import org.json.JSONObject;

public class FeedGrid2x3VerBookCard extends FeedCommonBaseCard {
	private static final String TAG = FeedGrid2x3VerBookCard.class
			.getSimpleName();
	
	// 一行最多书籍数目3
	private int[] layoutLineIdArray = new int[]{R.id.layout_hor_3_book_line_1,
				R.id.layout_hor_3_book_line_2};
	private int[] layoutBookIdArray = new int[]{R.id.layout_book_1,
							R.id.layout_book_2,
							R.id.layout_book_3,
							};
	
	public FeedGrid2x3VerBookCard(BaseNativePage pageObj, int firstLevelType, int secondLevelType) {
		super(pageObj, TAG, firstLevelType, secondLevelType);
	}
	
	@Override
	protected void showItems(List<CardItem> items) {
				for (int i = 0; i < mDispaly; i++) {
					// Slot i sits in row i / 3 and column i % 3, so slot 4 lands in the second
					// row's second view; mDispaly above six would index past the two rows.
					View bookView = ViewHolderUtils.findCachedView(getCardRootView(), layoutLineIdArray[i / layoutBookIdArray.length]);
					bookView = ViewHolderUtils.findCachedView(bookView, layoutBookIdArray[i % layoutBookIdArray.length]);

					FeedHor3BookItemView hor3BookItemView = (FeedHor3BookItemView) bookView;
					// showRandomIndexList maps a slot to an index in the item list, so the slot
					// and the list order can differ.
					final BookItem2 item = (BookItem2)items.get(showRandomIndexList[i]);

					hor3BookItemView.setViewData((ListCard) item.getViewModel());
					final int position = i;
					
					hor3BookItemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The stat is sent before handleClick, so it is recorded even if the
							// click handling throws.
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
	protected void itemsExposure() {
		for (int i = 0; i < mDispaly; i++) {
			// Uses the same slot-to-item mapping as showItems, so exposure positions match the
			// bound views.
			BookItem2 item = (BookItem2) getItemList().get(showRandomIndexList[i]);

			statItemExposure("bid", String.valueOf(item.getBookId()), i);
		}
	}

	@Override
	protected CardItem parseItem(int position, JSONObject itemObj) {
		BookItem2 aitem = new BookItem2();
		aitem.parseData(itemObj);
		aitem.initViewModel(firstLevelStyle, secondLevelStyle, getCanShowTag());

		return aitem;
	}

	@Override
	public int getResLayoutId() {
		return R.layout.qr_card_layout_feed_grid_2x3_ver_book;
	}

	@Override
	protected int getMinShowItemCount() {
		// Two rows of three give six.
		return layoutLineIdArray.length * layoutBookIdArray.length;
	}
}
