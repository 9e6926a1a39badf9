/*
 * Binds one row of the user's book-list screen in one of two modes, chosen by mIsTop. In header
 * mode it shows the signed-in user's avatar and VIP level, plus the book-list creation allowance
 * from a BookListModel. In row mode it shows one BookList's state badge, edit time, title,
 * description and up to three covers, and wires click and long-click actions. Both modes share one
 * layout and toggle the visibility of two containers. The caller must supply data through
 * setIsTop, setBookList and setMyBookListModel before attachView, which runs once the adapter has
 * set the root view.
 */
package com.qq.reader.module.booklist.mybooklist.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.TimeUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.mybooklist.model.BookListModel;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MyBookListCard extends BaseCard
{
	private BookList mBookSheet;
	
	private BookListModel mBookListModel;
	
	/**
	 * Header mode reads only mBookListModel, and row mode reads only mBookSheet.
	 */
	private boolean mIsTop;
	
	/**
	 * Refilled on every row bind, so index i always pairs with the i-th cover slot.
	 */
	private ArrayList<ImageView> mImageViewList = new ArrayList<ImageView>();
	
	/**
	 * Kept as a field because refreshBookList reads it. It stays null until attachView has looked
	 * it up.
	 */
	private TextView stateTv;
	
	/**
	 * Looked up together with stateTv, and refreshBookList writes the state's time prefix into it.
	 */
	private TextView publishTimeTv;
	
	public MyBookListCard(String cardName) {
		super(null, cardName);
	}

	@Override
	public void attachView() {
		View rootView = getCardRootView();
		if (rootView != null) {
			final View topRl = ViewHolderUtils.findCachedView(rootView, R.id.my_book_list_top_card_rl);
			final View cardRl = ViewHolderUtils.findCachedView(rootView, R.id.my_book_list_card_rl);
			// When the data for the chosen mode is null, neither container's visibility is
			// changed, so the view keeps whatever it last showed.
			if(mIsTop) {
				if(mBookListModel != null) {
					topRl.setVisibility(View.VISIBLE);
					cardRl.setVisibility(View.GONE);
					
					final ImageView bookListTopIcon = (ImageView) ViewHolderUtils.findCachedView(rootView, R.id.book_list_top_icon);
					final TextView bookListTopVip = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.book_list_top_vip);
					final TextView bookListTopCreate = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.booklist_top_create_num);
					final TextView bookListTopAd = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.booklist_top_ad_txt);
					final ImageView ivHonor = (ImageView) ViewHolderUtils.findCachedView(rootView, R.id.iv_honor_sign);
					
					// 荣誉用户标识
					ivHonor.setVisibility(mBookListModel.getHaveHonor() == 1 ? View.VISIBLE : View.GONE);
					
					// All header content depends on this view being found. The avatar and VIP text
					// are set only when a user is logged in.
					if(bookListTopIcon != null) {
						LoginUser user = LoginManager.getLoginState();
						if (user != null) {
							String imageUrl = user.getAvatarUrl();
							
							if (!TextUtils.isEmpty(imageUrl)) {
								ImageLoader.getInstance(getEvnetListener().getFromActivity())
										.displayImage(imageUrl, bookListTopIcon, ImageOptionsProvider.getInstance().getLocalStoreCoverOptions());
							}
							
							// For example, VIP level 3 gives "VIP3".
							String vip = "VIP"+user.getVipLevel();
							bookListTopVip.setText(vip);
						}
						
						// There are three outcomes. Flag 1 shows the no-permission text with a
						// contact line. Otherwise an act limit of 0 shows the no-permission text
						// with the server's description. Any other value shows limitCreateNum, so
						// 5 gives "总共可创建5个书单", and the ad line appears only when adTxt is
						// non-empty.
						int vipOrLvAuthorityFlag = mBookListModel.getVipOrLvAuthorityFlag();
						int limitCreateNum = mBookListModel.getLimitCreateNum();
						int normalLimitCreateNum = mBookListModel.getActLimitCreateNum();
						
						if(vipOrLvAuthorityFlag == 1) {
							bookListTopCreate.setVisibility(View.VISIBLE);
							bookListTopAd.setVisibility(View.VISIBLE);
							
							bookListTopCreate.setText("暂无创建权限");
							bookListTopAd.setText("如有疑问请联系客服");
						} else {
							if(normalLimitCreateNum == 0) {
								bookListTopCreate.setVisibility(View.VISIBLE);
								bookListTopAd.setVisibility(View.VISIBLE);
								
								// 显示暂无创建权限及无权限说明
								bookListTopCreate.setText("暂无创建权限");
								bookListTopAd.setText(mBookListModel.getNoAuthorityDesc());
							} else {
								bookListTopCreate.setVisibility(View.VISIBLE);
								String text = "总共可创建"+limitCreateNum+"个书单";
								bookListTopCreate.setText(text);
								
								String adTxt = mBookListModel.getAdTxt();
								if(TextUtils.isEmpty(adTxt)) {
									bookListTopAd.setVisibility(View.GONE);
								} else {
									bookListTopAd.setVisibility(View.VISIBLE);
									bookListTopAd.setText(adTxt);
								}
							}
						}
					}
				}
			} else {
				if(mBookSheet != null) {
					topRl.setVisibility(View.GONE);
					cardRl.setVisibility(View.VISIBLE);
					
					// Must be found before refreshBookList runs below, or the state badge is
					// skipped.
					stateTv = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.book_list_state);
					
					final TextView titleView = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.book_list_title);
				    final TextView descView = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.book_list_desc);
				    publishTimeTv = (TextView) ViewHolderUtils.findCachedView(rootView, R.id.book_list_publish_time);
				    
				   if(titleView != null) {
					   refreshBookList(mBookSheet);

					   if (TextUtils.isEmpty(mBookSheet.getTitle())) {
							titleView.setVisibility(View.GONE);
						} else {
							titleView.setVisibility(View.VISIBLE);
							titleView.setText(EmotionParser.parse(titleView.getContext(), mBookSheet.getTitle(), titleView.getTextSize()));
						}
						// Line count is only known after layout. The listener removes itself so it
						// fires once per bind. A 1-line title allows 2 description lines, and a
						// 2-line title allows 1. Any other count leaves the previous max lines in
						// place.
						titleView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
							@Override
							public void onLayoutChange(View paramView, int paramInt1, int paramInt2,
									int paramInt3, int paramInt4, int paramInt5,
									int paramInt6, int paramInt7, int paramInt8) {
								titleView.removeOnLayoutChangeListener(this);
								
								int lineCount = titleView.getLineCount();
								if (lineCount == 1) {
									descView.setMaxLines(2);
								} else if (lineCount == 2) {
									descView.setMaxLines(1);
								}
								descView.setEllipsize(TextUtils.TruncateAt.END);
							}
						});
						if (TextUtils.isEmpty(mBookSheet.getDesc())) {
							descView.setVisibility(View.GONE);
						} else {
							descView.setVisibility(View.VISIBLE);
							descView.setText(EmotionParser.parse(descView.getContext(), mBookSheet.getDesc(), descView.getTextSize()));
						}
						
						ImageView bookListCover1 = (ImageView) ViewHolderUtils.findCachedView(rootView, R.id.booklist_cover_1);
						ImageView bookListCover2 = (ImageView) ViewHolderUtils.findCachedView(rootView, R.id.booklist_cover_2);
						ImageView bookListCover3 = (ImageView) ViewHolderUtils.findCachedView(rootView, R.id.booklist_cover_3);
						
						// Cleared first so the list holds exactly the three slot views of this
						// row.
						mImageViewList.clear();
						mImageViewList.add(bookListCover1);
						mImageViewList.add(bookListCover2);
						mImageViewList.add(bookListCover3);
						
						ArrayList<BookListBook> books = mBookSheet.getBooks();
						
						// Every slot receives a URL on each bind, an empty one when there is no
						// book for it.
						if(books == null || books.size() <= 0) {
							for(int i = 0; i < 3; i++) {
								setCoverImage(mImageViewList.get(i), "");
							}
						} else {
							int count;
							// count is min(size, 3). For 5 books it is 3. For 2 books it is 2, and
							// slot index 2 is then emptied by the loop below.
							if(books.size() > 3) {
								count = 3;
							} else {
								count = books.size();
							}
							for(int i = 0; i < count; i++) {
								BookListBook listBook = books.get(i);
								if(listBook != null) {
									int bookType = listBook.getBookType();
									// The URL form depends on bookType. Type 1 uses the plain
									// cover URL. Type 3 asks for 59 by 79 dp converted to pixels.
									// Type 2 passes false and 150. Any other type loads an empty URL.
									if(bookType == 1) {
										setCoverImage(mImageViewList.get(i), DisplayUtils.getBookCoverUrl(listBook.getBookId()));
									} else if(bookType == 3) {
										setCoverImage(mImageViewList.get(i), DisplayUtils.getBookCoverUrl(
												listBook.getBookId(),
												DisplayUtils.dpToPx(59.0F),
												DisplayUtils.dpToPx(79.0F)));
									} else if(bookType == 2) {
										setCoverImage(mImageViewList.get(i), DisplayUtils.getBookCoverUrl(listBook.getBookId(), false, 150));
									} else {
										setCoverImage(mImageViewList.get(i), "");
									}
								} else {
									setCoverImage(mImageViewList.get(i), "");
								}
							}
							for(int i = count; i < 3; i++) {
								setCoverImage(mImageViewList.get(i), "");
							}
						}
						//下面是长按事件处理
						 rootView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View view) {
								
								// The long-click handler is installed only in row mode, and it
								// re-checks mIsTop when it runs. It sends a "delete_booklist"
								// bundle to the event listener's doFunction. It always returns
								// true, so the click listener does not also fire.
								if(!mIsTop) {
									if(mBookSheet != null) {
										int bookListState = mBookSheet.getBookListState();	
										Bundle bundle = new Bundle();
										bundle.putString("function", "delete_booklist");
									    //doFunction处理长按事件逻辑
										if(bookListState == 101) {
											//草稿不带id
											bundle.putBoolean("delete_booklist_is_draft", true);
										} else {
											bundle.putBoolean("delete_booklist_is_draft", false);
											bundle.putLong("delete_booklist_id", mBookSheet.getBookListId());
										}
										getEvnetListener().doFunction(bundle);
									}
								}
								
								return true;
							}
						});
						//单击处理
						rootView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// State 102 only toasts and returns, with no event_D257 report.
								// States 0/1 and 2/3 open the book list with type 1 or 2. States 4
								// and 5 open the unpublished book list with type 3 or 4. State 101
								// opens the sheet's URL with type 0. Any other state opens nothing
								// but still reports event_D257 with an empty map.
								if(mBookSheet != null) {
									//统计上报参数，按书单状态区分type
									HashMap<String, String> map = new HashMap<String, String>();
									
									int bookListState = mBookSheet.getBookListState();									
									if(bookListState == 102){
										toast("书单提交中，请稍后");
										StatProxy.onClick(v);
										return;
									}  								
								    else if(bookListState == 0 || bookListState == 1 || bookListState == 2 || bookListState == 3){
										if(bookListState == 0 || bookListState == 1){			
											map.put("type", "1");
										}else if (bookListState == 2 || bookListState == 3) {
											map.put("type", "2");
										}
										JumpUtil.openBookList(getEvnetListener().getFromActivity(), 
												mBookSheet.getBookListId(), null);
									}
									else if (bookListState == 4 || bookListState == 5) {
										if (bookListState == 4) {
											map.put("type", "3");
										}else if (bookListState == 5) {
											map.put("type", "4");
										}
										JumpUtil.openUnpublishedBookList(getEvnetListener().getFromActivity(), null,
												mBookSheet.getBookListId(), null);
									}
									else if (bookListState == 101){
										map.put("type", "0");
										JumpUtil.openUrl(getEvnetListener().getFromActivity(),
												mBookSheet.getUrl(), null);
									}
									RDM.stat("event_D257", map,ReaderApplication.getApplicationImp());
								}
								// Runs on every path except the early return for state 102, which
								// makes its own StatProxy.onClick call.
								StatProxy.onClick(v);
							}
						});
				   }
				}
			}
		}
	}
	
	/**
	 * Maps the state to a badge text, a background and a time prefix. The date always comes from
	 * mBookSheet's last edit time, not from item. States not listed leave the previous badge and
	 * time untouched. State 102 hides the badge and keeps only the edit time.
	 */
	public void refreshBookList(BookList item) {
    	//根据书单状态显示不同状态文字
		if (item != null && stateTv != null) {
			int state = item.getBookListState();
			if(state == 101){
				stateTv.setVisibility(View.VISIBLE);
				stateTv.setText("草稿");
				stateTv.setBackgroundResource(R.drawable.my_booklist_state_gray_bg);
				publishTimeTv.setText("编辑于"+TimeUtils.formatDate(mBookSheet.getLastEditTime()));
			}
			else if (state == 2 || state == 3) {
				stateTv.setVisibility(View.VISIBLE);
				stateTv.setText("审核中");
				stateTv.setBackgroundResource(R.drawable.my_booklist_state_blue_bg);
				publishTimeTv.setText("提交于"+TimeUtils.formatDate(mBookSheet.getLastEditTime()));
			}else if (state == 0 || state == 1) {
				stateTv.setVisibility(View.VISIBLE);
				stateTv.setText("已发布");
				stateTv.setBackgroundResource(R.drawable.my_booklist_state_green_bg);
				publishTimeTv.setText("提交于"+TimeUtils.formatDate(mBookSheet.getLastEditTime()));
			}else if (state == 4) {
				stateTv.setVisibility(View.VISIBLE);
				stateTv.setText("未通过");
				stateTv.setBackgroundResource(R.drawable.my_booklist_state_gray_bg);
				publishTimeTv.setText("提交于"+TimeUtils.formatDate(mBookSheet.getLastEditTime()));
			}else if (state == 5) {
				stateTv.setVisibility(View.VISIBLE);
				stateTv.setText("已下架");
				stateTv.setBackgroundResource(R.drawable.my_booklist_state_gray_bg);
				publishTimeTv.setText("提交于"+TimeUtils.formatDate(mBookSheet.getLastEditTime()));
			} else if (state == 102) {
				stateTv.setVisibility(View.GONE);
				publishTimeTv.setText("编辑于"+TimeUtils.formatDate(mBookSheet.getLastEditTime()));
			}
		}
	}
	
	/**
	 * A null view is ignored. An empty URL still goes to the image loader with the book-cover
	 * options.
	 */
	public void setCoverImage(ImageView coverIv, String coverUrl) {
		if (coverIv != null) {
			ImageLoader.getInstance(getEvnetListener().getFromActivity())
					.displayImage(coverUrl, coverIv, ImageOptionsProvider.getInstance().getBookCoverOptions());
		}
	}

	@Override
	public int getResLayoutId() {
		return R.layout.qr_my_book_list_card_layout;
	}

	/**
	 * Reads nothing from the JSON. Content arrives only through the setters.
	 */
	@Override
	protected boolean parseData(JSONObject arg0) throws Exception {
		return true;
	}
	
	/**
	 * A null argument is ignored, so the previous book list stays bound.
	 */
	public void setBookList(BookList bookSheet) {
    	if (bookSheet != null) {
    		mBookSheet = bookSheet;
		}
    }
    
    public BookList getBookList() {
    	return mBookSheet;
    }
    
    private void toast(String message) {
	    CustomToast.makeToast(ReaderApplication.getApplicationImp(), message, 0).show();
	}

    /**
     * A null model is ignored, keeping the previous one.
     */
    public void setMyBookListModel(BookListModel model) {
    	if(model != null) {
    		mBookListModel = model;
    	}
    }
    
    public void setIsTop(boolean isTop) {
    	mIsTop = isTop;
    }
    
    public boolean getIsTop() {
    	return mIsTop;
    }
}
