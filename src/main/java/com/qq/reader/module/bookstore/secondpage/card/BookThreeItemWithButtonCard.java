/*
 * Renders a card of up to three books, each with a vote button, and lets a logged-in user spend
 * one ticket per click on a book. parseData turns the "list" array into VoteBookItem entries that
 * carry a weekly ticket count. attachView binds them to three fixed child views and sets every
 * vote button from the cached user's ticket count; on its first logged-in run it also schedules a
 * ticket query that sets the buttons again. A vote click goes through login when needed, then
 * doGetDiscountBook schedules a VoteTask whose callback updates the count label, the toast and the
 * buttons. All network callbacks reach the views through runOnMainThread, which drops the work
 * when no activity is reachable.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.VoteTask;
import com.qq.reader.common.readertask.protocol.VoteTicketQueryTask;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.networkUtil.NetworkUtil;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.view.HorSingleBookVoteView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookThreeItemWithButtonCard extends SecondPageBaseCard {
	
	/**
	 * Lets the ticket query run once per card. attachView sets it false before scheduling, and the
	 * query's error callback sets it true again so that a later attachView retries.
	 */
	private boolean isLoadDataFirst = true;
	/**
	 * Child view ids in slot order. Its length of three caps every loop that binds, updates or
	 * reports items, even when the list holds more entries.
	 */
	private int[] itemLayoutIds = { R.id.book_item_1, R.id.book_item_2, R.id.book_item_3 };
	/**
	 * Cached login state shared by attachView, the vote success path and the ticket query. It may
	 * be null when the card was built before login, which is why attachView reads it again.
	 */
	LoginUser mUserInfo = LoginManager.getLoginState();
	
	/**
	 * BookItem that also keeps the weekly ticket count from "rTicketWeek". optInt yields 0 when
	 * that key is absent.
	 */
	private class VoteBookItem extends BookItem {
		
		public int weekTicketCount;// 本周票数
		
		@Override
		public void parseData(JSONObject jsonObject){
			super.parseData(jsonObject);
			weekTicketCount = jsonObject.optInt("rTicketWeek");
		}
		
	}
	
	public BookThreeItemWithButtonCard(BaseNativePage bindPage, String statParam) {
		super(bindPage, statParam);
	}
	
	@Override
	protected boolean parseData(JSONObject object) throws Exception {
		// Clearing first makes a second parse replace the items rather than append to them.
		getItemList().clear();
		mServerTitle = object.optString("title");
		mPromotionName = object.optString("pushName");
		JSONArray list = object.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject itemData = list.optJSONObject(i);
			VoteBookItem item = new VoteBookItem();
			item.parseData(itemData);
			addItem(item);
		}
		// A missing "list" and an empty one both report no data.
		return list != null && list.length() > 0 ? true : false;
	}
	
	@Override
	public int getResLayoutId() {
		return R.layout.book_column_three_with_button_card_layout;
	}
	
	@Override
	public void attachView() {
		CardTitle cardTitle = (CardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.title_view);
		cardTitle.setCardTitle(0, mServerTitle, mPromotionName, null);
		List<CardItem> modellist = getItemList();
		// Binds min(item count, 3) slots. Slots past the item count are not touched here, so they
		// keep whatever visibility the layout gave them.
		for (int i = 0; modellist != null && i < modellist.size() && i < itemLayoutIds.length; i++) {
			VoteBookItem model = (VoteBookItem) modellist.get(i);
			HorSingleBookVoteView view = (HorSingleBookVoteView) ViewHolderUtils.findCachedView(getCardRootView(),
					itemLayoutIds[i]);
			view.setVisibility(View.VISIBLE);
			fillSingleBookInfo(view, model, i);
		}
		
		// Button state is only set when there are items. A logged-out user gets enabled buttons,
		// so a click leads to the login flow. A logged-in user's buttons follow the cached ticket
		// count: for example, 2 tickets enable them with the vote label, and 0 disables them with
		// the no-ticket label.
		if (modellist != null && modellist.size() > 0) {
			if (LoginManager.isLoggedIn()) {
				if (mUserInfo == null) {
					mUserInfo = LoginManager.getLoginState();
				}
				if (mUserInfo != null) {
					if (mUserInfo.getTicketCount(ReaderApplication.getApplicationImp()) > 0) {
						updateVoteButton(true);
					} else {
						updateVoteButton(false);
					}
				} else {
					updateVoteButton(false);
				}
				if (isLoadDataFirst) {
					isLoadDataFirst = false;
					getQuaryUserInfo();
				}
			} else {
				updateVoteButton(true);
			}
			// Every bind stamps mDis and reports the column exposure plus two per-item exposures.
			mDis = System.currentTimeMillis();
			statColumnExposure();
			setExposure(modellist);
		}
	}
	
	/**
	 * The item's card model must be a HorSingleBookVoteView.VoteItem for the cast to hold. It is
	 * given the weekly count before being bound. A body click records a "bid" click and opens the
	 * book detail page; a vote click records a button click and starts the vote.
	 */
	private void fillSingleBookInfo(HorSingleBookVoteView view, final VoteBookItem item, final int position) {
		if (item != null) {
			item.applyLayoutStyle(0);
			HorSingleBookVoteView.VoteItem card = (HorSingleBookVoteView.VoteItem) item.getCard();
			card.setVoteCount(item.weekTicketCount);
			view.setViewData(card);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item != null) {
						statItemClick("bid", String.valueOf(item.getBookId()), position);
						JumpUtil.goBookDetail(getEvnetListener().getFromActivity(),
								String.valueOf(item.getBookId()), item.mStatParamString, (Bundle) null,
								(JumpActivityParameter) null);
					}
					StatProxy.onClick(v);
				}
			});
			view.setVoteClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item != null) {
						try {
							// Exceptions from the stats call or the vote request are logged here,
							// so a failure ends only this click.
							StatVoteClick(item, BookThreeItemWithButtonCard.this.CLICK_TYPE_BUTTON, position);
							// view is this book's HorSingleBookVoteView; doGetDiscountBook looks
							// up its label and button children inside it.
							requestRecommentVotes(item, view);
						} catch (Exception e) {
							Logger.e("Error", e.getMessage());
						}
					}
					StatProxy.onClick(v);
				}
			});
			
		}
	}
	
	/**
	 * Silently drops the action when the event listener or its activity is null, so late network
	 * callbacks do nothing once no activity is reachable.
	 */
	private void runOnMainThread(Runnable action) {
		if (getEvnetListener() == null || getEvnetListener().getFromActivity() == null) {
			return;
		}
		getEvnetListener().getFromActivity().runOnUiThread(action);
	}
	
	/**
	 * When the user is logged in, votes at once. Otherwise it registers a callback as the
	 * activity's next task and starts login; only result 1 goes on to vote, and other results are
	 * ignored. Hosts that are not a ReaderBaseActivity get no login prompt and no vote.
	 */
	private void requestRecommentVotes(final VoteBookItem item, final View view) {
		if (LoginManager.isLoggedIn()) {
			doGetDiscountBook(item, view);
		} else {
			LoginCallback2 task = new LoginCallback2() {
				@Override
				public void onLoginResult(int result) {
					switch (result) {
						case 1:
							doGetDiscountBook(item, view);
							break;
						
						default:
							break;
					}
				}
			};
			
			Activity activity = getEvnetListener().getFromActivity();
			if (activity instanceof ReaderBaseActivity) {
				ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) activity;
				readerBaseActivity.setLoginNextTask(task);
				readerBaseActivity.startLogin();
			}
		}
	}
	
	/**
	 * When offline, shows a toast and sends nothing. Otherwise it schedules a VoteTask for this
	 * book, and the "code" in the JSON reply picks the UI reaction.
	 */
	private void doGetDiscountBook(final VoteBookItem item, final View v) {
		final TextView c = (TextView) ViewHolderUtils.findCachedView(v, R.id.tv_get_book);
		final TextView b = (TextView) ViewHolderUtils.findCachedView(v, R.id.tv_votes);
		boolean noNetWork = !NetworkUtil.isNetworkAvailable(ReaderApplication.getApplicationImp());
		if (noNetWork) {
			CustomToast
					.makeToast(ReaderApplication.getApplicationImp(),
							"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
							Toast.LENGTH_SHORT)
					.show();
		} else {
			VoteTask mVoteTask = new VoteTask(1, item.getBookId(), -1, 1, new ReaderTaskCallback() {
				
				@Override
				public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String response, long cost) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.optInt("code");
						// Success adds one to the local weekly count, shows it in the label and
						// takes one ticket off the cached user; for example, 3 tickets become 2.
						// The buttons keep their state here.
						if (code == 0) {
							runOnMainThread(new Runnable() {
								@Override
								public void run() {
									item.weekTicketCount++;
									CustomToast.makeToast(
											ReaderApplication.getApplicationImp(),
											ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_toast_success),
											Toast.LENGTH_SHORT).show();
									if (item.weekTicketCount >= 1) {
										b.setVisibility(View.VISIBLE);
										String tip = String.format(ReaderApplication.getApplicationImp().getResources()
												.getString(R.string.vote_tv_votes_count), item.weekTicketCount);
										b.setText(tip);
									} else {
										b.setVisibility(View.GONE);
									}
									mUserInfo.setTicketCount(ReaderApplication.getApplicationImp(), mUserInfo
											.getTicketCount(ReaderApplication.getApplicationImp()) - 1);
								}
							});
						} else if (code == 101) { // 没有票
							runOnMainThread(new Runnable() {
								@Override
								public void run() {
									CustomToast.makeToast(
											ReaderApplication.getApplicationImp(),
											ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_toast_no_ticket),
											Toast.LENGTH_SHORT).show();
									updateVoteButton(false);
								}
							});
						} else if (code == 102) { // 不存在的用户
							runOnMainThread(new Runnable() {
								@Override
								public void run() {
									c.setEnabled(true);
									CustomToast.makeToast(
											ReaderApplication.getApplicationImp(),
											ReaderApplication.getApplicationImp().getResources()
													.getString(R.string.vote_toast_username_error), Toast.LENGTH_SHORT)
											.show();
								}
							});
						} else if (code == 104) { // 被禁止
							runOnMainThread(new Runnable() {
								@Override
								public void run() {
									c.setEnabled(true);
									CustomToast.makeToast(
											ReaderApplication.getApplicationImp(),
											ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_toast_forbidden),
											Toast.LENGTH_SHORT).show();
								}
							});
						} else {//其它错误
							runOnMainThread(new Runnable() {
								@Override
								public void run() {
									c.setEnabled(true);
									CustomToast.makeToast(
											ReaderApplication.getApplicationImp(),
											ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (JSONException e) {
						runOnMainThread(new Runnable() {
							@Override
							public void run() {
								c.setEnabled(true);
								CustomToast.makeToast(
										ReaderApplication.getApplicationImp(),
										ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				
				// A connection failure also restores the vote label on c, besides enabling it and
				// showing the generic toast.
				@Override
				public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exception) {
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							c.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_ticket));
							c.setEnabled(true);
							CustomToast.makeToast(
									ReaderApplication.getApplicationImp(),
									ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			TaskScheduler.getInstance().schedule(mVoteTask);
		}
	}
	
	/**
	 * Applies one state to all bound slots: true gives the vote label and an enabled button, false
	 * gives the no-ticket label and a disabled one. Exceptions are printed rather than thrown, so
	 * a failed view lookup leaves the card as it was.
	 */
	private void updateVoteButton(boolean hasTicket) {
		try {
			if (hasTicket) {
				for (int i = 0; getItemList() != null && i < getItemList().size() && i < itemLayoutIds.length; i++) {
					HorSingleBookVoteView view = (HorSingleBookVoteView) ViewHolderUtils.findCachedView(getCardRootView(),
							itemLayoutIds[i]);
					view.setVoteButtonText(ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_ticket));
					view.setVoteButtonEnable(true);
				}
			} else {
				for (int i = 0; getItemList() != null && i < getItemList().size() && i < itemLayoutIds.length; i++) {
					HorSingleBookVoteView view = (HorSingleBookVoteView) ViewHolderUtils.findCachedView(getCardRootView(),
							itemLayoutIds[i]);
					view.setVoteButtonText(ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_tv_no_ticket));
					view.setVoteButtonEnable(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reloads the login state, merges the reply into it through LoginUser.updateFromJson, and then
	 * sets the buttons on the UI thread. A count above 0 enables them; a count of 0 or no user
	 * disables them. Malformed JSON only prints the stack trace, and a connection error leaves the
	 * buttons unchanged.
	 */
	private void getQuaryUserInfo() {
		VoteTicketQueryTask VoteTicketQueryTask = new VoteTicketQueryTask(new ReaderTaskCallback() {
			@Override
			public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String response, long cost) {
				isLoadDataFirst = false;
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject != null) {
						mUserInfo = LoginManager.getLoginState();
						LoginUser.updateFromJson(mUserInfo, jsonObject);
						
						if (mUserInfo != null) {
							if (mUserInfo.getTicketCount(ReaderApplication.getApplicationImp()) > 0) {
								runOnMainThread(new Runnable() {
									@Override
									public void run() {
										updateVoteButton(true);
									}
								});
							} else {
								runOnMainThread(new Runnable() {
									@Override
									public void run() {
										updateVoteButton(false);
									}
								});
							}
						} else {
							runOnMainThread(new Runnable() {
								@Override
								public void run() {
									updateVoteButton(false);
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exception) {
				isLoadDataFirst = true;
			}
		});
		TaskScheduler.getInstance().schedule(VoteTicketQueryTask);
	}
	
	/**
	 * Reports two exposures per shown item, capped at three items: the button as "jump" with no
	 * id, and the book as "bid" with its id.
	 */
	private void setExposure(List<CardItem> list) {
		for (int i = 0; list != null && i < list.size() && i < itemLayoutIds.length; i++) {
			VoteBookItem model = (VoteBookItem) list.get(i);
			StatVoteExposure(model, EXPOSURE_TYPE_BUTTON, i);
			StatVoteExposure(model, EXPOSURE_TYPE_BOOK, i);
		}
	}
	
	/**
	 * Any type other than the two exposure codes records nothing.
	 */
	private void StatVoteExposure(VoteBookItem item, int type, int position) {
		if (type == EXPOSURE_TYPE_BUTTON) {
			statItemExposure("jump", null, position);
		} else if (type == EXPOSURE_TYPE_BOOK) {
			statItemExposure("bid", String.valueOf(item.getBookId()), position);
		}
	}
	
	/**
	 * Click stats go through statItemClick with the same keys as exposures: "jump" for the
	 * button and "bid" with the book id for the book.
	 */
	private void StatVoteClick(VoteBookItem item, int type, int position) {
		if (type == CLICK_TYPE_BUTTON) {
			statItemClick("jump", null, position);
		} else if (type == CLICK_TYPE_BOOK) {
			statItemClick("bid", String.valueOf(item.getBookId()), position);
		}
	}
	
	/**
	 * The click codes and exposure codes are distinct values, so each stat method reacts only to
	 * its own pair.
	 */
	private static final int CLICK_TYPE_BUTTON = 0;
	private static final int CLICK_TYPE_BOOK = 1;
	
	private static final int EXPOSURE_TYPE_BUTTON = 2;
	private static final int EXPOSURE_TYPE_BOOK = 3;
	
}
