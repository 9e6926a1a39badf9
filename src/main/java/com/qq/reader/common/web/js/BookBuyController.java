/*
 * Exposes a purchase flow to a web page and reports the outcome back to a JavaScript function.
 * buyBook parses the order JSON into a BookOrderTask, which shares this object's handler; every
 * other method reads that order, so buyBook has to run first. Message 1217 starts a download, and
 * its onDownloadStart shows a purchase dialog priced from the order and the user's balance. The
 * dialog's confirm button starts a BuyTask whose result is sent to callbackName as 0 or 1. A
 * balance query runs when the dialog is built, and its result comes back as message 8000011, which
 * rebuilds the dialog's buttons from the loaded balance.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.charge.voucher.VoucherHelper;
import com.qq.reader.common.charge.voucher.model.VoucherSelection;
import com.qq.reader.common.download.task.DownloadTaskManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.web.js.bridge.JsBridge;
import com.qq.reader.common.web.js.bridge.JsWebView;
import com.qq.reader.cservice.buy.task.BuyCallback;
import com.qq.reader.cservice.buy.task.BuyResult;
import com.qq.reader.cservice.buy.task.BuyTask;
import com.qq.reader.cservice.download.book.BookDownloadTask;
import com.qq.reader.cservice.download.book.DownloadListener;
import com.qq.reader.cservice.download.book.DownloadEvent;
import com.qq.reader.cservice.download.book.DownloadTask;
import com.qq.reader.module.bookstore.qnative.format.BookOrderTask;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;
import com.tencent.util.WeakReferenceHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class BookBuyController extends JsBridge.BaseJsBridge implements Handler.Callback, BuyCallback,  DownloadListener {

	/**
	 * Cast to ReaderBaseActivity in several places, so any other Activity type throws
	 * ClassCastException there.
	 */
	private Activity activity;

	private JsWebView webView;
	private BookDownloadTask bookDownloadTask = null;
	private BookOrderTask bookOrder;

	private WeakReferenceHandler handler;
	/**
	 * Name of the page's JavaScript function that receives the result code; it stays empty when
	 * the one-argument buyBook is used.
	 */
	private String callbackName = "";
	private AlertDialog buyDialog = null;

	// 用户信息
	private final VoucherSelection voucherInfo = new VoucherSelection();
	/**
	 * Price that the recharge button charges, read when the button is clicked, so the last dialog
	 * build or refresh decides the amount.
	 */
	int pendingPrice = 0;
	
	public BookBuyController(Activity activity, JsWebView webView) {
		this.activity = activity;
		this.webView = webView;
		// This controller is the handler's Callback, so messages sent by BookOrderTask and by the
		// balance query end up in handleMessage.
		handler = new WeakReferenceHandler(this);
	}

	public void buyBook(String bookInfo, String callbackName) {
		this.bookDownloadTask = (BookDownloadTask) DownloadTaskManager
				.getByType(1001);
		// A new order is made on every call, and it gets the shared handler so its 1217 and 1218
		// messages reach handleMessage.
		bookOrder = new BookOrderTask(activity, handler);
		try {
			bookOrder.parseData(new JSONObject(bookInfo));
		} catch (JSONException e) {
			e.printStackTrace();
			// On bad JSON the method returns here, so callbackName and the activity's login task
			// keep their old values, although bookOrder already points at the new unparsed order.
			return;
		}
		((ReaderBaseActivity)activity).mLoginNextTask = bookOrder.getLoginTask();
		this.callbackName = callbackName;
	}

	public void buyBook(String bookInfo) {
		 // With an empty name the page callbacks become "javascript:(0)" or "javascript:(1)".
		 buyBook(bookInfo, "");
	}

	private void startDownload(String bookId, String pid, String bookName) {
		DownloadEvent e = new DownloadEvent(bookId);
		e.setPid(pid);
		e.setBookName(bookName);
		DownloadTask downloadTask = new DownloadTask(
				activity.getApplicationContext(), e);
		// Registers this controller for onDownloadStart, onDownloadSuccess and onDownloadFailed.
		downloadTask.setDownloadListener(this);
		downloadTask.start();
	}
	
	/**
	 * Ends the order and swaps the activity's login task for the order's finished one.
	 */
	private void finishPurchase() {
		bookOrder.onPurchaseFinished();
		((ReaderBaseActivity)activity).mLoginNextTask = bookOrder.getFinishedLoginTask();
	}

	/** 下载监听 */
	@Override
	public void onDownloadSuccess(DownloadEvent e) {
		// 检查加载书籍
		if (bookOrder != null) {
			bookOrder.setDownloadData(e.getDownloadData());
			// Downloads for other books are ignored; Long.parseLong throws NumberFormatException
			// if the event's id is not numeric.
			if (bookOrder.getBookId() == Long.parseLong(e.getBookId())) {
				finishPurchase();

				// Posted to the WebView so the JavaScript call runs on its thread; 0 tells the
				// page the purchase succeeded.
				webView.post(new Runnable() {
					public void run() {
						webView.loadUrl("javascript:" + callbackName + "(0)");
					}
				});
			}
		}
	}

	@Override
	public void onDownloadFailed(DownloadEvent e) {
		((ReaderBaseActivity)activity).getHandler().post(new Runnable() {
			@Override
			public void run() {
				CustomToast.makeToast(activity.getApplicationContext(), activity.getString(R.string.download_faile),
						0).show();
			}
			
		});
		
	}

	@Override
	public void onDownloadStart(DownloadEvent e) {
		((ReaderBaseActivity)activity).getHandler().post(new Runnable() {
			@Override
			public void run() {
				// The dialog is built even when the activity is finishing, but it is shown only
				// while the activity is alive.
				buyDialog = createBuyDialog();
				if (activity != null && !activity.isFinishing()) {
					buyDialog.show();
				}
			}
			
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1217:
			// msg.obj is turned into the book name with String.valueOf, so a null obj gives the
			// text "null".
			this.startDownload(String.valueOf(bookOrder.getBookId()),
					bookOrder.getOrderParams(), String.valueOf(msg.obj));
			break;
			
		case 1218:
			RDM.stat("event_B144", null, ReaderApplication.getApplicationImp());
			// 付款成功
			if (bookOrder.shouldFinishOnBuy()) {
				finishPurchase();
				break;
			}
			
			// A wrong obj type or a non-numeric book id throws inside the try and is only printed,
			// which leaves the order unfinished.
			BuyResult br = (BuyResult) msg.obj;
			try {
				if (bookOrder != null) {
					bookOrder.setDownloadData(br.getDownloadData());
					if (bookOrder.getBookId() == Long.parseLong(br.getBookId())) {
						finishPurchase();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 8000011:
			// Refreshes the stored buyDialog field, not the dialog carried in msg.obj.
			refreshBuyDialog(buyDialog);
			break;
			
		default:
			break;
		}
		// Returning false still lets the handler's own handleMessage run.
		return false;
	}

	/**
	 * Builds the purchase dialog from the order and the current voucherInfo. Before the first
	 * balance query returns, getTotal is negative, so the first build shows a loading bar and the
	 * confirm and cancel buttons. Ends by starting a balance query whose result refreshes the
	 * dialog.
	 */
	private AlertDialog createBuyDialog() {
		AlertDialog buyDialog = new AlertDialog.AlertDialogBuilder(activity).create();
		View contentView = LayoutInflater.from(activity).inflate(R.layout.book_buy_view_new, null);
		
		TextView discountMsg = (TextView) contentView.findViewById(R.id.book_discount_msg);
		// 原来价格
		TextView originPrice = (TextView) contentView.findViewById(R.id.tv_origin_price);
		
		ProgressBar balanceBar = (ProgressBar) contentView.findViewById(R.id.pb_user_balance);
	
		TextView price = (TextView) contentView.findViewById(R.id.tv_price);
		
		// 设置参数
		final String bookId = String.valueOf(bookOrder.getBookId());
		String bookName = bookOrder.getBookName();
		int bookOriPrice = bookOrder.getPrice(); // bookOrder取价格
		int discount = bookOrder.getDiscount();
		String disMsg = bookOrder.getDiscountMsg(); // bookOrder取折扣信息
		int lowestPrice = bookOrder.getLowestPrice();
		String lowestPriceMsg = bookOrder.getLowestPriceMsg();
		final String orderParams = bookOrder.getOrderParams(); // bookOrder取参数传递
		
		int curPrice = bookOriPrice;
		
		// 折扣百分比，>=100且没有一口价时按原价
		if (discount >= 100 && lowestPrice <= 0) {
			discountMsg.setVisibility(View.GONE);
			originPrice.setVisibility(View.GONE);
			price.setText(String.valueOf(bookOriPrice));
			
		} else {
			// 折扣信息
			curPrice = bookOriPrice * discount / 100;
			if (lowestPrice > 0 && lowestPrice < curPrice) {
				curPrice = lowestPrice;
				disMsg = lowestPriceMsg;
			}
			
			if (!TextUtils.isEmpty(disMsg)) {
				discountMsg.setText("(" + disMsg + ")");
				discountMsg.setVisibility(View.VISIBLE);
			} else {
				discountMsg.setVisibility(View.GONE);
			}
			
			price.setText(String.valueOf(curPrice)); 
				
			// The whole original price, including the currency suffix, is struck through.
			String text = String.valueOf(bookOriPrice) + "书币";
			SpannableString sp = new SpannableString(text);
			sp.setSpan(new StrikethroughSpan(), 0, text.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			originPrice.setText(sp);
		}
			
		String bookNameText = activity.getResources().getString(R.string.buy_book_name);
		TextView txtName = (TextView) contentView.findViewById(R.id.book_name);
		txtName.setText(String.format(bookNameText, bookName));
		
		// 获取用户余额
		final int curBalace = voucherInfo.getTotal();
		String mBalace = voucherInfo.describe();
		
		// 更新用户余额
		if (curBalace < 0) {
			balanceBar.setVisibility(View.VISIBLE); // 加载中
			mBalace = "";
		} else {
			balanceBar.setVisibility(View.GONE);
		}
		TextView balanceTxt = (TextView) contentView.findViewById(R.id.tv_user_balance);
		balanceTxt.setText(mBalace);
		// Voucher details are bound only when giftCount is positive; the click listener only
		// records a statistic.
		if (voucherInfo.giftCount > 0) {
			   VoucherHelper.bindVoucherDetail(activity, balanceTxt,
			   new View.OnClickListener() {
			       @Override
			       public void onClick(View v) {
			    	   StatProxy.onClick(v);
			       }
			   }, new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			}, voucherInfo.detail);
			}
		
		buyDialog.setCustomView(contentView);
		
		
		buyDialog.setTitle(activity.getString(R.string.alert_dialog_buy));
		
		// A negative (unloaded) balance falls to the confirm branch. Example: balance 50, price 84
		// gives the recharge button with pendingPrice 84 and no cancel button.
		if (curBalace >= 0 && curBalace < curPrice) {
			pendingPrice = curPrice;
			buyDialog.setPositiveButton(R.string.alert_dialog_buy_balance_insufficient, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					buyDialog.dismissDialog();
					JSPay jspay = new JSPay(activity);
					jspay.startCharge(activity, pendingPrice, "", 0);
				}
			});
		} else {
			
		buyDialog.setPositiveButton(R.string.alert_dialog_buy_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						buyDialog.dismissDialog();
						BuyTask buyTask = new BuyTask(activity, bookId);
						
						// Special orders set buy type 4 before the order parameters are attached.
						if (bookOrder.isSpecialBuyType()) {
							buyTask.setBuyType(4);
						}
						buyTask.setOrderParams(orderParams);
						// This controller receives the BuyTask result in onBuySuccess or
						// onBuyFailed.
						buyTask.setCallback(BookBuyController.this); // 监听
						buyTask.start();
					}
				});
		buyDialog.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						buyDialog.dismissDialog();
					}
				});
		}
		buyDialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.selector_orange_button);
		buyDialog.setButtonBackground(DialogInterface.BUTTON_NEGATIVE, R.drawable.selector_white_button);

		// 查询余额
		queryBalance(buyDialog);
		return buyDialog;
	}
	
	// 更新buy dialog
	public void refreshBuyDialog(AlertDialog buyDialog) {
		if (buyDialog != null && buyDialog.isShowing()) {		   
			TextView balanceMoney = (TextView) buyDialog.findViewById(R.id.tv_user_balance);
			if (balanceMoney != null ) {
				balanceMoney.setText(voucherInfo.describe());
			}
			if (voucherInfo.giftCount > 0) {
				   VoucherHelper.bindVoucherDetail(activity, balanceMoney,
				   new View.OnClickListener() {
				       @Override
				       public void onClick(View v) {
				    	   StatProxy.onClick(v);
				       }
				   }, new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				}, voucherInfo.detail);
				
				}
			
			ProgressBar balanceBar = (ProgressBar) buyDialog.findViewById(R.id.pb_user_balance);
			if (balanceBar != null) {
				balanceBar.setVisibility(View.GONE);
			}
			

			// The buttons are looked up on the live dialog, and the update is skipped unless both
			// exist.
			Button b = buyDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			Button nb = buyDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			
			if (b != null && nb != null) {
				int origin = bookOrder.getPrice();
				int disRate = bookOrder.getDiscount();
				// This recomputes the price on every refresh, for example 100 at discount 80 gives
				// 80, and a lowest price of 60 lowers it to 60.
				int currentPrice = origin * disRate / 100;
				
				int lowestPrice = bookOrder.getLowestPrice();
				//一口价有且只有在比计算价格低时才能使用
				if (lowestPrice > 0 && lowestPrice < currentPrice) {
					currentPrice = lowestPrice;
				}
				
				int curBalace = voucherInfo.getTotal();
				if (curBalace >= 0 && curBalace < currentPrice) {
					pendingPrice = currentPrice;
					if (!DisplayUtils.isEmptyString(voucherInfo.remark)) {
						View infoView;
						TextView infoTxt;
						// Chooses the landscape or portrait variant of the info area for the
						// remark text.
						if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							 infoView = buyDialog.findViewById(R.id.activity_info_land);
							 infoTxt = (TextView) buyDialog.findViewById(R.id.activity_text_land);
						} else {
							 infoView = buyDialog.findViewById(R.id.activity_info);
							 infoTxt = (TextView) buyDialog.findViewById(R.id.activity_text);
						}
						infoView.setVisibility(View.VISIBLE);
						infoTxt.setText(voucherInfo.remark);
						infoTxt.setVisibility(View.VISIBLE);
					}
					// Replaces the positive button's listener directly, which overrides the one
					// set while building the dialog.
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							buyDialog.dismissDialog();
							JSPay jspay = new JSPay(activity);
							jspay.startCharge(activity, pendingPrice, "", 0);
							StatProxy.onClick(v);
						}
					});
					b.setText(activity.getString(R.string.alert_dialog_buy_balance_insufficient));
					// In the recharge state, the negative button is hidden.
					nb.setVisibility(View.GONE);
				} else {
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							buyDialog.dismissDialog();
							// Reads the id and order parameters from bookOrder at click time,
							// unlike createBuyDialog, which captured them at build time.
							BuyTask buyTask = new BuyTask(activity, String.valueOf(bookOrder.getBookId()));
							if (bookOrder.isSpecialBuyType()) {
								buyTask.setBuyType(4);
							}
							buyTask.setOrderParams(bookOrder.getOrderParams());
							buyTask.setCallback(BookBuyController.this);
							buyTask.start();
							StatProxy.onClick(v);
						}
					});
					b.setText(activity.getString(R.string.alert_dialog_buy_confirm));
					nb.setVisibility(View.VISIBLE);
					nb.setText(activity.getString(R.string.alert_dialog_cancel));
					nb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							buyDialog.dismissDialog();
							StatProxy.onClick(v);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Asks the server for the book's balance and vouchers. On success it copies them into
	 * voucherInfo and posts 8000011 with the dialog. On failure nothing is posted, so the dialog
	 * keeps its loading bar.
	 */
	public void queryBalance(final AlertDialog dialog) {
		QueryUserBalanceTask balanceTask = new QueryUserBalanceTask(new QueryUserBalanceTask.BalanceCallback() {
			
			@Override
			public void onSuccess(VoucherSelection voucherSelection) {
				voucherInfo.copyFrom(voucherSelection);
				// 发消息:
				Message msg = handler.obtainMessage(8000011);
				msg.obj = dialog;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure() {
				
			}
		}, String.valueOf(bookOrder.getBookId()), 0);
		TaskScheduler.getInstance().addTask(balanceTask);
	}

    @Override
    public void onBuySuccess(BuyResult buyResult) {
    	// 0 reports success to the page's callback function, and onBuyFailed reports 1 the same
    	// way.
    	webView.post(new Runnable() {
			
			@Override
			public void run() {
				webView.loadUrl("javascript:" + callbackName + "(0)");
			}
		});
    }

    @Override
    public void onBuyFailed(BuyResult buyResult) {
    	webView.post(new Runnable() {
			
			@Override
			public void run() {
				webView.loadUrl("javascript:" + callbackName + "(1)");
			}
		});
    }

}
