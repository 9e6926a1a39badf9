/*
 * Shows one upcoming book with a reserve button and a live countdown to its end time, and sends a
 * reservation request when the button is tapped. parseData builds an AppointmentBookItem, whose
 * own parse also writes the card's mEndTime and buttonModel, so both are valid only after it runs.
 * The card is accepted only while the current time is before that end time. attachView binds the
 * book view, the title with its reservation count and the countdown views, then starts a
 * main-looper Handler that ticks once a second. Taps go through login when needed; goOrder then
 * queues a task whose callbacks update the button and title on the UI thread.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.NewBookAppointmentTask;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.model.ButtonItem;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.view.CustomToast;

import org.json.JSONObject;

/**
 * 限免预约
 */
public class LimitFreeBookAppointmentCard extends SecondPageBaseCard {
    /**
     * Zero-padded text for each countdown part. formatLongToTimeStr fills these just before the
     * handler writes them to the views.
     */
    private String mHourString;
    private String mMinString;
    private String mSecString;
    /**
     * Created on the first startCountDown and bound to the main looper, so its ticks update views
     * on the UI thread.
     */
    private Handler handler;
    private TextView mCountDownHour;
    private TextView mCountDownMin;
    private TextView mCountDownSec;
    private View mCountDownll;
    private AppointmentBookItem bookItem;
    /**
     * End time copied from the item during parsing. It is compared directly against
     * System.currentTimeMillis.
     */
    private long mEndTime;
    /**
     * Button model shared by the book view and changeButtonState. It is created inside
     * AppointmentBookItem.parseData.
     */
    private ButtonItem buttonModel;


    public LimitFreeBookAppointmentCard(BaseNativePage nativePage, String eventCode) {
        super(nativePage, eventCode);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_single_book;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // The result stays false when jSONObject is null or the end time has already passed, which
        // rejects the card.
        boolean value = false;
        super.parseData(jSONObject);
        if (jSONObject != null) {
            setColumnId(jSONObject.optString("cid"));
            // bookItem must be assigned before its parseData runs, because that parse reads
            // reservationFlag through this outer field.
            bookItem = new AppointmentBookItem();
            bookItem.parseData(jSONObject);
            // mEndTime was just written by bookItem.parseData. For example, an end time one hour
            // from now accepts the card, while one a second ago rejects it.
            if (System.currentTimeMillis() < this.mEndTime) {
                value = true;
            }
        }
        return value;
    }

    @Override
    public void attachView() {
        // Nothing is bound when no item was parsed.
        if (this.bookItem == null) {
            return;
        }
        ViewHolderUtils.findCachedView(getCardRootView(), R.id.qr_card_common_divider).setVisibility(View.VISIBLE);
        UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(),R.id.card_title);
        unifyCardTitle.setVisibility(View.VISIBLE);
        unifyCardTitle.setStyle(2);
        SingleBookItemView modelView = (SingleBookItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_content);
        modelView.setViewData((ExtendedCard) bookItem.getViewModel());
        // The right-hand title text follows the parsed count; for example, 35 shows "已有35人预约", and
        // 0 hides the right part.
        setTitleRightMsg(bookItem.reservationCount);

        // The flash-sale time label is hidden, so only the hour, minute and second fields show in
        // the title's middle area.
        ViewHolderUtils.findCachedView(unifyCardTitle.getMiddleCustomView(),R.id.feed_today_flash_sale_time).setVisibility(View.GONE);
        this.mCountDownHour = (TextView) ViewHolderUtils.findCachedView(unifyCardTitle.getMiddleCustomView(),R.id.feed_countdown_hour);
        this.mCountDownMin = (TextView) ViewHolderUtils.findCachedView(unifyCardTitle.getMiddleCustomView(),R.id.feed_countdown_minute);
        this.mCountDownSec = (TextView) ViewHolderUtils.findCachedView(unifyCardTitle.getMiddleCustomView(),R.id.feed_countdown_second);
        this.mCountDownll = (View) ViewHolderUtils.findCachedView(unifyCardTitle.getMiddleCustomView(),R.id.feed_countdown_ll);
        // The countdown views must be looked up first, since startCountDown returns early when any
        // of them is null.
        startCountDown();
        statColumnExposure();
        exposure(bookItem.bookId + "");
    }

    /**
     * Also called after a successful reservation with the incremented count, so the title is reset
     * on each call.
     */
    private void setTitleRightMsg(int num) {
        UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(),R.id.card_title);
        unifyCardTitle.setTitle("新书预约");
        if (num != 0) {
            // shown again when the count goes up from 0
            unifyCardTitle.setRightPartVisibility(View.VISIBLE);
            unifyCardTitle.setRightText("已有" + num + "人预约");
            unifyCardTitle.setRightIconVisibility(View.GONE);
        } else {
            unifyCardTitle.setRightPartVisibility(View.GONE);
        }

    }

    /**
     * Drops the runnable when there is no listener or activity, so callbacks that arrive after the
     * card loses its activity change nothing.
     */
    private void runOnMainThread(Runnable runnable) {
        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
            getEvnetListener().getFromActivity().runOnUiThread(runnable);
        }
    }
    //预约成功执行方法
    private void hasBookToOrder() {
        // On success, the button is disabled with "已预约" and the local count goes up by one, for
        // example from 35 to 36 in the title, without reloading the card.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(ReaderApplication.getApplicationImp()
                        , ReaderApplication.getApplicationImp().getResources().getString(R.string.limit_free_book_appointment_order_tip),
                        Toast.LENGTH_SHORT).show();
                changeButtonState(false, "已预约");
                setTitleRightMsg(++bookItem.reservationCount);
            }
        });
    }

    //已经预约执行方法
    private void hadBookToOrder() {
        // Used when the server reports the book as already reserved; the button is disabled with
        // no toast and no count change.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                changeButtonState(false, "已预约");
            }
        });
    }

    //预约失败执行方法
    private void anyFailed() {
        // Any other reply shows an error toast and re-enables the button, so the user can try
        // again.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(ReaderApplication.getApplicationImp()
                        , ReaderApplication.getApplicationImp().getResources().getString(R.string.author_edit_fenda_server_error),
                        Toast.LENGTH_SHORT).show();
                changeButtonState(true, "预约");
            }
        });
    }

    /**
     * true sets the active "预约" selection with state 11, and false the reserved selection with
     * state 12. The book view is then asked to repaint its bottom part; nothing is repainted when
     * that view is absent.
     */
    private void changeButtonState(boolean status, String buttonStr) {
        if (status == true){
            buttonModel.setSelection(true, buttonStr, 11);
        }else {
            buttonModel.setSelection(false, buttonStr, 12);
        }
        SingleBookItemView modelView = (SingleBookItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_content);
        if (modelView != null){
            modelView.refreshBottom();
        }
    }

    private void goOrder(){
            // The request carries the reservation id as a string. Both callbacks route UI work
            // through runOnMainThread.
            NewBookAppointmentTask task = new NewBookAppointmentTask(String.valueOf(bookItem.reservationId), new ReaderTaskCallback() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String jsonString, long requestId) {
                    try {
                        final JSONObject jsonObject = new JSONObject(jsonString);
                        int code = jsonObject.optInt("code", -1);
                        String msg = jsonObject.optString("msg");
                        // code 0 means success. Otherwise the message "已预约" marks an existing
                        // reservation, and a missing code defaults to -1, so it never counts as
                        // success.
                        if (code == 0) {
                            hasBookToOrder();
                        } else if (msg.equals("已预约")) {
                            hadBookToOrder();
                        }else {
                            anyFailed();
                        }

                    } catch (Exception e) {
                        // A reply that is not valid JSON is only logged, and the button keeps its
                        // current state.
                        Logger.e("Error", e.getMessage());
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                    // A connection error shows the no-network toast and re-enables the button.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.makeToast(ReaderApplication.getApplicationImp()
                                    , ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available),
                                    Toast.LENGTH_SHORT).show();
                            changeButtonState(true, "预约");
                        }
                    });
                }
            });
            // The task runs through the shared TaskScheduler instance.
            TaskScheduler.getInstance().addTask(task);
    }

    /**
     * 数据结构定义
     */
    private class AppointmentBookItem extends BookItem {
        public String cover;
        public long endTime;
        public int reservationCount;
        public String startTime;
        public String jumpUrl;
        public int reservationFlag;//判断是否预约
        public long bookId;
        public String title;
        public String pushName;
        public int reservationId;

        @Override
        public void parseData(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.cover = jsonObject.optString("cover");
                this.endTime = jsonObject.optLong("endTime");
                // The count comes from the key "Number" and defaults to 0, which keeps the title's
                // right part hidden.
                this.reservationCount = jsonObject.optInt("Number", 0);
                this.startTime = jsonObject.optString("startTime");
                this.jumpUrl = jsonObject.optString("qurl");
                // 1 means the user has already reserved; any other value is treated as not
                // reserved.
                this.reservationFlag = jsonObject.optInt("isReservation", 0);
                this.bookId = jsonObject.optLong("bid");
                this.title = jsonObject.optString("title");
                this.pushName = jsonObject.optString("pushName");
                this.reservationId = jsonObject.optInt("reservationId");

                // Writes the outer card's end time, which parseData and startCountDown then read.
                mEndTime = this.endTime;

                ExtendedCard extendedCard = new ExtendedCard(String.valueOf(bookId));
                extendedCard.setRemark(this.pushName);
                extendedCard.coverUrl = this.cover;

                // Each parse creates a fresh button model, replacing the one changeButtonState
                // acts on.
                buttonModel =  new ButtonItem();
                buttonModel.type = 7;
                buttonModel.extra = "预约后，本书上架自动加书架";
                // Logged-out users always see the active button, because the reservation flag is
                // consulted only after login.
                if (LoginManager.isLoggedIn()) {
                    // This reads the very object being parsed, because the outer parseData assigns
                    // bookItem before calling this method.
                    if (LimitFreeBookAppointmentCard.this.bookItem.reservationFlag == 1) {
                        buttonModel.setSelection(false, "已预约",12);
                    } else {
                        buttonModel.setSelection(true, "预约",11);
                    }
                } else {
                    buttonModel.setSelection(true, "预约",11);
                }

                // Each tap first reports a button exposure, then reserves at once when the user is
                // logged in.
                buttonModel.clickListener = new DebouncedClickListener(){
                    @Override
                    public void onDebouncedClick(View v) {
                        statButtonExposure();
                        if (LoginManager.isLoggedIn()) {
                            goOrder();
                        } else {
                            // When the user is not logged in, the reservation is queued as the
                            // activity's next task after login, and it runs only when the login
                            // result is 1.
                            LoginCallback2 loginNextTask = new LoginCallback2() {
                                @Override
                                public void onLoginResult(int resultStatus) {
                                    switch (resultStatus) {
                                        case 1:
                                            goOrder();
                                            break;
                                    }
                                }
                            };
                            // The cast requires the hosting activity to be a ReaderBaseActivity.
                            ReaderBaseActivity fromActivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                            fromActivity.setLoginNextTask(loginNextTask);
                            fromActivity.startLogin();
                        }
                    }
                };
                // The button model is attached to the extended card, which becomes this item's
                // card.
                extendedCard.item = buttonModel;
                this.card = extendedCard;
            }
        }

        private void statButtonExposure() {
            // Uses the button's tag as the stat key and -1 as the position.
            ButtonItem buttonItem = (ButtonItem)card.getItem();
            statItemExposure(buttonItem.tag,"bid",String.valueOf(bookId),-1);
        }
    }

    /**
     * 限免倒计时
     */
    public void startCountDown() {
        // Returns before the views exist, so it must be called after attachView has looked them
        // up.
        if (this.mCountDownHour == null || this.mCountDownMin == null || this.mCountDownSec == null) {
            return;
        }
        // Reused across attaches. Each tick reads the seconds left from "time", shows them, then
        // posts the next tick one second later with one less second.
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    Bundle data = message.getData();
                    long remainSeconds = data.getLong("time");
                    // At 0, the countdown row is hidden and no further tick is posted, which ends
                    // the loop.
                    if (remainSeconds != 0) {
                        formatLongToTimeStr(remainSeconds);
                        mCountDownHour.setText(mHourString);
                        mCountDownMin.setText(mMinString);
                        mCountDownSec.setText(mSecString);
                        Message obtain = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putLong("time", remainSeconds - 1);
                        obtain.setData(bundle);
                        handler.sendMessageDelayed(obtain, 1000);
                    } else if (remainSeconds == 0 && mCountDownll != null) {
                        mCountDownll.setVisibility(View.GONE);
                    }
                }
            };
        }
        if (this.handler != null) {
            // Clears pending ticks, so a second call, for example on another attach, does not run
            // two countdowns at once.
            this.handler.removeCallbacksAndMessages(null);
        }
        Message obtain = Message.obtain();
        long currentTimeMillis = System.currentTimeMillis();
        long remainMillis = this.mEndTime - currentTimeMillis;
        // Less than one second left counts as finished: the row is hidden and no tick starts.
        if (remainMillis < 1000) {
            if (mCountDownll != null) {
                mCountDownll.setVisibility(View.GONE);
            }
            return;
        }
        if (mCountDownll != null) {
            mCountDownll.setVisibility(View.VISIBLE);
        }
        Bundle bundle = new Bundle();
        // Milliseconds become whole seconds; for example, 3,725,400 ms left gives 3725, and the
        // first tick shows 01:02:05.
        bundle.putLong("time", remainMillis / 1000);
        obtain.setData(bundle);
        // A delay of 0 posts the first tick right away on the main looper.
        this.handler.sendMessageDelayed(obtain, 0);
    }

    /**
     * Splits the seconds into hours, minutes and seconds, and pads each part below 10 with a
     * leading zero. Hours are not capped, so 100 hours shows as "100". For example, 3725 gives 62
     * minutes and 5 seconds, then 62 minutes gives 1 hour and 2 minutes, so the text is "01", "02"
     * and "05".
     */
    private void formatLongToTimeStr(long seconds) {
        long hours = 0;

        long minutes = 0;

        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds = seconds % 60;
        }
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }
        if (hours < 10) {
            mHourString = "0" + hours;
        } else {
            mHourString = hours + "";
        }
        if (minutes < 10) {
            mMinString = "0" + minutes;
        } else {
            mMinString = minutes + "";
        }
        if (seconds < 10) {
            mSecString = "0" + seconds;
        } else {
            mSecString = seconds + "";
        }

    }

    /**
     * Both exposures use position -1, and the jump exposure carries no id.
     */
    private void exposure(String bid) {
        statItemExposure("bid", bid, -1);
        statItemExposure("jump", null, -1);
    }
}
