/*
 * Shows up to two discounted three-book bundles and runs the purchase flow for each. parseData
 * keeps only bundles that parsed exactly three books, and attachView binds bundle 0 to the first
 * row and bundle 1 to the second, wiring book clicks and a debounced buy button. A purchase moves
 * through several steps: login if needed, a balance query, a confirmation dialog posted through
 * mHandler, then either a charge or a PayTask, whose result comes back through handleMessage to
 * disable the button and add the books to the shelf. The static flag carries a row index across
 * the page refresh that follows login, so the rebuilt card resumes the purchase, while mPayVaule
 * and mUserBalance carry price and balance between the dialog, charge and buy steps.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.charge.voucher.VoucherHelper;
import com.qq.reader.common.charge.voucher.model.VoucherSelection;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.cservice.buy.pay.PayCallback;
import com.qq.reader.cservice.buy.pay.PayOrder;
import com.qq.reader.cservice.buy.pay.PayTask;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.model.ListCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.item.BookItem2;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView;
import com.qq.reader.module.readpage.readerui.dialog.ReaderDialogFactory;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;
import com.tencent.util.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Buy_Rec3NBookCard extends SecondPageBaseCard implements Handler.Callback, PayCallback {

	// index of the buy button to resume after login, -1 if none
	private static int flag = -1;

	private ProgressDialog mBuyProgressDlg;
	/**
	 * Created lazily in attachView; every async callback checks it for null, so balance or pay
	 * results arriving before the first attach are dropped rather than delivered to handleMessage.
	 */
	private WeakReferenceHandler mHandler;

	/**
	 * Number of rows the layout offers; the second row is shown only when at least this many
	 * bundles parsed.
	 */
	private int mGroupNum = 2;

	/**
	 * Bundle keys used to pass one packet's data in handler messages to createDialog;
	 * ORIGINAL_PRICE doubles as the JSON key read by BuyPacket.
	 */
	protected final static String PACKET_NAME = "packetName";
	protected final static String ORIGINAL_PRICE = "originalPrice";
	protected final static String CURRENT_PRICE = "currentPrice";
	protected final static String PACKET_ID = "packetId";

	/**
	 * Overwritten by each successful balance query; baseCount plus couponCount is the spendable
	 * total compared against mPayVaule.
	 */
	private final VoucherSelection mUserBalance = new VoucherSelection();

	private TextView tv_buy1;
	private TextView tv_buy2;

	/**
	 * Row ids are indexed by bundle position and slot ids by book position, so a row holds at most
	 * three books.
	 */
	private int[] layoutLineIdArray = new int[]{R.id.layout_hor_3_book_line_1, R.id.layout_hor_3_book_line_2};
	private int[] layoutBookIdArray = new int[]{R.id.layout_book_1, R.id.layout_book_2, R.id.layout_book_3};

	/**
	 * Discount price of the bundle whose dialog was built last; zero until createDialog runs, in
	 * which case doBuyBook skips its price check and only requires a positive balance.
	 */
	int mPayVaule = 0;

	public Buy_Rec3NBookCard(BaseNativePage mPage, String str) {
		super(mPage, str);
	}

	@Override
	public int getResLayoutId() {
		return R.layout.buy_rec3nbooks_card_layout;
	}

	@Override
	protected boolean parseData(JSONObject jsonObject) throws Exception {
		boolean result = false;
		mTitle = jsonObject.optString("title");
		mPushName = jsonObject.optString("pushName");
		JSONArray jsonArray = jsonObject.optJSONArray("list");
		if (jsonArray != null && jsonArray.length() > 0) {
			if ( getItemList() != null ) {
				getItemList().clear();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				BuyPacket packet = new BuyPacket();
				packet.parseData(jsonArray.getJSONObject(i));
				// Bundles where fewer than three books parsed are dropped, since each row has
				// exactly three slots.
				if (packet.books.size() == 3) {
					addItem(packet);
				}
			}
			if (getItemList().size() > 0) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void attachView() {
		statColumnExposure();
		if (mHandler == null) {
			mHandler = new WeakReferenceHandler(this);
		}
		showTitle();
		RelativeLayout layout2 = (RelativeLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_body_layout2);
		if ( getItemList().size() > 0) {
			final BuyPacket packet = (BuyPacket) getItemList().get( 0);
			int bookSize = packet.books.size();
			for (int i = 0; i < bookSize && i < layoutBookIdArray.length; i++) {
				final BookItem2 bookItem = packet.books.get( i);
				View layout = ViewHolderUtils.findCachedView(getCardRootView(), layoutLineIdArray[0]);
				FeedHor3BookItemView item = (FeedHor3BookItemView) ViewHolderUtils.findCachedView(layout, layoutBookIdArray[i]);
				item.setViewData((ListCard) bookItem.getViewModel());
				final int index = i;
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						statItemClick("bid", String.valueOf(bookItem.getBookId()), index);
						bookItem.handleClick(getEvnetListener());
						StatProxy.onClick(v);
					}
				});
			}

			TextView packet_name_text = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_packet_name1);
			packet_name_text.setText(packet.title);

			TextView originalPrice_text = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_original_price1);
			originalPrice_text.setPaintFlags(originalPrice_text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// Prices are stored in hundredths and shown divided by 100 as a float, e.g. 1990 gives
			// "19.9元/3本" and 2000 gives "20.0元/3本".
			originalPrice_text.setText(((float) packet.originalPrice / 100) + "元/3本");

			TextView discountPrice_text = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_current_price1);
			discountPrice_text.setText(((float) packet.discountPrice / 100) + "元/3本");

			tv_buy1 = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_buy1);
			// Logged-out users always get an enabled button because buyStatus is only trusted for
			// a logged-in account.
			if (LoginManager.isLoggedIn()) {
				if (packet.buyStatus == 1) {
					changeButtonState(tv_buy1, false, "已抢购");
				} else {
					changeButtonState(tv_buy1, true, "立即抢购");
					// flag 0 means this row's buy started before login; querying the balance here
					// reopens the dialog without a second tap.
					if (flag == 0) {
						getUserBalance(packet);
						flag = -1;
					}
				}
			} else {
				changeButtonState(tv_buy1, true, "立即抢购");
			}
			// Debounced so rapid taps do not start several balance queries and dialogs for one
			// purchase.
			tv_buy1.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					exposureClickButton0();
					goBuy(packet, 0);
				}
			});
		}
		// Second row mirrors the first but uses index 1, the second layout line and the tv_buy2
		// button.
		if ( getItemList().size() >= mGroupNum) {
			final BuyPacket packet = (BuyPacket)  getItemList().get( 1);
			int bookSize = packet.books.size();
			for (int i = 0; i < bookSize && i < layoutBookIdArray.length; i++) {
				final BookItem2 bookItem = packet.books.get( i);
				View layout = ViewHolderUtils.findCachedView(getCardRootView(), layoutLineIdArray[1]);
				FeedHor3BookItemView item = (FeedHor3BookItemView) ViewHolderUtils.findCachedView(layout, layoutBookIdArray[i]);
				item.setViewData((ListCard) bookItem.getViewModel());

				final int index = i;
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						statItemClick("bid", String.valueOf(bookItem.getBookId()), index);
						bookItem.handleClick(getEvnetListener());
						StatProxy.onClick(v);
					}
				});
			}
			TextView packet_name_text = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_packet_name2);
			packet_name_text.setText(packet.title);

			TextView originalPrice_text = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_original_price2);
			originalPrice_text.setPaintFlags(originalPrice_text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			originalPrice_text.setText(((float) packet.originalPrice / 100) + "元/3本");

			TextView discountPrice_text = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_current_price2);
			discountPrice_text.setText(((float) packet.discountPrice / 100) + "元/3本");

			tv_buy2 = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_buy2);
			if (LoginManager.isLoggedIn()) {
				if (packet.buyStatus == 1) {
					changeButtonState(tv_buy2, false, "已抢购");
				} else {
					changeButtonState(tv_buy2, true, "立即抢购");
					if (flag == 1) {
						getUserBalance(packet);
						flag = -1;
					}
				}
			} else {
				changeButtonState(tv_buy2, true, "立即抢购");
			}
			tv_buy2.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					exposureClickButton1();
					goBuy(packet, 1);
				}
			});
			layout2.setVisibility(View.VISIBLE);
		} else {
			layout2.setVisibility(View.GONE);
		}

		// Clears a pending index that matched no unbought row, so it cannot fire on some later
		// attach.
		if (LoginManager.isLoggedIn()) {
			flag = -1;
		}

		exposure();
	}

	private void showTitle() {
		UnifyCardTitle titleView = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_card_title);
		if (titleView != null) {
			titleView.setTitle(mTitle);
			titleView.setSubTitle(mPushName);
			titleView.setRightPartVisibility(View.GONE);
		}
	}

	/**
	 * Logged-in users go straight to the balance query; otherwise login starts, and only a login
	 * result of 1 triggers refresh with this row's index, other results leave the card as it was.
	 */
	private void goBuy(final BuyPacket packet, final int index) {
		if (LoginManager.isLoggedIn()) {
			getUserBalance(packet);
		} else {
			LoginCallback2 callback = new LoginCallback2() {
				@Override
				public void onLoginResult(int loginType) {
					switch (loginType) {
						case 1: {
							refresh( index);
							break;
						}
						default:
							break;
					}
				}
			};
			// Assumes the hosting activity is a ReaderBaseActivity; the callback registered here
			// runs after login finishes.
			ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
			activity.setLoginNextTask( callback);
			activity.startLogin();
		}
	}

	private void changeButtonState(TextView button, boolean isClickable, String title) {
		button.setText(title);
		button.setEnabled(isClickable);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1218: {
				PayOrder order = (PayOrder) msg.obj;
				JSAddToBookShelf addShelf = new JSAddToBookShelf(getEvnetListener().getFromActivity());
				for (int i = 0; i < getItemList().size(); i++) {
					BuyPacket packet = (BuyPacket) getItemList().get( i);
					// Finds the row by comparing the order's package id, parsed to an integer,
					// with each bundle's packageId; position 0 drives tv_buy1 and any other
					// position tv_buy2.
					if (packet.packageId == Integer.valueOf(order.getPackageId())) {
						for (int j = 0; j < packet.books.size(); j++) {
							// Each book is added to the shelf independently; the result callbacks
							// do nothing, so the success toast is shown whether or not the shelf
							// additions succeed.
							addShelf.addByIdWithCallBack(String.valueOf( packet.books.get( j).getBookId()), "0", new JSAddToBookShelf.AddShelfCallback() {
								@Override
								public void onSuccess() {
								}

								@Override
								public void onFailed() {
								}
							});
						}
						CustomToast.makeToast(ReaderApplication.getApplicationImp(), "抢购成功，已加入书架", Toast.LENGTH_SHORT).show();
						// buyStatus is also set on the model so the next attachView keeps the
						// button disabled.
						if (i == 0) {
							changeButtonState(tv_buy1, false, "已抢购");
							((BuyPacket) getItemList().get( 0)).buyStatus = 1;
						} else {
							changeButtonState(tv_buy2, false, "已抢购");
							((BuyPacket) getItemList().get( 1)).buyStatus = 1;
						}
						break;
					}
				}
				break;
			}
			case 1219: {
				PayOrder order = (PayOrder) msg.obj;
				// Result code -4 is handled like an earlier purchase: the row is marked bought
				// silently; any other failure code only shows the not-available toast.
				if (order.getResultCode() == -4) {
					for (int i = 0; i < getItemList().size(); i++) {
						BuyPacket packet = (BuyPacket) getItemList().get( i);
						if (packet.packageId == Integer.valueOf(order.getPackageId())) {
							if (i == 0) {
								changeButtonState(tv_buy1, false, "已抢购");
								((BuyPacket) getItemList().get( 0)).buyStatus = 1;
							} else {
								changeButtonState(tv_buy2, false, "已抢购");
								((BuyPacket) getItemList().get( 1)).buyStatus = 1;
							}
							break;
						}
					}
				} else {
					CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 10004: {
				CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available), Toast.LENGTH_SHORT).show();
				break;
			}
			case 400008: {
				// Re-checks the refreshed balance against mPayVaule before buying; if the charge
				// did not cover the price, nothing happens.
				if (mUserBalance.baseCount + mUserBalance.couponCount >= mPayVaule) {
					doBuyBook(msg.getData().getString(PACKET_ID));
				}
				break;
			}
			case 8000011: {
				// 606 is passed to ReaderDialogFactory as the dialog id; the bundle carries the
				// packet fields set in getUserBalance.
				showDialog(606, msg.getData());
				break;
			}
		}
		return false;
	}

	private void showDialog(int id, Bundle bundle) {
		// Skips the dialog when there is no activity or it is finishing, since showing a window
		// there would fail.
		if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
			if (!getEvnetListener().getFromActivity().isFinishing()) {
				createDialog(id, bundle).show();
			}
		}
	}

	/**
	 * Any exception while filling the content is logged and the partly configured dialog is still
	 * returned and shown.
	 */
	private Dialog createDialog(int id, Bundle bundle) {
		final AlertDialog dialog = (AlertDialog) ReaderDialogFactory.create(getEvnetListener().getFromActivity(), id, null);
		try {
			final int packetId = bundle.getInt(PACKET_ID);
			LayoutInflater inflater = LayoutInflater.from(getEvnetListener().getFromActivity());
			View contentView = inflater.inflate(R.layout.books_buy_view, null);
			TextView packetName = (TextView) contentView.findViewById(R.id.packet_name);
			packetName.setText(bundle.getString(PACKET_NAME));

			TextView originalPrice_text = (TextView) contentView.findViewById(R.id.tv_origin_price);
			int originalPrice = bundle.getInt(ORIGINAL_PRICE);
			// Dialog prices are shown as the raw integer in 书币, unlike the card which divides by
			// 100, e.g. 1990 gives "1990书币/3本".
			SpannableString spanOriPrice = new SpannableString(originalPrice + "书币/3本");
			StrikethroughSpan sps = new StrikethroughSpan();
			spanOriPrice.setSpan(sps, 0, spanOriPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			originalPrice_text.setText(spanOriPrice);

			TextView discountPrice_text = (TextView) contentView.findViewById(R.id.tv_current_price);
			int discountPrice = bundle.getInt(CURRENT_PRICE);
			discountPrice_text.setText(discountPrice + "书币/3本");
			// Stored for doBuyBook, charge and the 400008 check, which run later and read no price
			// from the bundle.
			mPayVaule = discountPrice;

			TextView userBalance_text = (TextView) contentView.findViewById(R.id.tv_user_balance);
			dialog.setCanceledOnTouchOutside(true);
			userBalance_text.setText(VoucherHelper.formatDescription(mUserBalance.baseCount, mUserBalance.couponCount, 0));
			int balance = mUserBalance.baseCount + mUserBalance.couponCount;
			dialog.setCustomView(contentView);
			dialog.setTitle("购买");
			// Example: balance 1500 with price 1990 gives the charge button; balance 2000 gives
			// confirm and cancel. A negative balance also takes the confirm branch, where
			// doBuyBook then returns because the balance is not positive.
			if (balance >= 0 && balance < discountPrice) {
				dialog.setPositiveButton(R.string.alert_dialog_buy_balance_insufficient, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog1, int which) {
						dialog.closeDialog();
						charge(packetId + "");
					}
				});
				dialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.selector_orange_button);
			} else {
				dialog.setPositiveButton(R.string.alert_dialog_buy_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog1, int which) {
						dialog.closeDialog();
						doBuyBook(packetId + "");
					}
				});
				dialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog1, int which) {
						dialog.closeDialog();
					}
				});
			}
			dialog.setButtonBackground(DialogInterface.BUTTON_NEGATIVE, R.drawable.selector_white_button);
		} catch (Exception e) {
			Logger.e("Error", e.getMessage());
		}
		return dialog;
	}

	/**
	 * Results are posted through mHandler so the dialog is built in handleMessage; success packs
	 * the packet fields into the message bundle, failure posts 10004 with no data.
	 */
	public void getUserBalance(final BuyPacket packet) {
		QueryUserBalanceTask task = new QueryUserBalanceTask(new QueryUserBalanceTask.BalanceCallback() {
			@Override
			public void onSuccess(VoucherSelection balance) {
				mUserBalance.copyFrom(balance);
				if (mHandler != null) {
					Message message = mHandler.obtainMessage(8000011);
					Bundle bundle = new Bundle();
					bundle.putString(PACKET_NAME, packet.title);
					bundle.putInt(ORIGINAL_PRICE, packet.originalPrice);
					bundle.putInt(CURRENT_PRICE, packet.discountPrice);
					bundle.putInt(PACKET_ID, packet.packageId);
					message.setData(bundle);
					mHandler.sendMessage(message);
				}
			}

			@Override
			public void onFailure() {
				if (mHandler != null) {
					Message message = mHandler.obtainMessage(10004);
					mHandler.sendMessage(message);
				}
			}
		}, "", 0);
		task.setFailedType(0);
		TaskScheduler.getInstance().addTask(task);
	}

	/**
	 * Same query as getUserBalance, but success posts 400008 with only the package id string,
	 * since the price is already in mPayVaule.
	 */
	public void getUserBalanceAfterChargeSuccess(final String packetId) {
		QueryUserBalanceTask task = new QueryUserBalanceTask(new QueryUserBalanceTask.BalanceCallback() {
			@Override
			public void onSuccess(VoucherSelection balance) {
				mUserBalance.copyFrom(balance);
				if (mHandler != null) {
					Message message = mHandler.obtainMessage(400008);
					Bundle bundle = new Bundle();
					bundle.putString(PACKET_ID, packetId);
					message.setData(bundle);
					mHandler.sendMessage(message);
				}
			}

			@Override
			public void onFailure() {
				if (mHandler != null) {
					Message message = mHandler.obtainMessage(10004);
					mHandler.sendMessage(message);
				}
			}
		}, "", 0);
		task.setFailedType(0);
		TaskScheduler.getInstance().addTask(task);
	}

	/**
	 * Example: balance 0 returns; mPayVaule 1990 with balance 1500 returns; mPayVaule 0 with
	 * balance 10 proceeds. The task reports back through onPaySuccess and onPayFailed.
	 */
	private void doBuyBook(String packetId) {
		int balance = mUserBalance.baseCount + mUserBalance.couponCount;
		if (balance <= 0 || (mPayVaule > 0 && balance < mPayVaule)) {
			return;
		}
		PayTask task = new PayTask(getEvnetListener().getFromActivity(), packetId);
		task.setCallback(this);
		task.start();
	}

	/**
	 * resultState 1 is the only value charge acts on; every other value ends the flow without
	 * buying.
	 */
	public static interface ChargeCallback {
		public void onResult(int resultState);
	}

	/**
	 * Charges mPayVaule, not the packet id's price; the activity must be a
	 * NativeBookStoreTwoLevelActivity, both to start the charge and to hold the callback that
	 * re-queries the balance and leads to 400008.
	 */
	public void charge(String packetId) {
		JSPay jsPay = new JSPay(getEvnetListener().getFromActivity());
		jsPay.startCharge((NativeBookStoreTwoLevelActivity) getEvnetListener().getFromActivity(), mPayVaule, "", 0);
		ChargeCallback callback = new ChargeCallback() {
			@Override
			public void onResult(int resultState) {
				switch (resultState) {
					case 1:
						getUserBalanceAfterChargeSuccess(packetId);
						break;
					default:
						break;
				}
			}
		};
		((NativeBookStoreTwoLevelActivity) getEvnetListener().getFromActivity()).setChargeCallback( callback);
	}

	@Override
	public void onPaySuccess(PayOrder order) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(1218);
			msg.obj = order;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onPayFailed(PayOrder order) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(1219);
			msg.obj = order;
			mHandler.sendMessage(msg);
		}
	}

	private void showBuyProgress() {
		try {
			// A new dialog is created only when none is showing, so repeated calls never stack
			// dialogs.
			if ( mBuyProgressDlg == null || !mBuyProgressDlg.isShowing()) {
				mBuyProgressDlg = ProgressDialog.show(getEvnetListener().getFromActivity(), "", "正在购买，请稍候...", true);
				mBuyProgressDlg.setCanceledOnTouchOutside(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean cancelBuyProgress() {
		boolean success = false;
		try {
			// Returns true only when a showing dialog was actually cancelled.
			if ( mBuyProgressDlg != null && mBuyProgressDlg.isShowing()) {
				mBuyProgressDlg.cancel();
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Marks the held page for reload when the current fragment is a NativePageFragmentforOther,
	 * refreshes the fragment, then stores the row index in the static flag for the rebuilt
	 * attachView to pick up.
	 */
	private void refresh(int index) {
		final NativeBookStoreTwoLevelActivity activity = (NativeBookStoreTwoLevelActivity) getEvnetListener().getFromActivity();
		if (activity.getCurrentFragment() instanceof NativePageFragmentforOther) {
			BaseNativePage mHoldPage = ((NativeCommonFragment) activity.getCurrentFragment()).mHoldPage;
			if ( mHoldPage != null && mHoldPage.getArguments() != null) {
				mHoldPage.getArguments().putBoolean("need_reload", true);
			}
		}
		((NativeCommonFragment) activity.getCurrentFragment()).refresh();
		this.flag = index;
	}

	/**
	 * Reports exposure for at most the first two bundles, matching the two rows the layout offers.
	 */
	private void exposure() {
		if ( getItemList() != null && getItemList().size() > 0) {
			for (int i = 0; i < getItemList().size(); i++) {
				if (i == 0) {
					exposure0(((BuyPacket) getItemList().get( 0)).books);
				}
				if (i == 1) {
					exposure1(((BuyPacket) getItemList().get( 1)).books);
				}
			}
		}
	}

	private void exposure0(List<BookItem2> items) {
		for (int i = 0; i < items.size(); i++) {
			statItemExposure("bid", "" + items.get( i).getBookId(), i);
		}
		exposureButton0();
	}

	private void exposure1(List<BookItem2> items) {
		for (int i = 0; i < items.size(); i++) {
			new HashMap<>();
			// Second-row books are offset by 3, so the six books report positions 0 to 5 without
			// clashing with the first row.
			statItemExposure("bid", String.valueOf(items.get( i).getBookId()), i + 3);
		}
		exposureButton1();
	}

	/**
	 * The buy buttons report as "jump" items at positions 0 and 1, matching the click stats sent
	 * by exposureClickButton0 and exposureClickButton1.
	 */
	private void exposureButton0() {
		statItemExposure("jump", null, 0);
	}

	private void exposureButton1() {
		statItemExposure("jump", null, 1);
	}

	private void exposureClickButton0() {
		statItemClick("jump", null, 0);
	}

	private void exposureClickButton1() {
		statItemClick("jump", null, 1);
	}

	/**
	 * One bundle row: prices in hundredths, buyStatus 1 meaning already bought, and up to three
	 * books.
	 */
	private class BuyPacket extends CardItem {
		public int buyStatus;
		public int originalPrice;
		public int packageId;
		public int discountPrice;
		public String title;
		public String pushName;
		public List<BookItem2> books = new ArrayList<>();

		@Override
		public void parseData(JSONObject item) {
			buyStatus = item.optInt("hasBuy", 0);
			originalPrice = item.optInt(ORIGINAL_PRICE);
			packageId = item.optInt("packageId");
			discountPrice = item.optInt("discountPrice");
			title = item.optString("title");
			pushName = item.optString("pushName");
			JSONArray array = item.optJSONArray("list");
			// Fewer than three entries leaves books empty; a book whose JSON fails to parse is
			// skipped, so either case makes the outer parseData drop this bundle.
			if (array != null && array.length() >= 3) {
				for (int i = 0; i < 3; i++) {
					BookItem2 book = new BookItem2();
					try {
						book.parseData(array.getJSONObject(i));
						book.initViewModel(5, 1, mBookCoverType);
						books.add(book);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
