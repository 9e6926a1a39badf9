/*
 * Pages through a comment-square feed and appends each further page to the list already on screen.
 * loadNextPage builds a request from the held page's cursor and position, marks mCurPageStatus as
 * 1 and hands the new page to the loader, whose results come back as messages 500000 or 500001 to
 * handleMessageImp. Results whose cache key contains "nextpage" fill mNextPage, and other results
 * replace the held page. notifyData then either merges mNextPage into mHoldPage while keeping the
 * scroll position, or renders the first page. mCurPageStatus is 0 when idle and 1 while a
 * next-page load is in flight, and it returns to 0 after each merge.
 */
package com.qq.reader.module.sns.bookcomment.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseListCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.JsonNativePage;
import com.qq.reader.module.sns.bookcomment.feed.CommentSquareFeedPage;

import java.util.List;

public class CommentSquareFeedStreamFragment extends NativePageFragmentforOther {


    @Override
    public void initCardListView(View view, boolean hasEmptyView) {
        super.initCardListView(view, hasEmptyView);
        // Pull-up loading is switched on for the list view that the parent class has just set up.
        mXListView.setPullLoadEnable(true);
    }

    @Override
    public void loadNextPage() {
        // Paging runs only for a feed page and only when no next-page load is pending, so repeated
        // end-of-list calls cannot start overlapping requests.
        if ((mHoldPage instanceof CommentSquareFeedPage) && mCurPageStatus == 0) {
            if (mHoldPage.hasUpdate()) {
                // The bundle is copied from enterBundle once and then reused, with the cursor,
                // position and signal keys overwritten on each call.
                if (mNextBundle == null) {
                    mNextBundle = new Bundle(enterBundle);
                }
                long bid = ((CommentSquareFeedPage) mHoldPage).getCursor();
                String cid = ((CommentSquareFeedPage) mHoldPage).getPagePosition();
                mNextBundle.putLong("KEY_PAGE_CURSOR", bid);
                mNextBundle.putString("KEY_PAGE_POSTION", cid);
                // handleMessageImp tells next-page results apart by finding "nextpage" in the
                // returned page's cache key.
                mNextBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
                
                mNextPage = NativePageFactory.getInstance().createPage(mNextBundle, this);
                // The status is set before loading starts so that the returning page is treated as
                // the next page in handleMessageImp and notifyData.
                mCurPageStatus = 1;// 表示在加载nextpage
                mNextPage.setMaxCount(1001);
                NativePageLoader.getInstance()
                        .loadPage(getApplicationContext(), mNextPage, mHandler, false);
            } else {
                // When the held page reports no more updates, no request is made and the footer
                // switches to its end state.
                if (mXListView != null) {
                    mXListView.setFooterNoMore();
                }
            }

        }
    }

	@Override
	protected boolean handleMessageImp(Message msg) {
		boolean ret = true;
		switch (msg.what) {
		case 500000:
		case 500001:
			// The pull-down spinner is stopped for every result, including dropped ones.
			mPullDownView.setRefreshing(false);
			try {
				if (msg.obj != null) {
					if (msg.obj instanceof CommentSquareFeedPage) {
						CommentSquareFeedPage page = (CommentSquareFeedPage) msg.obj;
						// A next-page result that arrives while no next-page load is pending
						// (mNextPage cleared or status 0) is dropped, and the break skips
						// notifyData.
						if (page.getCacheKey().contains("nextpage")) {
							if(mNextPage != null && mCurPageStatus == 1){
								mNextPage.copyFrom(page);
							}else{
								ret = true;
								break;
							}
						} else {
							
							// Any result that is not a next page replaces the whole held page.
							checkShouldShowUpdateTime(page);
							
							mHoldPage.copyFrom(page);
							onLoadPageDataFirstSectionSucess(page);
							if (mPageRankInfoListener != null) {
								mPageRankInfoListener.onRankInfo(this,
										mHoldPage.getPageData());
							}
							// For 500001 the first page is rendered here and notifyData is
							// skipped. For 500000 control falls through to notifyData, which also
							// ends in notifyFirstPage while the status is 0.
							if (msg.what == 500001) {
								hideLoadingPage();
								notifyFirstPage();
								ret = true;
								break;
							}
						}
					} else if (msg.obj instanceof BaseNativePage) {
						mHoldPage.copyFrom((BaseNativePage) msg.obj);
					}
					hideLoadingPage();
					notifyData();
				} else {
					Logger.d("LOGGER_NATIVE", "msg.obj == null");
				}
			} catch (Exception e) {
				Logger.d("LOGGER_NATIVE", e.toString());
			}
			ret = true;
			break;
		default:
			ret = super.handleMessageImp(msg);
			break;
		}
		return ret;
	}	
		
	private void notifyFirstPage() {
		List<BaseCard> cards = mHoldPage.getCards();

		if (mHoldPage != null) {
			configEmptyView();
		}
		// With cards present, a list card gets the list UI and any other cards get the config UI.
		// With no cards, the empty view is shown unless hideEmpty is set.
		if (cards != null && cards.size() > 0) {
			BaseListCard listCard = getListBookCard(cards);
			if (listCard != null) {
				listCard.setIsFromCharis(isFromCharts);
				initListBookCardUI(root, listCard);
				if (mHoldPage instanceof JsonNativePage) {
					checkShouldShowUpdateTime((JsonNativePage) mHoldPage);
				}
			} else {
				initConfigBookCardUI(root, cards);
			}
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);

			if (mXListView != null)
				mXListView.setVisibility(View.VISIBLE);

			/**
			 * 更新页面元素
			 */
			onDataInitialized();
		} else {
			if (!hideEmpty) {
				configCanPullDownRefresh(true);
				if (emptyView != null)
					emptyView.setVisibility(View.VISIBLE);
				if (mXListView != null)
					mXListView.setVisibility(View.GONE);

			} else {
				if (emptyView != null)
					emptyView.setVisibility(View.GONE);
			}
		}
	}
	
    @Override
    public void notifyData() {
    	// Once the fragment is detached its views may be gone, so nothing is updated.
    	if(isDetached()){
    		return;
    	}
        if (mNextPage != null && mCurPageStatus == 1) {
            // An empty next page ends paging. The state is still reset to idle below.
            if (mNextPage.getCards().size() <= 0) {
                mXListView.setFooterNoMore();
            } else {
                boolean hasAddUp = false;

                // When addMore merges nothing, the page is discarded, the state is reset, and
                // another page is requested right away.
                hasAddUp = mHoldPage.addMore(mNextPage);
                if (!hasAddUp) {
                    mNextPage = null;
                    mCurPageStatus = 0;
                    loadNextPage();
                    return;
                }
                mXListView.setFooterLoading();
                if (mAdapter != null) {
                    try {

                    	// The last adapter index and the top offset of the second-to-last visible
                    	// child are taken before the page changes, so that a reset adapter can be
                    	// scrolled back. For example, with 20 items and 8 children, itemPosition
                    	// is 19 and top comes from child 6.
                    	int itemPosition = mAdapter.getCount() - 1;

                        int middleitemPosition = mXListView.getChildCount() - 2;
                        int top = 0;
                        if (middleitemPosition >= 0 && middleitemPosition < mXListView.getChildCount()) {
                            View view2 = mXListView.getChildAt(middleitemPosition);
                            top = view2 == null ? 0 : view2.getTop();
                        }
                        
                        mAdapter.setPage(mHoldPage);
                        // A fresh adapter, or one that needs a reset, is set again and the scroll
                        // is restored. Otherwise only a data change is signalled.
                        if (mAdapter.needReset() || mXListView.getAdapter() == null) {
                            mXListView.setAdapter(mAdapter);					
                            if(itemPosition >= 0 && itemPosition < mAdapter.getCount()){
                            	mXListView.setSelectionFromTop(itemPosition,top);
                            }
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        Logger.e("CommentSquareFeedStreamFragment", e.getMessage());
                    }
                }
                if (!mHoldPage.hasUpdate()) {
                    mXListView.setFooterNoMore();
                }
            }
            // Clearing here lets the next loadNextPage call pass its idle check.
            mNextPage = null;
            mCurPageStatus = 0;
			return;
        }
		if (mHoldPage != null) {
			notifyFirstPage();
		}
    }
    
    @Override
    public void IOnResume() {
    	super.IOnResume();
    	// A statistics event is reported on every resume.
    	RDM.stat("event_Z172",null,ReaderApplication.getApplicationImp());    	
    }
}
