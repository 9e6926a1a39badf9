/*
 * Shows up to three books side by side, each as a horizontal book view. Items are parsed from
 * "bookList" as BookItem2 with a view model built from the card's style levels; showItems binds
 * the items that showRandomIndexList picks for each slot, and itemsExposure reports the same
 * slots. A tap reports the slot position and then hands the click to the item.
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

public class FeedHor3BookCard extends FeedCommonBaseCard {
	private static final String TAG = FeedHor3BookCard.class.getSimpleName();
	
	private int[] layoutBookIdArray = new int[]{R.id.layout_book_1,
							R.id.layout_book_2,
							R.id.layout_book_3,
							};
	
	public FeedHor3BookCard(BaseNativePage pageObj, int firstLevelType, int secondLevelType) {
		super(pageObj, TAG, firstLevelType, secondLevelType);
	}
	
	@Override
	protected void showItems(List<CardItem> items) {
				for (int i = 0; i < mDispaly; i++) {
					// Slot i uses layoutBookIdArray[i] directly, so mDispaly must not exceed three
					// or the lookup goes past the array.
					View bookView = ViewHolderUtils.findCachedView(getCardRootView(), layoutBookIdArray[i]);

					FeedHor3BookItemView hor3BookItemView = (FeedHor3BookItemView) bookView;
					// The slot's item comes through showRandomIndexList, so slot order need not
					// follow list order.
					final BookItem2 item = (BookItem2)items.get(showRandomIndexList[i]);

					hor3BookItemView.setViewData((ListCard) item.getViewModel());
					final int position = i;
					
					hor3BookItemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The stat is recorded before handleClick runs, with the slot index as
							// position.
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
			// Uses the same mapping as showItems, so reported positions match the shown views.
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
		return R.layout.qr_card_layout_feed_hor_3;
	}

	@Override
	protected int getMinShowItemCount() {
		// Three views are needed to fill the row.
		return layoutBookIdArray.length;
	}
}
