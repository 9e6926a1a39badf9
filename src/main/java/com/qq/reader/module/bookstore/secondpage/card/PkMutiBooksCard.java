/*
 * Renders a versus card in which the red and blue sides each show three books. attachContentView
 * receives both sides' columns. For each side that has at least three items, it passes that side's
 * inner container to setBookInfo. setBookInfo colors the three title views for the side and fills
 * up to three slots through setSingleInfo, which loads the cover and wires a click that reports a
 * stat and opens the book detail. isShowCard decides whether the card appears, using the left and
 * right info of pkVote.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.model.PkBook;
import com.qq.reader.module.bookstore.secondpage.model.SubColumn;
import com.qq.reader.statistics.StatProxy;

import java.util.List;

import org.json.JSONObject;

public class PkMutiBooksCard extends PkBaseCard {
	public PkMutiBooksCard(BaseNativePage nativePage, String cardRootId) {
		super(nativePage, cardRootId);
	}

	@Override
	public int getResLayoutId() {
		return R.layout.pk_mutibooks_card_layout;
	}

	@Override
	protected boolean parseData(JSONObject obj) throws Exception {
		return super.parseData(obj);
	}

	@Override
	public void attachView() {
		super.attachView();
	}

	@Override
	protected void attachContentView(View cardView, SubColumn redColumn,
			SubColumn blueColum) {
		// With no view passed in, the card root is used; the inner red and blue containers below
		// are always looked up from getCardRootView().
		if (cardView == null) {
			cardView = getCardRootView();
		}
		if (cardView != null && redColumn != null && blueColum != null) {
			// A side with fewer than three items is left unfilled. Type 0 means red and type 1
			// means blue.
			if (redColumn.items != null && redColumn.items.size() >= 3) {
				setBookInfo(ViewHolderUtils.findCachedView(getCardRootView(),
						R.id.pk_red_inner_rl), redColumn.items, 0);
			}
			if (blueColum.items != null && blueColum.items.size() >= 3) {
				setBookInfo(ViewHolderUtils.findCachedView(getCardRootView(),
						R.id.pk_blue_inner_rl), blueColum.items, 1);
			}
		}
	}

	@Override
	protected String getPkCardType() {
		return "muti";
	}

	/**
	 * @param type
	 *            0表示红方，1表示蓝方
	 */
	private void setBookInfo(View cardView, List<PkBook> books, int type) {
		TextView bookName1 = (TextView) ViewHolderUtils.findCachedView(
				cardView, R.id.pk_book_name_1);
		TextView bookName2 = (TextView) ViewHolderUtils.findCachedView(
				cardView, R.id.pk_book_name_2);
		TextView bookName3 = (TextView) ViewHolderUtils.findCachedView(
				cardView, R.id.pk_book_name_3);

		ImageView bookImage1 = (ImageView) ViewHolderUtils.findCachedView(
				cardView, R.id.pk_book_item_1);
		ImageView bookImage2 = (ImageView) ViewHolderUtils.findCachedView(
				cardView, R.id.pk_book_item_2);
		ImageView bookImage3 = (ImageView) ViewHolderUtils.findCachedView(
				cardView, R.id.pk_book_item_3);

		View llLeft = ViewHolderUtils.findCachedView(cardView, R.id.ll_left);

		View llCenter = ViewHolderUtils.findCachedView(cardView, R.id.ll_center);

		View llRight = ViewHolderUtils.findCachedView(cardView, R.id.ll_right);

		if (type == 0) {
			setTextColor(bookName1, R.color.pk_muti_red_bookname);
			setTextColor(bookName2, R.color.pk_muti_red_bookname);
			setTextColor(bookName3, R.color.pk_muti_red_bookname);
		} else if (type == 1) {
			setTextColor(bookName1, R.color.pk_muti_blue_bookname);
			setTextColor(bookName2, R.color.pk_muti_blue_bookname);
			setTextColor(bookName3, R.color.pk_muti_blue_bookname);
		}

		// Only indexes 0 to 2 map to slots, so extra books are ignored. A null entry leaves its
		// slot as it already was.
		for (int i = 0; i < books.size(); i++) {
			final PkBook book = books.get(i);
			// 红方或者蓝方的第一部作品
			if (i == 0) {
				if (book != null) {
					// The stat position counts across both sides: red gives 0 to 2 and blue gives
					// 3 to 5. For example, blue's third book gives 1 * 3 + 2 = 5.
					setSingleInfo(bookName1, bookImage1, llLeft, book, type * 3
							+ 0);
				}
			} else if (i == 1) {
				if (book != null) {
					setSingleInfo(bookName2, bookImage2, llCenter, book,
							type * 3 + 1);
				}
			} else if (i == 2) {
				if (book != null) {
					setSingleInfo(bookName3, bookImage3, llRight, book,
							type * 3 + 2);
				}
			}
		}
	}

	private void setTextColor(TextView tv, int colorRId) {
		tv.setTextColor(ReaderApplication.getApplicationImp().getResources()
				.getColor(colorRId));
	}

	private void setSingleInfo(TextView tvBookName, ImageView imgBook,
			View llbook, final PkBook book, final int position) {
		// An empty title keeps whatever text the view already shows.
		if (!TextUtils.isEmpty(book.bookTitle)) {
			tvBookName.setText(book.bookTitle);
		}
		// The slot is shown only when there is a book id. The id must parse as a long for the
		// cover URL, or Long.parseLong throws NumberFormatException.
		if (!TextUtils.isEmpty(book.bookId)) {
			llbook.setVisibility(View.VISIBLE);

			ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(
					DisplayUtils.getBookCoverUrl(Long.parseLong(book.bookId)), imgBook,
					ImageOptionsProvider.getInstance().getImageLoadingOptions());

			llbook.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					statItemClick("bid", String.valueOf(book.bookId), position);
					goBookDetail(book.bookId);
					StatProxy.onClick(v);
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the slot's space in the three-column row.
			llbook.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * This reads pkVote's left and right info, not the column arguments. Both sides need three or
	 * more items, the same threshold attachContentView uses before filling a side.
	 */
	@Override
	protected boolean isShowCard(SubColumn redColumn, SubColumn blueColumn) {
		// 如果红方和蓝方其中一方的item小于3，不显示本卡片
		if ((pkVote.leftInfo.items != null && pkVote.leftInfo.items.size() >= 3)
				&& (pkVote.rightInfo.items != null && pkVote.rightInfo.items
						.size() >= 3)) {
			return true;
		}
		return false;
	}
}
