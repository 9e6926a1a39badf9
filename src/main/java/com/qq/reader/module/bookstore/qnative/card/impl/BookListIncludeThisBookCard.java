/*
 * Card listing up to three book lists that contain the current book. parseData clears and refills
 * mBookLists from the "bookSheet" array, and also reads hasMore and moreQurl. attachView then sets
 * up the title and fills one slot per parsed list, hiding the slots left over. Clicks on a slot
 * are matched to a list by the slot's view id. Extra RDM events are sent only when the bound page
 * is a StoreListPage or a ComicPage2.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.StoreListPage;
import com.qq.reader.module.comic.page.ComicPage2;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * desc   : 本书所在的书单卡片
 */
public class BookListIncludeThisBookCard extends BaseCard implements View.OnClickListener {
	private List<BookList> mBookLists = new ArrayList<BookList>();
	private int hasMore = 0 ;
	private String moreQurl="";
	public BookListIncludeThisBookCard(BaseNativePage bindPage, String tag) {
		super(bindPage,tag);
	}

	@Override
	public int getResLayoutId() {
		return R.layout.localstore_card_booklist_with_thisbook;
	}

	@Override
	protected boolean parseData(JSONObject json) throws Exception {
		// Clearing first keeps a repeated parse from adding to lists left by an earlier one.
		mBookLists.clear();

		hasMore = json.optInt("hasMore");
		// optJSONArray returns null when a key is missing, so a missing "bookSheet" (or "bids"
		// below) makes length() throw a NullPointerException, which leaves this method through its
		// throws clause.
		JSONArray array = json.optJSONArray("bookSheet");
		moreQurl = json.optString("moreQurl");
		for (int i = 0; i < array.length(); ++i) {
			JSONObject object = array.optJSONObject(i);
			BookList bookList = new BookList();
			bookList.setId(object.optLong("id"));
			bookList.setSheetName(object.optString("sheetName"));
			bookList.setSheetIntro(object.optString("sheetIntro"));

			JSONObject creator = object.optJSONObject("creator");
			// One entry without a creator ends the parse with false. Lists parsed before it stay
			// in mBookLists, and mCardStatInfo is not updated.
			if(creator == null)
				return false;
			bookList.setCreatorName(creator.optString("name"));
			bookList.setCreatorIcon(creator.optString("icon"));
			bookList.setStoreNum(object.optString("storeNum"));
			bookList.setBookNum(object.optInt("bookNum"));
			JSONArray bidsArray = object.optJSONArray("bids");
			ArrayList<BookListBook> books = new ArrayList<BookListBook>();
			for (int j = 0; j < bidsArray.length(); ++j) {
				JSONObject bidObj = bidsArray.optJSONObject(j);
				BookListBook book = new BookListBook();
				book.setBookId(bidObj.optLong("bid"));
				book.setType(bidObj.optInt("type"));
				books.add(book);
			}

			bookList.setBooks(books);
			mBookLists.add(bookList);
		}
		// The card reports success only if at least one list was parsed. For example, an empty
		// "bookSheet" array returns false.
		mCardStatInfo = new ClassStatInfo(json.optString("cid"));
		return mBookLists.size()>0;
	}

	@Override
	public void attachView() {
		showTitle();
		SingleBookListInfoInBookDetail singleInfo1 = (SingleBookListInfoInBookDetail) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_info1);
		SingleBookListInfoInBookDetail singleInfo2 = (SingleBookListInfoInBookDetail) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_info2);
		SingleBookListInfoInBookDetail singleInfo3 = (SingleBookListInfoInBookDetail) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_info3);
		// A slot is filled and sent an exposure event only when a list exists for its index. For
		// example, two lists fill slots 1 and 2 with positions 0 and 1 and hide slot 3.
		if (mBookLists.size() >= 1) {
			singleInfo1.setVisibility(View.VISIBLE);
			singleInfo1.setBookListInfo(mBookLists.get(0));
			singleInfo1.setOnClickListener(this);
			newStatExposure(mBookLists.get(0).getId(),0);
		}
		else {
			singleInfo1.setVisibility(View.GONE);
		}
		
		if (mBookLists.size() >= 2) {
			singleInfo2.setVisibility(View.VISIBLE);
			singleInfo2.setBookListInfo(mBookLists.get(1));
			singleInfo2.setOnClickListener(this);
			newStatExposure(mBookLists.get(1).getId(),1);
		}
		else {
			singleInfo2.setVisibility(View.GONE);
		}
		
		if (mBookLists.size() >= 3) {
			singleInfo3.setVisibility(View.VISIBLE);
			singleInfo3.setBookListInfo(mBookLists.get(2));
			singleInfo3.setOnClickListener(this);
			newStatExposure(mBookLists.get(2).getId(),2);
		}
		else {
			singleInfo3.setVisibility(View.GONE);
		}
		
		if(getBindPage() instanceof StoreListPage){
			RDM.stat("event_D293", null, ReaderApplication.getApplicationImp());
		}else if (getBindPage() instanceof ComicPage2){
			RDM.stat("event_C296", null, ReaderApplication.getApplicationImp());
		}
        
		statColumnExposure();
	}
	
	protected void showTitle(){
		UnifyCardTitle titleView = (UnifyCardTitle)ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_card_title);
        if(titleView != null){
        	titleView.setVisibility(View.VISIBLE);
        	titleView.setTitle(""+"收录了本书的书单");
        	titleView.setStyle(7);
	        // Only a hasMore value of exactly 1 shows the "more" area. Any other value, including
	        // the default 0 when the key is missing, hides it.
	        if(hasMore ==1){
	        	titleView.setRightPartVisibility(View.VISIBLE);
	        	
	        	if(getBindPage() instanceof StoreListPage){
	        		RDM.stat("event_D295", null, ReaderApplication.getApplicationImp());
	        	}
	        	titleView.setRightIconClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//查看更多
			        	if(getBindPage() instanceof StoreListPage){
			        		RDM.stat("event_D296", null, ReaderApplication.getApplicationImp());
			        	}
						// The URL is read from moreQurl when the click happens, so it reflects the
						// most recent parse. Any exception is printed and not rethrown, so the
						// StatProxy report below still runs.
						try {
							URLCenter.excuteURL(getEvnetListener().getFromActivity(), moreQurl);
						} catch (Exception e) {
							e.printStackTrace();
						}
                        StatProxy.onClick(view);
					}
				});
	        }else{
	        	titleView.setRightPartVisibility(View.GONE);
	        }
        }
	}

	@Override
	public void onClick(View v) {
		// The page-level click event is sent before the id check, so it fires for every click that
		// reaches this method.
		onClickStat();
		// The click listener is set only on slots that were filled, so the index read for each id
		// exists in mBookLists when the slot is clicked.
		switch (v.getId()) {
		case R.id.single_book_info1: {
			long bookListId = mBookLists.get(0).getId();
			JumpUtil.jumpToBookList(getEvnetListener().getFromActivity(), bookListId,null);
			newStatClick(bookListId,0);
			break;
		}
		case R.id.single_book_info2: {
			long bookListId = mBookLists.get(1).getId();
			JumpUtil.jumpToBookList(getEvnetListener().getFromActivity(), bookListId,null);
			newStatClick(bookListId,1);
			break;
		}
		case R.id.single_book_info3: {
			long bookListId = mBookLists.get(2).getId();
			JumpUtil.jumpToBookList(getEvnetListener().getFromActivity(), bookListId,null);
			newStatClick(bookListId,2);
			break;
		}

		default:
			break;
		}
        StatProxy.onClick(v);
	}
	
	private void onClickStat(){
	        	if(getBindPage() instanceof StoreListPage){
	        		RDM.stat("event_D294", null, ReaderApplication.getApplicationImp());
	        	}else if (getBindPage() instanceof ComicPage2){
	        		RDM.stat("event_C297", null, ReaderApplication.getApplicationImp());
	        	}
	}

	@Override
	protected void analysisStatData(JSONObject json) {
		super.analysisStatData(json);
	}
	
	private void newStatExposure(long bookListId,int pos) {
    	// Reports the list id as a decimal string under the key "booklist_id" along with the slot
    	// index. For example, id 123 in the second slot is sent as "123" with pos 1.
    	statItemExposure("jump", "booklist_id",
				String.valueOf(bookListId), pos);//曝光
	}
	
	private void newStatClick(long bookListId,int pos) {
    	statItemClick("jump", "booklist_id",String.valueOf(bookListId), pos);//点击
	}

}
