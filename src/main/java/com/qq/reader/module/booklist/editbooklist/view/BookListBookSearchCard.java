/*
 * Renders one searched book as a list card, showing cover, title, intro and author with the search
 * key highlighted in the title and author, plus a checkbox icon for its selection state. The data
 * is supplied through setters rather than JSON: parseData accepts anything, and setBookListBook is
 * what updates the data state. attachView draws only when a book has been set.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class BookListBookSearchCard extends BaseCard {
	public static final int SELECT_STATE_BOOK_EXCLUDE = 1;

	public static final int SELECT_STATE_BOOK_SELECTED = 2;

	public static final int SELECT_STATE_BOOK_DISABLE = 3;

	private BookListBook mBookListBook;

	public static final int SELECT_STATE_BOOK_NO_SELECT = 4;

	private String mSearchKey;

	private int mSelectState;

	public BookListBookSearchCard(BaseNativePage nativePage, String name) {
		super(nativePage, name);
	}

	@Override
	public int getResLayoutId() {
		return R.layout.book_list_book_search_card;
	}

	@Override
	protected boolean parseData(JSONObject data) throws Exception {
		return true;
	}

	@Override
	public void attachView() {
		if (mBookListBook != null) {
			ImageView cover = (ImageView) ViewHolderUtils.findCachedView(
					getCardRootView(), R.id.book_list_book_search_cover);
			TextView title = (TextView) ViewHolderUtils.findCachedView(
					getCardRootView(), R.id.book_list_book_search_title);
			TextView intro = (TextView) ViewHolderUtils.findCachedView(
					getCardRootView(), R.id.book_list_book_search_intro);
			TextView author = (TextView) ViewHolderUtils.findCachedView(
					getCardRootView(), R.id.book_list_book_search_author);
			ImageView add = (ImageView) ViewHolderUtils.findCachedView(
					getCardRootView(), R.id.book_list_book_search_add_btn);

			setImage(cover, mBookListBook.getCoverUrl(), null);
			title.setText(createSearchHitsString(mBookListBook.getBookName(),
					mSearchKey));
			intro.setText(mBookListBook.getBookIntro());
			author.setText(createSearchHitsString(mBookListBook.getBookAuthor(),
					mSearchKey));

			// EXCLUDE and SELECTED both show a checked box, and DISABLE and NO_SELECT both show an
			// unchecked one. Any other value, such as the default 0, leaves the icon as it was.
			switch (mSelectState) {
			case SELECT_STATE_BOOK_EXCLUDE:
				add.setImageResource(R.drawable.checkbox_on);
				break;
			case SELECT_STATE_BOOK_SELECTED:
				add.setImageResource(R.drawable.checkbox_on);
				break;
			case SELECT_STATE_BOOK_DISABLE:
				add.setImageResource(R.drawable.checkbox_off);
				break;
			case SELECT_STATE_BOOK_NO_SELECT:
				add.setImageResource(R.drawable.checkbox_off);
				break;
			}
		}
	}

	protected SpannableStringBuilder createSearchHitsString(String fullText,
			String keyword) {
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(fullText);
		// Only the first occurrence is coloured. keyword must be non-null, because String.contains
		// throws on null, so setSearchKey has to run before attachView.
		if (fullText.contains(keyword)) {
			style.setSpan(
					new ForegroundColorSpan(getCardRootView().getResources()
							.getColor(R.color.text_color_c401)),
					fullText.indexOf(keyword),
					fullText.indexOf(keyword) + keyword.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return style;
	}

	public BookListBook getBookListBook() {
		return mBookListBook;
	}

	public void setBookListBook(BookListBook bookListBook) {
		this.mBookListBook = bookListBook;
		// The data state changes here, not in parseData, which ignores its JSON.
		mDataState = 1001;
	}

	public String getSearchKey() {
		return mSearchKey;
	}

	public void setSearchKey(String searchKey) {
		this.mSearchKey = searchKey;
	}

	public void setBookSelectState(int selectState) {
		mSelectState = selectState;
	}

	public int getBookSelectState() {
		return mSelectState;
	}
}
