/*
 * Shows a card of VIP limited-free books that the user can claim. parseData stores the full pushed
 * list and sets isRefreshed. attachView then takes a random pick of up to three items into
 * mDisplayList, and only then fills the title and the three book slots. The title's refresh
 * control, shown only when more than three items exist, calls refresh to pick again. Each slot's
 * button either sends the user to log in, opens the VIP monthly page, or calls collectFree.
 * collectFree sends a claim task, adds the book to the shelf on success, and updates the button
 * through runOnMainThread.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.LimitTimeFreeBuyTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.model.BookCardModel;
import com.qq.reader.module.bookstore.qnative.card.model.ButtonItem;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.item.LimitedFreeItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * VIP限免书卡片
 * 
 */
public class SecondPageVIPCard extends SecondPageBaseCard {
	/**
	 * This is both the slot count, which matches the three ids, and the minimum list length
	 * parseData accepts.
	 */
	private static final int LIMIT_DISPLAY_COUNT = 3;
	/** 后台推送数据源 */
	private List<LimitedFreeItem> mAllDataList = new CopyOnWriteArrayList<LimitedFreeItem>();
	/** 显示数据源 */
	private List<LimitedFreeItem> mDisplayList = new CopyOnWriteArrayList<LimitedFreeItem>();
	/** 随机索引 */
	protected int mRefreshIndex[];
	/** 刷新显示或不显示标记 */
	private boolean isRefreshed = false;
	/** 单本展示-id */
	private int[] ids = { R.id.single_book_content1, R.id.single_book_content2,
			R.id.single_book_content3 };
	/**
	 * These button labels are read once per card and reused by setVipCardButtonInfo for the
	 * claimed, in-progress and free-to-claim states.
	 */
	private String collected = ReaderApplication.getApplicationImp()
			.getString(R.string.collect_has_done);
	private String collecting = ReaderApplication.getApplicationImp()
			.getString(R.string.collect_processing);
	private String freeCollect = ReaderApplication.getApplicationImp()
			.getString(R.string.collect_free);

	public SecondPageVIPCard(BaseNativePage nativePage, String cardRootId) {
		super(nativePage, cardRootId);
		// mDispaly caps how many items initRandomItem picks for display.
		mDispaly = LIMIT_DISPLAY_COUNT;
	}

	@Override
	protected boolean parseData(JSONObject obj) throws Exception {
		boolean isParsed = false;
		super.parseData(obj);
		// monthStatus is stored in the login state only when the user is logged in. The claim
		// button reads it back, and only values 1 or 2 allow a direct claim.
		int monthStatus = obj.optInt("monthStatus");
		if (LoginManager.isLoggedIn()) {
			LoginManager.getLoginState().setMonthStatus(
					ReaderApplication.getApplicationImp(), monthStatus);
		}
		JSONArray array = obj.optJSONArray("list");
		// With fewer than three entries, parsing fails and the previous lists stay unchanged. Null
		// elements are skipped, so mAllDataList can still end up with fewer than three items.
		if (array != null && array.length() >= LIMIT_DISPLAY_COUNT) {
			isParsed = true;
			List<LimitedFreeItem> items = new ArrayList<LimitedFreeItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.optJSONObject(i);
				if (jsonObject != null) {
					LimitedFreeItem item = new LimitedFreeItem();
					item.parseData(jsonObject);
					item.setItemType(8);
					items.add(item);
				}
			}
			mAllDataList.clear();
			mAllDataList.addAll(items);
			// This tells the next attachView to rebuild mDisplayList from the new data.
			isRefreshed = true;
		}
		return isParsed;
	}

	@Override
	public int getResLayoutId() {
		return R.layout.secondpage_vip_limit_card;
	}

	@Override
	public void attachView() {
		// The random pick must run before initContentView reads mDisplayList. Clearing the flag
		// makes a plain re-attach keep the same books.
		statColumnExposure();
		if (isRefreshed) {
			isRefreshed = false;
			initRandomItem();
		}
		initTitleView();
		initContentView();
	}

	private void initTitleView() {
		setTitleView();
		setMoreView();
	}

	@Override
	protected void setMoreView() {
		UnifyCardTitle cardTitle = getCardTitle();
		if (cardTitle == null) {
			return;
		}

		// With exactly three items there is nothing to swap in, so the refresh part of the title
		// is hidden.
		boolean showDisplayIcon = mAllDataList.size() > LIMIT_DISPLAY_COUNT ? true // 大于3条才显示
				: false;

		if (showDisplayIcon) {
			cardTitle.setRightPartVisibility(View.VISIBLE);
			cardTitle.setStyle(0);
			cardTitle.setRightIconRefresh();
			cardTitle.setRightText("换一换");
			cardTitle.setRightIconClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					statItemClick("换一换", "", "", -1);
					refresh();
					StatProxy.onClick(v);
				}
			});
		} else {
			cardTitle.setRightPartVisibility(View.GONE);
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		isRefreshed = true;
		if (getCardRootView() != null) {
			attachView();
		}
	}

	/**
	 * 初始化随机显示数据源
	 */
	protected void initRandomItem() {
		// With more items than mDispaly, generateRandomIndex receives the previous index array and
		// yields indexes into mAllDataList. For example, 7 items with mDispaly 3 gives three
		// indexes in 0 to 6. A null result leaves the last pick in place. With mDispaly or fewer
		// items, all of them are copied in order.
		int allDataSize = mAllDataList.size();
		if (mAllDataList.size() > mDispaly) {
			mRefreshIndex = DisplayUtils.generateRandomIndex(mRefreshIndex,
					allDataSize, mDispaly);
			if (mRefreshIndex != null) {
				mDisplayList.clear();
				for (int i = 0; i < mDispaly; i++) {
					mDisplayList.add(mAllDataList.get(mRefreshIndex[i]));
				}
			}
		} else {
			int size = mAllDataList.size();
			mDisplayList.clear();
			for (int i = 0; i < size; i++) {
				mDisplayList.add(mAllDataList.get(i));
			}
		}
	}

	private void initContentView() {
		// mDisplayList holds at most mDispaly items (3), matching the three entries of ids. Slots
		// beyond its size are not touched here.
		for (int i = 0; i < mDisplayList.size(); i++) {
			final int position = i;
			final LimitedFreeItem item = mDisplayList.get(i);
			final SingleBookItemView bookView = (SingleBookItemView) ViewHolderUtils
					.findCachedView(getCardRootView(), ids[i]);
			if (bookView != null) {
				// These casts require the item's card to be an ExtendedCard whose item is a
				// ButtonItem.
				ExtendedCard extendedCard = (ExtendedCard) item.getCard();
				bookView.setViewData(extendedCard);
				bookView.setVisibility(View.VISIBLE);
				bookView.setOnClickListener(new DebouncedClickListener() {

					@Override
					public void onDebouncedClick(View v) {
						if (getEvnetListener() != null) {
							statItemClick("jump", "bid",
									String.valueOf(item.bookId), position);
							item.jumpToDetail(getEvnetListener());
						}
					}
				});
				ButtonItem buttonItem = (ButtonItem) extendedCard.getItem();
				buttonItem.clickListener = new DebouncedClickListener() {

					@Override
					public void onDebouncedClick(View v) {
						statItemClick("免费领", "bid",
								String.valueOf(item.bookId), position);
						// When the user is not logged in, the claim is deferred until after login,
						// and only login result 1 continues to collectFree.
						if (!LoginManager.isLoggedIn()) {
							LoginCallback2 task = new LoginCallback2() {
								@Override
								public void onLoginResult(int result) {
									switch (result) {
									case 1:
										collectFree(bookView, item);
										break;
									}
								}
							};
							ReaderBaseActivity fromActivity = (ReaderBaseActivity) getEvnetListener()
									.getFromActivity();
							fromActivity.setLoginNextTask(task);
							fromActivity.startLogin();
						} else {
							int collectStatus = LoginManager.getLoginState()
									.getMonthStatus(
											ReaderApplication
													.getApplicationImp());
							// Any month status other than 1 or 2 opens the VIP monthly page
							// instead of claiming.
							if (1 != collectStatus && 2 != collectStatus) {
								JumpUtil.openVipMonthlyPage(
										getEvnetListener().getFromActivity(),
										"by013");
							} else {
								collectFree(bookView, item);
							}
						}
					}
				};
				buttonItem.count = 11;
				// Redraws the bottom part so the new button listener and count take effect.
				bookView.refreshBottom();
				statItemExposure("jump", "bid", String.valueOf(item.bookId), i);
			}
		}
	}

	/**
	 * 一键领取
	 */
	private void collectFree(final SingleBookItemView button,
			final LimitedFreeItem item) {
		// The button is set to the in-progress label and disabled before the request. Each outcome
		// below sets it again: claimed, re-enabled, or opening the monthly page.
		RDM.stat("event_D305", null, ReaderApplication.getApplicationImp());
		setVipCardButtonInfo(button, collecting, false);
		LimitTimeFreeBuyTask task = new LimitTimeFreeBuyTask(
				String.valueOf(item.bookId), new ReaderTaskCallback() {

					@Override
					public void onConnectionRecieveData(
							ReaderProtocolTask readerProtocolTask, String str,
							long id) {
						try {
							JSONObject json = new JSONObject(str);
							int code = json.optInt("code", -1);
							// On code 0 the book is added to the shelf. Only after the shelf
							// reports success does the card show the toast, open the detail page
							// and mark the button as claimed and disabled.
							if (code == 0) {
								JSAddToBookShelf bookShelf = new JSAddToBookShelf(
										getEvnetListener().getFromActivity());
								bookShelf
										.addByIdWithCallBack(
												String.valueOf(item.bookId),
												"0",
												new com.qq.reader.common.web.js.JSAddToBookShelf.AddShelfCallback() {
													@Override
													public void onSuccess() {
														// UI work goes through runOnMainThread, which runs
														// inline on the main thread or posts to the
														// activity.
														runOnMainThread(new Runnable() {

															@Override
															public void run() {
																CustomToast
																		.makeToast(
																				ReaderApplication
																						.getApplicationImp(),
																				ReaderApplication
																						.getApplicationImp()
																						.getResources()
																						.getString(
																								R.string.obtain_and_bookshelf_add_success),
																				Toast.LENGTH_SHORT)
																		.show();
																JumpUtil.goBookDetail(
																		getEvnetListener()
																				.getFromActivity(),
																		String.valueOf(item.bookId),
																		null,
																		null,
																		null);
																setVipCardButtonInfo(
																		button,
																		collected,
																		false);

															}
														});
													}

													@Override
													public void onFailed() {
														anyFailed(button);
													}
												});
							} else if (code == -102) {
								// Code -102 opens the VIP monthly page and restores the free-claim
								// button.
								runOnMainThread(new Runnable() {

									@Override
									public void run() {
										JumpUtil.openVipMonthlyPage(getEvnetListener()
												.getFromActivity(), "by013");
										setVipCardButtonInfo(button,
												freeCollect, true);
									}
								});
							} else if (code == -1003) {
								// Code -1003 marks the book as already claimed and keeps the
								// button disabled.
								hasObtainedBook(button);
							} else if (code == -1006) {
								// Every remaining code, and any parse exception below, ends in
								// anyFailed, which shows an error toast and re-enables the button.
								anyFailed(button);
							} else if (code == -1009) {
								anyFailed(button);
							} else {
								anyFailed(button);
							}
						} catch (Exception e) {
							Logger.e("Error", e.getMessage());
							anyFailed(button);
						}
					}

					@Override
					public void onConnectionError(
							ReaderProtocolTask readerProtocolTask, Exception e) {
						// A connection error shows a no-network toast and re-enables the button so
						// the user can try again.
						runOnMainThread(new Runnable() {

							@Override
							public void run() {
								CustomToast.makeToast(
										ReaderApplication.getApplicationImp(),
										ReaderApplication.getApplicationImp()
												.getResources()
												.getString(
														R.string.net_not_available),
										Toast.LENGTH_SHORT).show();
								setVipCardButtonInfo(button, freeCollect, true);
							}
						});
					}

				});
		// The task is queued on TaskScheduler, and results come back through the callbacks above.
		TaskScheduler.getInstance().addTask(task);
	}

	private void hasObtainedBook(final SingleBookItemView button) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				CustomToast.makeToast(
						ReaderApplication.getApplicationImp(),
						ReaderApplication.getApplicationImp().getResources()
								.getString(R.string.obtain_book_err_has_obtained),
						Toast.LENGTH_SHORT).show();
				setVipCardButtonInfo(button, collected, false);
			}
		});
	}

	private void anyFailed(final SingleBookItemView button) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				CustomToast
						.makeToast(
								ReaderApplication.getApplicationImp(),
								ReaderApplication
										.getApplicationImp()
										.getResources()
										.getString(
												R.string.author_edit_fenda_server_error),
								Toast.LENGTH_SHORT).show();
				setVipCardButtonInfo(button, freeCollect, true);
			}
		});
	}

	private void runOnMainThread(Runnable runnable) {
		// Runs inline on the main thread. Otherwise it posts to the hosting activity, and the
		// runnable is dropped if there is no listener or activity.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else if (getEvnetListener() != null
				&& getEvnetListener().getFromActivity() != null) {
			getEvnetListener().getFromActivity().runOnUiThread(runnable);
		}
	}

	private void setVipCardButtonInfo(final SingleBookItemView view,
			final String content, final boolean enable) {
		// The view is updated only when the slot's model item is a ButtonItem. setSelectedTag
		// takes the enable flag and the label, then refreshBottom redraws.
		if (view != null && view.getSingleBookModel() != null) {
			BookCardModel cardModel = view.getSingleBookModel().getItem();
			if (cardModel instanceof ButtonItem) {
				((ButtonItem) cardModel).setSelectedTag(enable, content);
				view.refreshBottom();
			}
		}
	}
}
