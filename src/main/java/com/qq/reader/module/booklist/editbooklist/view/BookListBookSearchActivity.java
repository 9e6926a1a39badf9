/*
 * Runs a book-search screen where the user picks books and returns them to the calling screen.
 * onCreate builds the presenter, wires every view listener and passes the caller's already-added
 * books and add limit to it. Typing fetches keyword suggestions for the drop-down, while
 * submitting a query runs a book search whose pages arrive through the EditView callbacks below.
 * The latest page is kept in bookList, which the scroll listener reads for the page counter.
 * Committing asks the presenter to submit, and showSelectedBooks then returns the chosen books and
 * finishes.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.contract.EditContract;
import com.qq.reader.module.booklist.editbooklist.model.BookListSearchPage;
import com.qq.reader.module.booklist.editbooklist.model.AssociateKey;
import com.qq.reader.module.booklist.editbooklist.presenter.BookListBookSearchPresenter;
import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.bookstore.search.DropDownEditText;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.pullupdownlist.XListView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class BookListBookSearchActivity extends ReaderBaseActivity implements EditContract.EditView {

	private XListView resultList;
	private View resultContent;
	private View searchButton;
	private View backButton;
	private View clearButton;
	private View commitButton;
	private View loadingLayout = null;
	private View loadingFailedLayout = null;
	private View emptyLayout;

	private DropDownEditText searchBar;
	private TextView pageNumberText;
	private BookStoreListAdapter resultAdapter;
	/**
	 * Latest search page, bound to resultAdapter; it stays null until the first showSearchResult,
	 * and while null the scroll listener hides the page counter.
	 */
	private BookListSearchPage bookList;
	private SearchKeywordAdapter keywordAdapter;
	private EditContract.EditPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.book_list_search_book);

		// The presenter must exist before initViews and loadAddedBooks, because the listeners and
		// setExistingBooks both call it.
		presenter = new BookListBookSearchPresenter(this);

		initViews();
		loadAddedBooks();
		RDM.stat("event_D275", null, ReaderApplication.getApplicationImp());
	}

	private void loadAddedBooks() {
		// A missing limit extra arrives as -1, and a missing list extra arrives as null; both are
		// handed to the presenter unchanged.
		int limit = getIntent().getIntExtra("addBookNumLimitKey", -1);
		ArrayList<BookListBook> existingForAdd = getIntent()
				.getParcelableArrayListExtra("addedBookDataListKey");
		presenter.setExistingBooks(existingForAdd, limit);
	}

	private void initViews() {
		loadingLayout = findViewById(R.id.loading_layout);
		loadingFailedLayout = findViewById(R.id.loading_failed_layout);
		searchBar = (DropDownEditText) findViewById(R.id.searchBar);
		searchBar
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// The keyboard is shown 200 ms after the bar gains focus rather than
							// at once.
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									DisplayUtils.KeyboardUtils.showKeyboard(searchBar,
											BookListBookSearchActivity.this);
								}
							}, 200);
						}
					}
				});

		// A tap on the failure layout retries the search with the text currently in the bar.
		if (loadingFailedLayout != null) {
			loadingFailedLayout
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							search(searchBar.getText().toString());
							StatProxy.onClick(v);
						}
					});
		}
		pageNumberText = (TextView) findViewById(R.id.search_pageNO);

		clearButton = findViewById(R.id.clearTextBtn);

		backButton = findViewById(R.id.websearch_header_back);
		searchButton = findViewById(R.id.searchBtn);
		commitButton = findViewById(R.id.commit_Btn);
		resultContent = findViewById(R.id.search_result_content);

		resultList = (XListView) findViewById(R.id.search_result_list);
		emptyLayout = findViewById(R.id.loading_none_layout);
		XListViewFooter refresh = new XListViewFooter(this);
		resultList.setXListFooter(refresh);

		resultAdapter = new BookStoreListAdapter(this);
		resultList.setPullLoadEnable(true);
		resultList.setAdapter(resultAdapter);
		resultList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// List positions include header views, so they are subtracted. With one
						// header, position 3 becomes index 2, and taps on the header or footer
						// fall outside 0..count-1 and are ignored.
						int headerCount = ((ListView) parent)
								.getHeaderViewsCount();
						int index = position - headerCount;

						if (index < resultAdapter.getCount() && index >= 0) {
							RDM.stat("event_D276", null,
									ReaderApplication.getApplicationImp());
							presenter.selectBook(index);
						}
						StatProxy.onItemClick(this, parent, view, position, id);
					}
				});
		resultList
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// current page number, 10 results per page
						int lastVisibleItem = (firstVisibleItem
								+ visibleItemCount - 1)
								/ 10 + 1;
						// The value is a 1-based page number, not an item index. For example,
						// first visible item 18 with 5 visible gives (18+5-1)/10+1 = 3, which is
						// clamped to getPageCount, so with 2 pages the text reads "2 / 2".
						if (bookList == null) {
							pageNumberText.setVisibility(View.GONE);
						} else {
							int allSize = bookList.getPageCount();
							if (lastVisibleItem > allSize) {
								lastVisibleItem = allSize;
							}
							pageNumberText.setVisibility(View.VISIBLE);
							pageNumberText.setText(lastVisibleItem + " / "
									+ allSize);
						}
					}
				});
		// Pulling past the footer asks for the next page, which comes back through showMoreResults
		// or onRequestFailed.
		resultList.setXListViewListener(new XListView.OnLoadListener() {

			@Override
			public void onLoad() {
				presenter.loadNextPage();
			}
		});

		searchButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						search(searchBar.getText().toString());
						StatProxy.onClick(v);
					}
				});

		clearButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Returns the screen to its pre-search state: results and the loading,
						// failed and empty overlays are hidden, and the search button replaces the
						// commit button.
						searchBar.setText("");
						searchBar.dismissDropDown();
						showEmptyView();
						setEmptyState(false);
						setLoading(false);
						setEndOfList(false);
						StatProxy.onClick(v);
					}
				});

		backButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DisplayUtils.KeyboardUtils.hideKeyboard(searchBar.getWindowToken(),
						BookListBookSearchActivity.this);
				finish();
				StatProxy.onClick(v);
			}
		});

		commitButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						presenter.submitSelection();
						StatProxy.onClick(v);
					}
				});

		searchBar.addTextChangedListener(new TextWatcher() {
			// Throttling state for suggestion fetches; it lives in the watcher, so only this
			// listener uses it.
			private long lastSearchTime;
			private boolean pendingSearch;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// fetch associated keys at most once per 500 ms
				if (count == 0 || before == 0) {
					// The flag is set only for a pure insertion (before == 0) or a pure deletion
					// (count == 0) made more than 500 ms after the last fetch. A replacement where
					// both are nonzero never sets it. A key that is empty after trimming leaves
					// the flag set, so the next non-empty text fetches at once.
					if (System.currentTimeMillis() - lastSearchTime > 500)
						pendingSearch = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
				if (TextUtils.isEmpty(key)) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
					if (pendingSearch) {
						lastSearchTime = System.currentTimeMillis();
						// The key is stored before the fetch so that suggestions arriving later
						// are highlighted against the text that requested them.
						keywordAdapter.setSearchKey(key);
						presenter.fetchAssociateKeys(key);
						pendingSearch = false;
					}
				}
			}

		});
		// The watcher above uses keywordAdapter only when the text changes, so it may be created
		// after the watcher is added.
		keywordAdapter = new SearchKeywordAdapter();
		searchBar.setAdapter(keywordAdapter);
		searchBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AssociateKey item = (AssociateKey) keywordAdapter
						.getItem(position);
				// Choosing a suggestion searches for its text directly.
				search(item.getText());
				StatProxy.onItemClick(this, parent, view, position, id);
			}
		});

		// Focus is requested in a posted runnable, so it runs after the current UI work; the focus
		// listener then shows the keyboard.
		searchBar.post(new Runnable() {

			@Override
			public void run() {
				searchBar.requestFocus();
			}
		});

		searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView tv, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// IME_NULL covers a plain Enter key. Each listed action hides the keyboard,
				// searches and consumes the event, while any other action returns false and keeps
				// its default handling.
				switch (actionId) {
				case EditorInfo.IME_NULL:
				case EditorInfo.IME_ACTION_GO:
				case EditorInfo.IME_ACTION_DONE:
				case EditorInfo.IME_ACTION_SEARCH:
				case EditorInfo.IME_ACTION_SEND:
				case EditorInfo.IME_ACTION_NEXT:
					DisplayUtils.KeyboardUtils.hideKeyboard(searchBar.getWindowToken(),
							BookListBookSearchActivity.this);
					search(searchBar.getText().toString());
					handled = true;
					break;
				}
				return handled;
			}
		});
	}

	@Override
	public void showEmptyView() {
		// Input mode: only the search button is offered and the result area is hidden.
		commitButton.setVisibility(View.GONE);
		searchButton.setVisibility(View.VISIBLE);
		resultContent.setVisibility(View.GONE);
	}

	@Override
	public void setSearchBarEnabled(boolean enabled) {
		// Only the visibility of the result area changes; the search bar itself is not touched.
		if (enabled) {
			resultContent.setVisibility(View.VISIBLE);
		} else {
			resultContent.setVisibility(View.GONE);
		}
	}

	@Override
	public void refreshSelectionCount() {
		// Redraws the result cards so their checkbox state follows the presenter's current
		// selection.
		resultAdapter.notifyDataSetChanged();
	}

	@Override
	public void showToast(String message) {
		CustomToast.makeToast(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showSelectedBooks(ArrayList<BookListBook> books) {
		Intent intent = new Intent();
		// The outgoing key "addBookDataListKey" differs from the incoming "addedBookDataListKey",
		// and the result code is 1.
		intent.putParcelableArrayListExtra("addBookDataListKey", books);
		setResult(1, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open suggestion drop-down, and a later press hides the
		// keyboard and leaves.
		if (searchBar.isDropDownShowing()) {
			searchBar.dismissDropDown();
		} else {
			DisplayUtils.KeyboardUtils.hideKeyboard(searchBar.getWindowToken(),
					BookListBookSearchActivity.this);
			super.onBackPressed();
		}
	}

	private void search(String key) {
		// Only an empty string is ignored; the text is not trimmed here, so a key of spaces is
		// still searched. A search scrolls to the top and switches the screen to commit mode.
		if (!TextUtils.isEmpty(key)) {
			resultList.smoothScrollToPosition(0);
			presenter.searchBooks(key);
			searchButton.setVisibility(View.GONE);
			commitButton.setVisibility(View.VISIBLE);
			searchBar.dismissDropDown();
			DisplayUtils.KeyboardUtils.hideKeyboard(searchBar.getWindowToken(),
					BookListBookSearchActivity.this);
		}
	}

	@Override
	public void doFunction(Bundle params) {
	}

	@Override
	public Activity getFromActivity() {
		return this;
	}

	@Override
	public void showAssociateKeys(List<AssociateKey> keywords) {
		// Arriving suggestions put the screen back into input mode before the drop-down list is
		// replaced.
		showEmptyView();
		keywordAdapter.setKeywords(keywords);
		keywordAdapter.notifyDataSetChanged();
	}

	@Override
	public void showSearchResult(BookListSearchPage page) {
		// With no further pages, the footer is marked "no more" at once. The page is then stored
		// and bound to the adapter so that the scroll counter and the cards share it.
		if (!page.hasUpdate()) {
			resultList.setFooterNoMore();
		}
		bookList = page;
		resultAdapter.setPage(bookList);
		bookList.setListener(this);
		resultAdapter.updateCardList();
		resultAdapter.notifyDataSetChanged();

		resultContent.setVisibility(View.VISIBLE);
	}

	@Override
	public void showMoreResults(BookListSearchPage page) {
		// The footer is reset to loading first, so a page that still has updates clears any
		// earlier failed state. Only the page's hasUpdate is read, and the cards are rebuilt from
		// the page already bound to the adapter.
		resultList.setFooterLoading();
		if (!page.hasUpdate()) {
			resultList.setFooterNoMore();
		}
		bookList.setListener(this);
		resultAdapter.updateCardList();
		resultAdapter.notifyDataSetChanged();
	}

	@Override
	public void setLoading(boolean isShow) {
		// Hiding the loader does not bring the results back; showSearchResult makes them visible
		// again.
		if (isShow) {
			resultContent.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void setEmptyState(boolean isShow) {
		if (isShow) {
			resultContent.setVisibility(View.GONE);
			// This layout also retries the search when tapped.
			loadingFailedLayout.setVisibility(View.VISIBLE);
		} else {
			loadingFailedLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void setEndOfList(boolean isEnd) {
		if (isEnd) {
			resultContent.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRequestFailed() {
		resultList.setFooterFailed();
	}

	@Override
	protected void onDestroy() {
		// The view is detached from the presenter before the activity is torn down.
		presenter.detachView();
		super.onDestroy();
	}

	/**
	 * Drop-down adapter for suggestion keys: it renders each row with the typed key highlighted
	 * and gives DropDownEditText the text of each item.
	 */
	private class SearchKeywordAdapter extends BaseAdapter implements
			DropDownEditText.ItemTextProvider, DropDownEditText.ListViewCallback {
		private ArrayList<AssociateKey> keywords = new ArrayList<AssociateKey>();
		private String searchKey;

		public void setKeywords(List<AssociateKey> list) {
			// The keys are copied into this adapter's own list; the caller must call
			// notifyDataSetChanged afterwards.
			keywords.clear();
			keywords.addAll(list);
		}

		public void setSearchKey(String key) {
			searchKey = key;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The view type comes from AssociateKey.getType, and positions past the list report 1.
			// Since getViewTypeCount returns 2, every key type must be 0 or 1.
			return position < keywords.size() ? keywords.get(position)
					.getType() : 1;
		}

		@Override
		public int getCount() {
			return keywords.size();
		}

		@Override
		public Object getItem(int position) {
			return keywords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.search_keyword_item, parent, false);
			}
			TextView name = (TextView) convertView
					.findViewById(R.id.book_name_txt);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

			icon.setBackgroundResource(R.drawable.search_bar_icon);
			AssociateKey keyword = keywords.get(position);
			// Type-0 keys are wrapped in the search_by_this_keyword format string, while other
			// types show their text alone; both highlight searchKey.
			if (keyword.getType() == 0) {
				name.setText(highlightKeyword(
						String.format(
								ReaderApplication.getApplicationImp()
										.getString(
												R.string.search_by_this_keyword),
								keyword.getText()), searchKey));
			} else {
				name.setText(highlightKeyword(keyword.getText(), searchKey));
			}

			return convertView;
		}

		private SpannableStringBuilder highlightKeyword(String fullText,
				String keyword) {
			SpannableStringBuilder style = new SpannableStringBuilder();
			style.append(fullText);

			// Only the first occurrence is coloured. For example, text "abcab" with key "ab" gets
			// a span over 0..2.
			if (!TextUtils.isEmpty(fullText) && !TextUtils.isEmpty(keyword)
					&& fullText.contains(keyword)) {
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.text_color_c301)),
						fullText.indexOf(keyword),
						fullText.indexOf(keyword) + keyword.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return style;
		}

		@Override
		public CharSequence getItemText(int position) {
			return keywords.get(position).getText();
		}

		@Override
		public void onListViewCreated(ListView paramListView) {

		}

	}
}
