/*
 * Concrete multi-tab card whose pages are 3x2 book grids: it creates one GroupOf3x2BookItemView
 * per parsed tab and parses each list entry into a BookItem bound to its index.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.card.bookview.GroupOf3x2BookItemView;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.util.FeedStatusFlags;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedMultiTabGrid3x2HorBookUnitCard extends FeedMultiTabBaseCard<BookItem> {

  public static final String TAG = "FeedMultiTabGrid3x2HorBookUnitCard";

  public FeedMultiTabGrid3x2HorBookUnitCard(BaseNativePage bnp) {
    // Passes fixed first- and second-level style values.
    super(bnp, TAG, 0x14, 0x1);
  }

  public FeedMultiTabGrid3x2HorBookUnitCard(BaseNativePage bnp, int firstLevelStyle, int secondLevelStyle) {
    super(bnp, TAG, firstLevelStyle, secondLevelStyle);
  }

  @Override
  public List<View> getViewPagerContent() {
    List<View> itemsView = new ArrayList<>();
    for (int i = 0; i < mutiTabDatas.size(); ++i) {
      GroupOf3x2BookItemView bookItemView = new GroupOf3x2BookItemView(getEvnetListener().getFromActivity());
      itemsView.add(bookItemView);
    }
    return itemsView;
  }

  @Override
  protected BookItem parseBookItem(int i, JSONObject jsonObject) {
    // A null entry gives null, and the base class still adds it to the tab's list.
    BookItem bookItem = null;
    if (jsonObject != null) {
      bookItem = new BookItem();
      bookItem.parseData(jsonObject);
      // The item keeps its index in the tab's list, with no status flags.
      bookItem.bindPosition(i, FeedStatusFlags.noFlags);
    }
    return bookItem;
  }

  /**
   * Returns getBookCoverType unchanged.
   */
  public int getCanShowTag() {
    return getBookCoverType();
  }
}
