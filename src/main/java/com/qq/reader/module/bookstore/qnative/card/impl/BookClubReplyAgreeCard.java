/*
 * Adds a like control to a reply card. Count and status are copied from the first reply item in
 * parseData and drawn by attachAgreeView. A tap updates the view and the item at once, tells other
 * cards showing the same reply through the event listener, then sends a request. An empty
 * response, a code other than 0 or 1, or an error reverts the change on the main thread through
 * doUnAgreeOnMainThread. Users who are not logged in are sent to login first, and the like runs
 * only if login reports 1.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ChapterEndParaiseTask;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.item.ReplyCommentItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class BookClubReplyAgreeCard extends BookClubReplyCard {
	/**
	 * Like count shown on the card; copied from the item in parseData and kept in step with it on
	 * every change.
	 */
	public int mAgree;
	/**
	 * 0 means liked, -1 not liked; -1 until parsed.
	 */
	public int mAgreeStatus = -1;
	/**
	 * Empty array used only as the monitor shared by the like and revert paths.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Animations are loaded once per card and reused; their listeners are replaced on each tap.
	 */
	private Animation mAgreeAnimaiton = AnimationUtils.loadAnimation(
			ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
	private Animation mUnAgreeAnimaiton = AnimationUtils.loadAnimation(
			ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);

	/**
	 * Bound to the main looper so network callbacks can post view changes onto the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public BookClubReplyAgreeCard(BaseNativePage bnp, String _cid, int ctype) {
		super(bnp, _cid, ctype);
	}

	@Override
	public void attachView() {
		super.attachView();
		attachAgreeView();
	}

	private void attachAgreeView() {
		ReplyCommentItem item = getCommentItem();
		if (item != null) {
			TextView animationTV = (TextView) ViewHolderUtils
					.findCachedView(getCardRootView(), R.id.agree);
			ImageView newiIV = (ImageView) ViewHolderUtils.findCachedView(
					getCardRootView(), R.id.agree_tag);
			// A count of zero or less shows the fixed label instead of a number.
			animationTV.setText(mAgree <= 0 ? "赞" : "" + CountFormatter.format((long) mAgree));
			ViewHolderUtils.findCachedView(getCardRootView(),
					R.id.agree_clicklayout).setOnClickListener(
					mParaiseListener);
			// 0: agreed, -1: not agreed
			if (mAgreeStatus == 0) {
				newiIV.setImageResource(R.drawable.bookclub_agree_press);
				animationTV.setTextColor(ReaderApplication
						.getApplicationImp().getResources()
						.getColor(R.color.bookclub_textorange));
			} else if (mAgreeStatus == -1) {
				newiIV.setImageResource(R.drawable.icon_new_agree_normal);
				animationTV.setTextColor(ReaderApplication
						.getApplicationImp().getResources()
						.getColor(R.color.text_color_c103));
			}
			
			// A stat event is logged on every bind that has an item.
			RDM.stat("event_Z443", null, ReaderApplication.getApplicationImp());
		}
	}

	@Override
	public int getResLayoutId() {
		return R.layout.bookclub_reply_agree;
	}

	private ReplyCommentItem getCommentItem() {
		// Returns the first item, or null when the list is null or empty.
		return getItemList() == null || getItemList().isEmpty() ? null
				: (ReplyCommentItem) getItemList().get(0);
	}

    @Override
    protected boolean parseData(JSONObject jsonObject) {
        // The parent parse runs first so the item list is filled before the like fields are read;
        // with no items the fields keep their earlier values.
        boolean result = super.parseData(jsonObject);
        ReplyCommentItem item;
        if (getItemList() != null && !getItemList().isEmpty()) {
            item = (ReplyCommentItem) getItemList().get(0);
            mAgreeStatus = item.agreeStatus;
            mAgree = item.agreeCount;
        }
        return result;
    }

	@Override
	public boolean reSaveDataBuild(JSONObject jsonObject)
			throws JSONException {
		// Writes the current like state back under "agreestatus" and "agree"; returns false only
		// for a null object.
		boolean result = false;
		if (jsonObject != null) {
			jsonObject.put("agreestatus", mAgreeStatus);
			jsonObject.put("agree", mAgree);
			result = true;
		}
		return result;
	}

	public void doAgreeOnMainThread(final ReplyCommentItem item) {
		if(item ==null)return;

		// A reply id containing this marker is refused with a toast asking the user to try later,
		// and no request is sent.
		if (item.replyId.contains("client_fake")) {
			CustomToast.makeToast(
					ReaderApplication.getApplicationImp()
							.getApplicationContext(), "正在发送回复，请稍后再试",
					Toast.LENGTH_SHORT).show();
		} else {
			synchronized (lock) {
				final TextView animationTV = (TextView) ViewHolderUtils
						.findCachedView(getCardRootView(), R.id.agree);
				final ImageView newiIV = (ImageView) ViewHolderUtils
						.findCachedView(getCardRootView(), R.id.agree_tag);

				if (item.replyId == null || item.replyId.equals("")) return;

				// An already-liked reply only plays the shake animation; the count is left alone
				// and no request goes out.
				if (mAgreeStatus == 0){
					newiIV.startAnimation(mUnAgreeAnimaiton);
					mUnAgreeAnimaiton
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
							newiIV.setClickable(false);
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							newiIV.setClickable(true);
						}
					});
					animationTV.setTextColor(ReaderApplication
							.getApplicationImp().getResources()
							.getColor(R.color.bookclub_textorange));
				} else {
					// The like is applied before the server answers, e.g. count 5 becomes 6 at
					// once; failure paths undo it.
					mAgreeStatus = 0;
					mAgree++;

					animationTV.setText(mAgree <= 0 ? "赞" : "" + CountFormatter.format((long) mAgree));
					newiIV.setImageResource(R.drawable.bookclub_agree_press);
					newiIV.startAnimation(mAgreeAnimaiton);
					mAgreeAnimaiton
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation arg0) {
									newiIV.setClickable(false);
								}

								@Override
								public void onAnimationRepeat(Animation arg0) {
								}

								@Override
								public void onAnimationEnd(Animation arg0) {
									newiIV.setClickable(true);
								}
							});
					animationTV.setTextColor(ReaderApplication
							.getApplicationImp().getResources()
							.getColor(R.color.bookclub_textorange));

					// The item is updated too, so a later rebind or resave sees the new values.
					item.agreeCount = mAgree;
					item.agreeStatus = mAgreeStatus;
					notifyRefreshOtherSameCard();

					// The request carries the item's parentId, replyId and this card's ctype.
					TaskScheduler.getInstance().addTask(
							new ChapterEndParaiseTask(new ReaderTaskCallback() {
								@Override
								public void onConnectionRecieveData(
										ReaderProtocolTask task, String msg,
										long totaltime) {
									// An empty response is treated as a failure and reverted.
									if (TextUtils.isEmpty(msg)) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												doUnAgreeOnMainThread(item);
											}
										});
										return;
									}
									try {
										JSONObject json = new JSONObject(msg);
										int code = json.optInt("code");
										// 0 and 1 both mean the agree was accepted
										if (code == 0
												|| code == 1) {
											// The data is resaved here, and only the notification
											// to the listener is posted to the main thread.
											doReSave();
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													notifyResaveData();
												}
											});
										} else {
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													doUnAgreeOnMainThread(item);
												}
											});
										}
									} catch (JSONException e) {
										e.printStackTrace();
										// A response that cannot be parsed is routed to the error
										// path, so it also reverts the like.
										onConnectionError(task, e);
									}
								}

								@Override
								public void onConnectionError(
										ReaderProtocolTask task, Exception arg1) {
									Logger.d("TPush",
											"onConnectionError " + arg1);
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											doUnAgreeOnMainThread(item);
										}
									});
								}

							}, item.parentId, item.replyId, getCtype()));
				}
			}
		}
	}

	private View.OnClickListener mParaiseListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final ReplyCommentItem item = getCommentItem();
			// With no item the click is only logged; the like stat below is not recorded.
			if (item == null) {
				StatProxy.onClick(view);
				return;
			}
			if (!isLogin()) {
				if (getEvnetListener() != null) {
					ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener()
							.getFromActivity();
					if (activity != null) {
						// The like is queued to run after login, and only result code 1 triggers
						// it.
						activity.setLoginNextTask(new LoginCallback2() {
							@Override
							public void onLoginResult(int resultCode) {
								switch (resultCode) {
								case 1:
									doAgreeOnMainThread(item);
									break;
								default:
									break;
								}
							}
						});
						activity.startLogin();
					}
				}
			} else {
				doAgreeOnMainThread(item);
			}
			
			// Recorded for every click with an item, including those that are sent to login first.
			RDM.stat("event_Z444", null, ReaderApplication.getApplicationImp());
			StatProxy.onClick(view);
		}
	};

	public String getReplyId() {
		// An empty string is returned when the card has no item.
		return getCommentItem() == null ? "" : getCommentItem().replyId;
	}

	public void notifyRefreshOtherSameCard() {
		ReplyCommentItem item = getCommentItem();
		if (null == item) {
			return;
		}
		// Sub-action "refresh" carries the new count and status with the card and reply ids, so
		// the listener can update other cards showing the same reply.
		Bundle bd = new Bundle();
		bd.putInt("function_type", 1001);
		bd.putString("key_sub_action", "refresh");
		bd.putInt("key_agree", mAgree);
		bd.putInt("key_agree_status", mAgreeStatus);
		bd.putString("key_cardid", getCardId());
		bd.putString("key_replyid", item.replyId);
		if(getEvnetListener() != null)getEvnetListener().doFunction(bd);
	}

	public void notifyResaveData() {
		ReplyCommentItem item = getCommentItem();
		if (null == item) {
			return;
		}
		// Sub-action "resave" carries only the card and reply ids, asking the listener to persist
		// this reply's current state.
		Bundle bd = new Bundle();
		bd.putInt("function_type", 1001);
		bd.putString("key_sub_action", "resave");
		bd.putString("key_cardid", getCardId());
		bd.putString("key_replyid", item.replyId);
		if(getEvnetListener() != null)getEvnetListener().doFunction(bd);
	}

	public void doUnAgreeOnMainThread(final ReplyCommentItem item) {
		synchronized (lock) {
			// The failure toast appears before the id check, so it is shown even when nothing is
			// reverted.
			CustomToast.makeToast(ReaderApplication.getApplicationImp(), "点赞失败",
					Toast.LENGTH_SHORT).show();
			if (item.replyId == null || item.replyId.equals("")) return;

			final TextView animationTV = (TextView) ViewHolderUtils
					.findCachedView(getCardRootView(), R.id.agree);
			// Only a liked state is rolled back, since that is the state the optimistic path set.
			if (mAgreeStatus == 0) {
				// The count drops only while above 0: 5 becomes 4, and 1 becomes 0.
				if (mAgree > 0) {
					mAgree--;
					animationTV.setText(mAgree <= 0 ? "赞" : "" + CountFormatter.format((long) mAgree));
				}
			}

			final ImageView newiIV = (ImageView) ViewHolderUtils
					.findCachedView(getCardRootView(), R.id.agree_tag);
			newiIV.setImageResource(R.drawable.icon_new_agree_normal);
			animationTV.setTextColor(ReaderApplication
					.getApplicationImp().getResources()
					.getColor(R.color.text_color_c103));
			// Status always ends as not liked, and the item and the other cards are updated to
			// match.
			mAgreeStatus = -1;

			item.agreeCount = mAgree;
			item.agreeStatus = mAgreeStatus;
			notifyRefreshOtherSameCard();
		}
	}

	/*******************************************************************************
	 * 支持外部刷新调用
	 ******************************************************************************/
	@Override
	public void refresh() {
		// Redraws only the like area, and only once the root view exists.
		if(getCardRootView() != null)attachAgreeView();
	}

	/**
	 * Takes count and status from outside, such as a refresh notice from another card, stores them
	 * in the item and redraws.
	 */
	public void refreshAgreeView(int agree, int agreeStatus) {
		this.mAgree = agree;
		this.mAgreeStatus = agreeStatus;
		ReplyCommentItem item = getCommentItem();
		if(item != null){
			item.agreeCount = mAgree;
			item.agreeStatus = mAgreeStatus;
		}
		refresh();
	}

	public void resaveData() {
		try {
			// A JSONException from resaving is printed and not passed on to the caller.
			doReSave();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
