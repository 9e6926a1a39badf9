/*
 * Shows one book in a timed sale and moves its action button through the sale's phases. attachView
 * compares the clock with the bound view model's start and end times. Before the start, a
 * background check of the device reminder picks between a set-reminder button and an already-set
 * button. Inside the window the button claims the book, logging in first if needed. Claims and
 * reminder adds or deletes run as scheduled tasks whose results go back to the UI thread through
 * runOnMainThread before the shared ButtonItem changes and the item view is redrawn.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.ServerUrl;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.LoginNextTask;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.LimitTimeDiscountBuyTask;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.PermissionConstants;
import com.qq.reader.common.utils.ReminderUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.module.bookstore.qnative.activity.NativeLimitTimeDiscountBuyActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.model.ButtonItem;
import com.qq.reader.module.bookstore.qnative.card.book.BookCardViewModel;
import com.qq.reader.module.bookstore.qnative.card.base.CardViewModelBase;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.callback.PermissionCallback;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class SingleBookSeckillCard extends BaseCard {
    /**
     * Filled only by bindViewModel, and dereferenced without checks by attachView and the button
     * handlers, so a model must be bound before the card is attached.
     */
    private BookCardViewModel mCardViewModel;
    private SingleBookItemView singleBookItemView;
    /**
     * Starts true and is cleared by the first exposure report, so each card instance reports its
     * exposure at most once however often it is re-attached.
     */
    private boolean mIsNeedStatAlg;
    /**
     * Set by attachView; statExposure reports nothing until this is true, so calls made before the
     * view exists are ignored.
     */
    private boolean mIsAttached;

    public SingleBookSeckillCard(BaseNativePage nativePage, String key) {
        super(nativePage, key);
        this.mIsNeedStatAlg = true;
        this.mIsAttached = false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_single_book;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        if (this.mCardViewModel != null) {
            this.mCardViewModel.parse(jSONObject);
        }
        JSONObject optJSONObject = jSONObject.optJSONObject("stat_params");
        if (optJSONObject != null) {
            setColumnId(optJSONObject.optString("origin"));
            return true;
        }
        return true;
    }

    @Override
    public void bindViewModel(CardViewModelBase cardViewModelBase) {
        if (cardViewModelBase instanceof BookCardViewModel) {
            this.mCardViewModel = (BookCardViewModel) cardViewModelBase;
        }
    }

    @Override
    public void attachView() {
        // The shared divider is hidden for this card.
        ViewHolderUtils.findCachedView(getCardRootView(), R.id.qr_card_common_divider).setVisibility(View.GONE);
        // Set before statExposure at the end of this method, so the first attach can already
        // report exposure.
        this.mIsAttached = true;
        this.singleBookItemView = (SingleBookItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_content);
        this.singleBookItemView.setViewData(this.mCardViewModel.getViewData());
        this.singleBookItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleBookSeckillCard.this.goToDetail(SingleBookSeckillCard.this.mCardViewModel);
                StatProxy.onClick(view);
            }
        });
        // This ButtonItem is the object the item view draws from, so tag, count, selected and
        // clickListener changes show only after refresh or refreshBottom.
        final ButtonItem buttonItem = (ButtonItem) this.singleBookItemView.getSingleBookModel().getItem();
        // With start 1000 and end 2000, a clock of 500 takes the reminder branch, 1500 takes the
        // claim branch, and 2500 takes neither, leaving the button as the view data built it.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis < this.mCardViewModel.getStartTime()) {
            // Before the sale starts: show either the reminder button or the already-reminded state
            final ReminderUtil.ReminderEvent reminderEvent = new ReminderUtil.ReminderEvent();
            reminderEvent.id = String.valueOf(this.mCardViewModel.getBookId());
            reminderEvent.startTime = this.mCardViewModel.getStartTime();
            // The reminder lookup runs on a scheduled IO task rather than the UI thread, and the
            // button is only changed once the result is posted back.
            ReaderIOTask checkReminderTask = new ReaderIOTask() {
                @Override
                public void run() {
                    final boolean hasReminder = ReminderUtil.hasReminder(reminderEvent);
                    // If the activity is gone, runOnMainThread drops this runnable and the button
                    // keeps its view-data state.
                    SingleBookSeckillCard.this.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (hasReminder) {
                                SingleBookSeckillCard.this.setButtonHasReminder(buttonItem);
                            } else {
                                SingleBookSeckillCard.this.setButtonReminder(buttonItem);
                            }
                        }
                    });
                }
            };
            TaskScheduler.getInstance().addTask(checkReminderTask);
        } else if (currentTimeMillis < this.mCardViewModel.getEndTime()) {
            buttonItem.clickListener = new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    // Logs the click with the label shown at that moment, before any claim changes
                    // it.
                    SingleBookSeckillCard.this.statItemClick(buttonItem.tag, "bid", String.valueOf(SingleBookSeckillCard.this.mCardViewModel.getBookId()), SingleBookSeckillCard.this.mShowIndexOnPage);
                    if (LoginManager.isLoggedIn()) {
                        SingleBookSeckillCard.this.setButtonBuy(buttonItem);
                        return;
                    }
                    // Only login result 1 starts the claim; any other result leaves the button
                    // untouched.
                    LoginNextTask loginNextTask = new LoginNextTask() {
                        @Override
                        public void onLoginResult(int i) {
                            switch (i) {
                                case 1:
                                    SingleBookSeckillCard.this.setButtonBuy(buttonItem);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    // Assumes the hosting activity is a ReaderBaseActivity; the claim resumes from
                    // onLoginResult after login finishes.
                    ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) SingleBookSeckillCard.this.getEvnetListener().getFromActivity();
                    readerBaseActivity.setLoginNextTask(loginNextTask);
                    readerBaseActivity.startLogin();
                }
            };
            // Redraws the whole item so the newly set click listener takes effect.
            this.singleBookItemView.refresh();
        }
        // Runs on every attach; the flags inside statExposure keep it to one report.
        statExposure();
    }

    /**
     * Logs the click, then opens the book detail page with a JSON stat extension that carries the
     * book id under ext_info_id, itemid and alg, plus the model's origin. Any exception from
     * building the JSON or jumping is logged and swallowed, so a failed jump leaves the user on
     * this page.
     */
    private void goToDetail(BookCardViewModel bookCardViewModel) {
        statItemClick("bid", String.valueOf(bookCardViewModel.getBookId()), this.mShowIndexOnPage);
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("ext_info_id", bookCardViewModel.getBookId());
            jSONObject.put("itemid", bookCardViewModel.getBookId());
            jSONObject.put("alg", bookCardViewModel.getBookId());
            jSONObject.put("origin", bookCardViewModel.getOrigin());
            JumpUtil.goBookDetail(getEvnetListener().getFromActivity(), String.valueOf(bookCardViewModel.getBookId()), jSONObject.toString(), (Bundle) null, (JumpActivityParameter) null);
        } catch (Exception e) {
            Logger.e("LimitTimeDiscountBuyCard", e.getMessage());
        }
    }

    public void statExposure() {
        // The cast happens before the guard below, so every call requires the host to be a
        // NativeLimitTimeDiscountBuyActivity.
        int currentPageIndex = ((NativeLimitTimeDiscountBuyActivity) getEvnetListener().getFromActivity()).getCurrentPageIndex();
        // Reports only when the view is attached, no report has been made yet, and the activity's
        // current page index equals the page index the model belongs to.
        if (this.mIsAttached && this.mIsNeedStatAlg && currentPageIndex == this.mCardViewModel.getPageIndex()) {
            String feedStatString = getFeedStatString();
            if (!TextUtils.isEmpty(feedStatString)) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("event_feed_exposure", feedStatString);
                StatisticsManager.getInstance().commit("event_feed_exposure", hashMap);
            }
            // Cleared even when the feed string was empty, so the item exposure below still fires
            // exactly once.
            this.mIsNeedStatAlg = false;
            statItemExposure("bid", String.valueOf(this.mCardViewModel.getBookId()), this.mShowIndexOnPage);
        }
    }

    /**
     * Builds "bookId:1|statInfo|", so book 123 with stat info abc gives "123:1|abc|". Returns an
     * empty string with no model, which suppresses the feed exposure event.
     */
    private String getFeedStatString() {
        if (this.mCardViewModel == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(this.mCardViewModel.getBookId()).append(":").append(1).append("|").append(this.mCardViewModel.getStatInfo()).append("|");
        return sb.toString();
    }

    /**
     * Posts the runnable to the UI thread of the hosting activity. With no listener or no activity
     * the runnable is dropped silently, so callers get no feedback in that case.
     */
    private void runOnMainThread(Runnable runnable) {
        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
            getEvnetListener().getFromActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Shows a toast formatted with the model's claim limit and puts back the claim label with
     * selected true, so the button can be pressed again.
     */
    private void hasGetCheckLimit(final ButtonItem buttonItem) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), String.format(ReaderApplication.getApplicationImp().getResources().getString(R.string.limit_time_discount_buy_get_check_limit_tip), Integer.valueOf(SingleBookSeckillCard.this.mCardViewModel.getClaimLimit())), 0).show();
                SingleBookSeckillCard.this.refreshButton("免费领", true);
            }
        });
    }

    /**
     * Shows a toast and sets the sold-out label with selected false, so the button stays in that
     * state.
     */
    private void hasNoneBookToBuy(ButtonItem buttonItem) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.limit_time_discount_buy_has_none_book), 0).show();
                SingleBookSeckillCard.this.refreshButton("已抢光", false);
            }
        });
    }

    /**
     * Shared error path for failed claims and shelf adds: shows a server error toast and puts back
     * the claim label with selected true so the user can retry.
     */
    private void anyFailed() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.author_edit_fenda_server_error), 0).show();
                SingleBookSeckillCard.this.refreshButton("免费领", true);
            }
        });
    }

    /**
     * Starts a claim: the in-progress label is set and the view refreshed at once, while the
     * request runs as a scheduled task whose callback decides the final label.
     */
    private void setButtonBuy(final ButtonItem buttonItem) {
        RDM.stat("event_D305", null, ReaderApplication.getApplicationImp());
        buttonItem.tag = "领取中...";
        ReaderTaskCallback callback = new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, final String str, long j) {
                try {
                    // A reply without a code reads as -1 and falls to the generic failure branch;
                    // non-JSON replies throw and end there too.
                    int optInt = new JSONObject(str).optInt("code", -1);
                    if (optInt == 0) {
                        // On code 0 the book is added to the shelf first; only a successful add
                        // opens the detail page, broadcasts a refresh and disables the button with
                        // the claimed label.
                        new JSAddToBookShelf(SingleBookSeckillCard.this.getEvnetListener().getFromActivity()).addByIdWithCallBack(String.valueOf(SingleBookSeckillCard.this.mCardViewModel.getBookId()), "1", new JSAddToBookShelf.AddShelfCallback() {
                            @Override
                            public void onSuccess() {
                                JumpUtil.goBookDetail(SingleBookSeckillCard.this.getEvnetListener().getFromActivity(), String.valueOf(SingleBookSeckillCard.this.mCardViewModel.getBookId()), (String) null, (Bundle) null, (JumpActivityParameter) null);
                                SingleBookSeckillCard.this.reloadNetData();
                                SingleBookSeckillCard.this.refreshButton("已领取", false);
                            }

                            @Override
                            public void onFail() {
                                SingleBookSeckillCard.this.anyFailed();
                            }
                        });
                    } else if (optInt == -1006) {
                        SingleBookSeckillCard.this.hasNoneBookToBuy(buttonItem);
                    } else if (optInt == -1009) {
                        SingleBookSeckillCard.this.hasGetCheckLimit(buttonItem);
                    } else {
                        SingleBookSeckillCard.this.anyFailed();
                    }
                } catch (Exception e) {
                    Logger.e("Error", e.getMessage());
                    SingleBookSeckillCard.this.anyFailed();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exc) {
                // On a network failure the claim label is put back and enabled so the claim can be
                // retried.
                SingleBookSeckillCard.this.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available), 0).show();
                        SingleBookSeckillCard.this.refreshButton("免费领", true);
                    }
                });
            }
        };
        LimitTimeDiscountBuyTask limitTimeDiscountBuyTask = new LimitTimeDiscountBuyTask(String.valueOf(this.mCardViewModel.getBookId()), callback);
        TaskScheduler.getInstance().addTask(limitTimeDiscountBuyTask);
        this.singleBookItemView.refresh();
    }

    /**
     * Sends the refresh action as a broadcast from the hosting activity; nothing is sent when no
     * activity is available.
     */
    private void reloadNetData() {
        Intent intent = new Intent("BROADCAST_ACTION_FORCE_TO_REFRESH");
        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
            getEvnetListener().getFromActivity().sendBroadcast(intent);
        }
    }

    /**
     * Sets the reminder label and count and replaces the click handler, then redraws only the
     * bottom part of the item.
     */
    private void setButtonReminder(final ButtonItem buttonItem) {
        buttonItem.tag = "开启提醒";
        buttonItem.count = 11;
        buttonItem.clickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Writing the reminder needs calendar permission on Android 6.0 and later
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ActivityCompat.checkSelfPermission(SingleBookSeckillCard.this.getEvnetListener().getFromActivity(), "android.permission.READ_CALENDAR") != 0) {
                        ActivityCompat.requestPermissions(SingleBookSeckillCard.this.getEvnetListener().getFromActivity(), PermissionConstants.CALENDAR_PERMISSIONS, 99);
                        PermissionCallback permissionCallback = new PermissionCallback() {
                            @Override
                            public void onDenied() {
                            }

                            @Override
                            public void onGranted() {
                                SingleBookSeckillCard.this.openRemind(buttonItem);
                            }
                        };
                        ((NativeLimitTimeDiscountBuyActivity) SingleBookSeckillCard.this.getEvnetListener().getFromActivity()).setPermissionCallback(permissionCallback);
                    } else {
                        SingleBookSeckillCard.this.openRemind(buttonItem);
                    }
                } else {
                    SingleBookSeckillCard.this.openRemind(buttonItem);
                }
                // Runs in every branch, including while the permission prompt is still open, and
                // logs the label current at click time.
                SingleBookSeckillCard.this.statItemClick(buttonItem.tag, "bid", String.valueOf(SingleBookSeckillCard.this.mCardViewModel.getBookId()), SingleBookSeckillCard.this.mShowIndexOnPage);
            }
        };
        this.singleBookItemView.refreshBottom();
    }

    /**
     * Re-reads the ButtonItem from the view's model rather than taking one as a parameter, sets
     * its label and selected flag, and redraws only the bottom.
     */
    private void refreshButton(String str, boolean z) {
        ButtonItem buttonItem = (ButtonItem) this.singleBookItemView.getSingleBookModel().getItem();
        buttonItem.tag = str;
        buttonItem.selected = z;
        this.singleBookItemView.refreshBottom();
    }

    /**
     * Builds a calendar reminder for the sale and adds it in the background. The button is marked
     * unselected while the add runs, and set back to selected after the result arrives whether or
     * not the add succeeded.
     */
    private void openRemind(final ButtonItem bottomWithButtonModel) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("origin", String.valueOf(this.mCardViewModel.getStartTime()));
        RDM.stat("event_D306", hashMap, ReaderApplication.getApplicationImp());
        bottomWithButtonModel.selected = false;
        final ReminderUtil.ReminderEvent reminderEvent = new ReminderUtil.ReminderEvent();
        reminderEvent.id = String.valueOf(this.mCardViewModel.getBookId());
        reminderEvent.startTime = this.mCardViewModel.getStartTime();
        reminderEvent.endTime = this.mCardViewModel.getEndTime();
        // The reminder title is the string resource formatted with the book's title from the
        // model.
        reminderEvent.title = String.format(ReaderApplication.getApplicationImp().getResources().getString(R.string.limit_time_discount_buy_reminder_title), new Object[]{this.mCardViewModel.getBookItem().title});
        String str = "androidqqreader50://nativepage/LimitTimeDiscountBuy?starttime=" + reminderEvent.startTime + "&bids=" + this.mCardViewModel.getBookId();
        try {
            // The inner deep link, for example with starttime=5000 and bids=42, is URL-encoded so
            // its own separators do not split the outer query. If encoding fails the raw string is
            // used.
            str = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
        reminderEvent.description = ServerUrl.REMIND_JUMP_URL + "?bid=" + this.mCardViewModel.getBookId() + "&url=" + str;
        ReaderIOTask addReminderTask = new ReaderIOTask() {
            @Override
            public void run() {
                // On success the button switches to the already-set state and a confirmation toast
                // is shown; on failure only an error toast appears. Either way the item is fully
                // redrawn.
                final boolean added = ReminderUtil.addReminder(reminderEvent);
                SingleBookSeckillCard.this.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (added) {
                            SingleBookSeckillCard.this.setButtonHasReminder(bottomWithButtonModel);
                            CustomToast.makeToast(ReaderApplication.getApplicationImp(), String.format(ReaderApplication.getApplicationImp().getResources().getString(R.string.limit_time_discount_buy_reminder_set_successful), new Object[]{3}), 0).show();
                        } else {
                            CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.user_interactive_privacy_update_server_error), 0).show();
                        }
                        bottomWithButtonModel.selected = true;
                        SingleBookSeckillCard.this.singleBookItemView.refresh();
                    }
                });
            }
        };
        TaskScheduler.getInstance().addTask(addReminderTask);
        this.singleBookItemView.refresh();
    }

    /**
     * Sets the already-set label and count. Its click handler deletes the reminder matching the
     * book id and start time in the background, then either returns to the set-reminder state with
     * a cancel toast or shows an error toast.
     */
    private void setButtonHasReminder(final ButtonItem buttonItem) {
        buttonItem.tag = "已开启";
        buttonItem.count = 12;
        buttonItem.clickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("origin", String.valueOf(SingleBookSeckillCard.this.mCardViewModel.getStartTime()));
                RDM.stat("event_D307", hashMap, ReaderApplication.getApplicationImp());
                // Unselected during the delete and set back to selected once the result arrives,
                // whatever that result is.
                buttonItem.selected = false;
                final ReminderUtil.ReminderEvent reminderEvent = new ReminderUtil.ReminderEvent();
                reminderEvent.id = String.valueOf(SingleBookSeckillCard.this.mCardViewModel.getBookId());
                reminderEvent.startTime = SingleBookSeckillCard.this.mCardViewModel.getStartTime();
                ReaderIOTask deleteReminderTask = new ReaderIOTask() {
                    @Override
                    public void run() {
                        final boolean deleted = ReminderUtil.deleteReminder(reminderEvent);
                        SingleBookSeckillCard.this.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (deleted) {
                                    SingleBookSeckillCard.this.setButtonReminder(buttonItem);
                                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.limit_time_discount_buy_reminder_cancel), 0).show();
                                } else {
                                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.user_interactive_privacy_update_server_error), 0).show();
                                }
                                buttonItem.selected = true;
                                SingleBookSeckillCard.this.singleBookItemView.refresh();
                            }
                        });
                    }
                };
                TaskScheduler.getInstance().addTask(deleteReminderTask);
                // The delete is asynchronous, so this logs the label present at click time, before
                // the delete result changes it.
                SingleBookSeckillCard.this.statItemClick(buttonItem.tag, "bid", String.valueOf(SingleBookSeckillCard.this.mCardViewModel.getBookId()), SingleBookSeckillCard.this.mShowIndexOnPage);
            }
        };
        // Full refresh so the new label, count and listener all take effect.
        this.singleBookItemView.refresh();
    }
}
