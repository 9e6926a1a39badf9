/*
 * Renders a versus card with one book per side. attachContentView takes the first item of the red
 * and blue columns and sets each side's title and cover. Each cover container reports a click stat
 * and then opens the book's detail page. isShowCard shows the card only when both sides of pkVote
 * have at least one item.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.model.PkBook;
import com.qq.reader.module.bookstore.secondpage.model.SubColumn;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class PkSingleBookCard extends PkBaseCard {
	public PkSingleBookCard(BaseNativePage nativePage, String cardRootId) {
		super(nativePage, cardRootId);
	}

	@Override
	public int getResLayoutId() {
		return R.layout.pk_singlebook_card_layout;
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
		// With no view passed in, the card root is used for all the lookups below.
		if (cardView == null) {
			cardView = getCardRootView();
		}
		if (cardView != null && redColumn != null && blueColum != null) {
			TextView tvRedBookName = (TextView) ViewHolderUtils.findCachedView(
					cardView, R.id.pk_red_bookename);
			TextView tvBlueBookName = (TextView) ViewHolderUtils
					.findCachedView(cardView, R.id.pk_blue_bookename);

			ImageView imgRedBookCover = (ImageView) ViewHolderUtils
					.findCachedView(cardView, R.id.pk_red_book_img);
			ImageView imgBlueBookCover = (ImageView) ViewHolderUtils
					.findCachedView(cardView, R.id.pk_blue_book_img);

			View redImageContainer = ViewHolderUtils.findCachedView(cardView,
					R.id.fl_book_image);
			View blueImageContainer = ViewHolderUtils.findCachedView(cardView,
					R.id.fl_book_image2);

			// Only the first item of each side is used. items is dereferenced without a null check
			// here, so it must be non-null when this runs.
			if (redColumn != null && redColumn.items.size() > 0) {
				final PkBook book = redColumn.items.get(0);
				if (book != null && !TextUtils.isEmpty(book.bookTitle)) {
					tvRedBookName.setText(book.bookTitle);
				}

				// The cover and click handler are set only when a book id exists. The id must
				// parse as a long to build the cover URL.
				if (book != null && !TextUtils.isEmpty(book.bookId)) {
				ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(
						DisplayUtils.getBookCoverUrl(Long.parseLong(book.bookId)),
						imgRedBookCover,
						ImageOptionsProvider.getInstance()
								.getImageLoadingOptions());

				redImageContainer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stat position 0 marks the red side; the blue handler below uses 1.
						statItemClick("bid", book.bookId, 0);
						goBookDetail(book.bookId);

						StatProxy.onClick(v);
					}
				});
				}
			}

			if (blueColum != null && blueColum.items.size() > 0) {
				final PkBook book = blueColum.items.get(0);
				if (book != null && !TextUtils.isEmpty(book.bookTitle)) {
					tvBlueBookName.setText(book.bookTitle);
				}

				if (book != null && !TextUtils.isEmpty(book.bookId)) {
				ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(
						DisplayUtils.getBookCoverUrl(Long.parseLong(book.bookId)),
						imgBlueBookCover,
						ImageOptionsProvider.getInstance()
								.getImageLoadingOptions());

				blueImageContainer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						statItemClick("bid", book.bookId, 1);
						goBookDetail(book.bookId);

						StatProxy.onClick(v);
					}
				});
				}
			}
		}
	}

	@Override
	protected String getPkCardType() {
		return "single";
	}

	/**
	 * Like the multi-book card, this checks pkVote's left and right info instead of the arguments.
	 */
	@Override
	protected boolean isShowCard(SubColumn redColumn, SubColumn blueColumn) {
		// 红方和蓝方都至少有一本书时，显示本卡片
		if (pkVote.leftInfo.items != null && pkVote.leftInfo.items.size() > 0) {
			if (pkVote.rightInfo.items != null
					&& pkVote.rightInfo.items.size() > 0) {
				return true;
			}
		}
		return false;
	}
}
