/*
 * Handles fan-club gift exchange and use requests. handleEvent reads the event bundle and checks
 * the gift's membership level against the user's. It then either schedules a network task or shows
 * the membership dialog. Task callbacks read the reply's code and pass success, error or network
 * failure to notifier methods. These post to the main thread, where the attached listener is told
 * if it is still set. attach must come before events, so the dialog has an activity and results
 * have a listener. detach drops only the listener, so later results still show their toasts but
 * reach no one.
 */
package com.qq.reader.module.sns.fansclub.giftexchange;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.fragment.OpenupBgDialogFragment;
import com.qq.reader.module.sns.fansclub.task.FansGiftExchangeTask;
import com.qq.reader.module.sns.fansclub.task.FansGiftUseTask;
import com.qq.reader.view.CustomToast;

import org.json.JSONObject;

/**
 * 礼物卡控制类
 */

public class GiftExchangePresenter {

    /**
     * Kept after detach as well; used only to show the membership dialog.
     */
    private ReaderBaseActivity activity;
    private GiftExchangeListener listener;

    public interface GiftExchangeListener {
        void onExchangeSuccess();
        void onExchangeError(String bookId, int errorCode);
        void onUseSuccess();
        void onUseError(String bookId, int errorCode);
        void onNetworkError();
    }

    /**
     * Supplies the host activity for dialogs and the receiver of results; calling it again
     * replaces both.
     */
    public void attach(ReaderBaseActivity activity, GiftExchangeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void detach() {
        this.listener = null;
    }

    /**
     * A null bundle is ignored. Missing ints read as 0, so a gift with no "vipType" is treated as
     * having no membership requirement.
     */
    public void handleEvent(Bundle bundle) {
        if (bundle != null) {
            String eventType = bundle.getString("FANS_GIFT_EXCHANGE_EVENT_TYPE");
            final String giftBid = bundle.getString("FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_BID");
            final String giftId = bundle.getString("FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_ID");
            boolean hasLoginedExchange = bundle.getBoolean("hasLoginedExchange");
            int vipLevel = bundle.getInt("vipType");
            int userVipLevel = bundle.getInt("userVipType");


            // Levels 1 and 2 are membership requirements. A level-2 user meets both, while a
            // level-1 user meets only level 1. Example: gift level 2 with user level 1 fails the
            // second test and goes to the dialog branch.
            if (vipLevel == 1 || vipLevel == 2) {
                if ((userVipLevel == 1 || userVipLevel == 2) && !(vipLevel == 2 && userVipLevel == 1)) { //满足会员条件
                    if("FANS_GIFT_EXCHANGE_EVENT_EXCHANGE".equals(eventType)) {
                        exchangeGift(giftBid, giftId);
                    } else if("FANS_GIFT_EXCHANGE_EVENT_USE".equals(eventType)) {
                        useGift(giftBid, giftId);
                    }
                } else { //不满足条件，打开开通会员对话框
                    // When hasLoginedExchange is true the dialog is skipped too, and the event has
                    // no effect.
                    if (!hasLoginedExchange) {
                        showOpenupDialog(bundle);
                    }
                }
            } else {
                // Without a requirement the event goes straight to its task; an unknown event type
                // does nothing.
                if("FANS_GIFT_EXCHANGE_EVENT_EXCHANGE".equals(eventType)) {
                    exchangeGift(giftBid, giftId);
                } else if("FANS_GIFT_EXCHANGE_EVENT_USE".equals(eventType)) {
                    useGift(giftBid, giftId);
                }
            }
        }
    }

    /**
     * Schedules the exchange task. Its callback runs off the main thread, which is why every
     * outcome goes through a notifier that posts to the main thread.
     */
    private void exchangeGift(final String bid, String giftId) {
        FansGiftExchangeTask task = new FansGiftExchangeTask(bid, giftId, new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask rpt, String strResult, long socketCost) {
                try {
                    if (!TextUtils.isEmpty(strResult)) {
                        JSONObject object = new JSONObject(strResult);

                        if (object != null) {
                            // A reply code of 0 means success; any other code is passed with the
                            // book id to the listener. An empty reply counts as a network error.
                            int code = object.optInt("code");
                            if (0 == code) {
                                onExchangeSuccess();
                            } else { // 兑换失败
                                onExchangeError(bid, code);
                            }
                        } else { //兑换失败
                            onNetworkError(); //子线程调用
                        }
                    } else { //兑换失败
                        onNetworkError(); //子线程调用
                    }
                } catch (Exception e) {
                    // A reply that fails to parse is logged and reported like a connection error.
                    Logger.e("Error", e.getMessage());
                    onNetworkError();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask rpt, Exception ex) {
                onNetworkError();
            }

        });
        TaskScheduler.getInstance().schedule(task);
    }

    private void useGift(final String bid, String giftId) {
        // Same flow as exchangeGift, but for the use request, reporting through the use notifiers.
        FansGiftUseTask task = new FansGiftUseTask(bid, giftId, new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask rpt, String strResult, long socketCost) {
                try {
                    if (!TextUtils.isEmpty(strResult)) {
                        JSONObject object = new JSONObject(strResult);

                        if (object != null) {
                            int code = object.optInt("code");
                            if (0 == code) {
                                onUseSuccess();
                            } else { // 使用失败
                                onUseError(bid, code);
                            }
                        } else { //使用失败
                            onNetworkError(); //子线程调用
                        }
                    } else { //使用失败
                        onNetworkError(); //子线程调用
                    }
                } catch (Exception e) {
                    Logger.e("Error", e.getMessage());
                    onNetworkError();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask rpt, Exception ex) {
                onNetworkError();
            }

        });
        TaskScheduler.getInstance().schedule(task);
    }

    private void showOpenupDialog(Bundle bundle) {
        OpenupBgDialogFragment openupBgDialogFragment = new OpenupBgDialogFragment();
        // The whole event bundle becomes the dialog's arguments; without an attached activity
        // nothing is shown.
        openupBgDialogFragment.setArguments(bundle);

        if (activity != null) {
            openupBgDialogFragment.show(activity.getSupportFragmentManager(), "FansGiftExchange"); //弹出开会员对话框
        }
    }

    /**
     * 兑换礼物成功，通知主线程
     */
    private void onExchangeSuccess() {
        // Only exchange success shows its own toast; the use notifiers leave all feedback to the
        // listener.
        DisplayUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication
                        .getApplicationImp().getResources()
                        .getString(R.string.fans_gift_exchange_success_tip), Toast.LENGTH_SHORT).show();

                if (listener != null) {
                    listener.onExchangeSuccess();
                }
            }
        });
    }

    /**
     * 兑换礼物失败，通知主线程
     */
    private void onExchangeError(final String bookId, final int errorCode) {
        DisplayUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Each notifier rechecks the listener on the main thread, so a detach that happens
                // before the post runs suppresses the callback.
                if (listener != null) {
                    listener.onExchangeError(bookId, errorCode);
                }
            }
        });
    }

    /**
     * 使用礼物成功，通知主线程
     */
    private void onUseSuccess() {
        DisplayUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUseSuccess();
                }
            }
        });
    }

    /**
     * 使用礼物失败，通知主线程
     */
    private void onUseError(final String bookId, final int errorCode) {
        DisplayUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUseError(bookId, errorCode);
                }
            }
        });
    }

    /**
     * 通知主线程网络异常
     */
    private void onNetworkError() {
        // The network toast is shown even when no listener is attached.
        DisplayUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication
                        .getApplicationImp().getResources()
                        .getString(R.string.net_not_available), Toast.LENGTH_SHORT).show();

                if (listener != null) {
                    listener.onNetworkError();
                }
            }
        });
    }
}
