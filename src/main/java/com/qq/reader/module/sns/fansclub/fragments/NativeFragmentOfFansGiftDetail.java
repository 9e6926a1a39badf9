/*
 * Detail screen for one fans gift, with a swipe-refresh list and a submit button. Each page load
 * stores the gift item and the page arguments. The button's label and enabled state follow
 * item.status. A click goes through submitConfirm, which writes exchange keys into updateBundle
 * and hands it to GiftExchangePresenter, or starts login first. Presenter callbacks clear
 * hasAutoExchange and reload on success. When hasAutoExchange is still set at the next
 * showBasicSuccessView, the exchange is replayed once from the stored bundle.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.item.GiftItem;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.sns.fansclub.giftexchange.GiftExchangePresenter;
import com.qq.reader.module.sns.fansclub.page.FansGiftDetailPage;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;

import java.util.HashMap;

public class NativeFragmentOfFansGiftDetail extends NativeCommonSwipeRefreshListFragment {

    /**
     * Taken from the page arguments on each data arrival and sent as the gift's bid.
     */
    private String bid;
    private String giftId;
    /**
     * CTYPE from the key_data bundle, 0 when absent; passed on when jumping to the fans task
     * screen.
     */
    private int mCtype = 0;
    private Bundle mBundle = null;
    /**
     * Set only when the host is a ReaderBaseActivity; otherwise it stays null.
     */
    private ReaderBaseActivity activity;
    private Handler handler;
    private View layout_submit;
    private TextView tv_submit;
    /**
     * Gift from the latest page data; null until the first load, and it gates the button setup and
     * the view stat.
     */
    GiftItem item;
    int userVipType;
    /**
     * Attached in onCreate and detached in onDestroy.
     */
    private GiftExchangePresenter mExchangeDelagator;
    private GiftExchangePresenter.GiftExchangeListener exchangeListener;
    /**
     * Set after a logged-in submit or a successful login; cleared by every listener callback and
     * after a replay in showBasicSuccessView.
     */
    private boolean hasAutoExchange = false;//是否自动兑换
    /**
     * Written into the bundle on replay to tell the presenter whether the exchange began while
     * already logged in.
     */
    private boolean hasLoginedExchange = false;//已登录，兑换
    /**
     * Page arguments from the latest data; null until data arrives, so submitConfirm depends on a
     * completed load.
     */
    private Bundle updateBundle = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            // The fragment's real data is nested under key_data in its arguments.
            this.mBundle = this.getArguments().getBundle("key_data");
        }

        if (mBundle != null) {
            mCtype = mBundle.getInt("CTYPE", 0);
        }
        // 初始化兑换delegator
        exchangeListener = new GiftExchangePresenter.GiftExchangeListener() {
            @Override
            public void onExchangeSuccess() {
                hasAutoExchange = false;
                // Reloads so that the button shows the gift's new status.
                onUpdate();
            }

            @Override
            public void onExchangeError(String fansGiftError, int errorCode) {
                hasAutoExchange = false;
                // Error code -20 gets a dialog that offers the fans task screen; any other code
                // shows the generic not_available toast.
                if (errorCode == -20) {
                    showExchangeFailedDialog(fansGiftError);
                } else {
                    CustomToast
                            .makeToast(ReaderApplication.getApplicationImp(),
                                    ReaderApplication.getApplicationImp()
                                            .getResources()
                                            .getString(
                                                    R.string.not_available),
                                    Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUseError(String fansGiftError, int errorCode) {
                hasAutoExchange = false;
            }

            @Override
            public void onUseSuccess() {
                hasAutoExchange = false;
                onUpdate();
            }

            @Override
            public void onNetworkError() {
                hasAutoExchange = false;
            }

        };
        mExchangeDelagator = new GiftExchangePresenter();
        // attach receives the host cast directly, so the host must be a ReaderBaseActivity.
        mExchangeDelagator.attach((ReaderBaseActivity) getActivity(), exchangeListener);
        if (getActivity() instanceof ReaderBaseActivity) {
            activity = (ReaderBaseActivity) getActivity();
        }
        handler = new Handler();
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        // Every resume reloads the page, so the button reflects the current status.
        onUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mExchangeDelagator != null) {
            // The presenter is detached before the listener reference is dropped.
            mExchangeDelagator.detach();
        }
        exchangeListener = null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.native_fragment_fans_gift_detail_layout;
    }

    @Override
    protected String getListViewCrashTag() {
        return null;
    }

    protected TextView mTitleView;

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        View back = rootView.findViewById(R.id.profile_header_left_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If onBackPress does not consume the tap, the host activity is finished.
                    if (!onBackPress()) {
                        getActivity().finish();
                    }
                    StatProxy.onClick(v);
                }
            });
        }
        mTitleView = (TextView) rootView.findViewById(R.id.profile_header_title);
        tv_submit = (TextView) rootView.findViewById(R.id.btn_submit);
        layout_submit = rootView.findViewById(R.id.layout_submit);
    }


    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();

        // An empty or missing title keeps the title view's current text.
        String title = mHoldPage.getArguments().getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
    }

    @Override
    protected boolean interceptHandleNewData() {
        return true;
    }

    @Override
    protected boolean onHandleNewData(NativePage nativePage, boolean isPreload) {
        // Load-more pages are appended; anything else, including null, goes to fillData.
        if (nativePage != null && mHoldPage != null && nativePage.isLoadMorePage()) {
            mHoldPage.addMore(nativePage);
        } else {
            mHoldPage.fillData(nativePage);
        }
        // The cast requires the held page to be a FansGiftDetailPage.
        FansGiftDetailPage page = (FansGiftDetailPage) mHoldPage;
        item = page.giftInfo;

        if (mHoldPage.getArguments() != null) {
            // When the arguments are null, bid and updateBundle keep their earlier values.
            bid = mHoldPage.getArguments().getString("bid");
            updateBundle = mHoldPage.getArguments();
        }
        return true;
    }

    @Override
    protected void showBasicFailedView() {
        super.showBasicFailedView();
        // The submit area is hidden on failure, so no exchange can start without data.
        if (layout_submit != null)
            layout_submit.setVisibility(View.GONE);
    }

    @Override
    protected void notifyXListFooterSuccess() {
        // The footer is hidden on success instead of being updated.
        if (mXListView != null)
            mXListView.hideFooter();
    }

    @Override
    protected void showBasicSuccessView() {
        super.showBasicSuccessView();
        // For example, a logged-out tap on "兑换" starts login, result 1 arms the flag, and here the
        // next load replays the exchange with hasLoginedExchange false, then disarms the flag.
        if (mExchangeDelagator != null && hasAutoExchange && updateBundle != null && mHoldPage instanceof FansGiftDetailPage) {
            updateBundle.putBoolean("hasLoginedExchange", hasLoginedExchange);
            updateBundle.putString("tag", "detail");
            mExchangeDelagator.handleEvent(updateBundle);
            hasAutoExchange = false;
        }
        updateSubmitButton();
        if (layout_submit != null)
            layout_submit.setVisibility(View.VISIBLE);

        // Logs a view stat with the gift id each time the success view shows with an item.
        if (item != null) {
            HashMap<String, String> statParams = new HashMap<>();
            statParams.put("gift_id", String.valueOf(item.giftId));
            RDM.stat("event_Z245", statParams, ReaderApplication
                    .getApplicationImp());
        }
    }

    private void updateSubmitButton() {
        if (mHoldPage != null && mHoldPage instanceof FansGiftDetailPage && item != null) {
            tv_submit.setEnabled(true);
            // Status 0 shows "兑换", 1 shows "使用", 2 shows "使用中" disabled, and 3 shows "今天已兑换，明天再来"
            // disabled; any other value keeps the previous label with the button enabled.
            if (item.status == 0) {
                tv_submit.setText("兑换");
            } else if (item.status == 1) {
                tv_submit.setText("使用");
            } else if (item.status == 2) {
                tv_submit.setText("使用中");
                tv_submit.setEnabled(false);
            } else if (item.status == 3) {
                tv_submit.setText("今天已兑换，明天再来");
                tv_submit.setEnabled(false);
            }
            // The debounced listener is replaced on every success view and reads the item field
            // when clicked.
            tv_submit.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    NativeFragmentOfFansGiftDetail.this.submitConfirm(item);
                }
            });
        }
    }


    public void showExchangeFailedDialog(final String id) {
        final Activity activity = getActivity();
        // The dialog opens only for a non-empty id on a live activity.
        if (!TextUtils.isEmpty(id) && activity != null
                && !activity.isFinishing()) {
            AlertDialog dialog = new AlertDialog.AlertDialogBuilder(activity)
                    .setTitle(ReaderApplication.getApplicationImp().getResources().getString(
                            R.string.fans_gift_exchange_failed_dialog_title))
                    .setMessage(ReaderApplication.getApplicationImp().getResources().getString(
                            R.string.fans_gift_exchange_failed_dialog_content))
                    .setPositiveButton(ReaderApplication.getApplicationImp().getResources().getString(
                            R.string.fans_gift_exchange_failed_dialog_positive_text),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        Activity activity = getActivity();
                                        if (activity != null
                                                && !activity.isFinishing()
                                                && !TextUtils.isEmpty(id)) {
                                            // The id is parsed as a long here, so it must be
                                            // numeric; the task screen opens scrolled to the day
                                            // task.
                                            JumpUtil.goToFansTask(activity, Long
                                                    .parseLong(id), mCtype,
                                                    NativeFragmentOfFansTask.SCROLL_DAY_TASK, null);
                                        }
                                    }
                                }
                            })
                    .setNegativeButton(ReaderApplication.getApplicationImp().getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }).create();
            // The activity is checked again before the dialog is shown.
            if (getActivity() != null && !getActivity().isFinishing()
                    && dialog != null) {
                dialog.show();
            }
        }
    }

    private void submitConfirm(final GiftItem item) {
        // The exchange-click stat fires only for status 0.
        if (item.status == 0) {
            HashMap<String, String> statParams = new HashMap<>();
            statParams.put("gift_id", String.valueOf(item.giftId));
            RDM.stat("event_Z246", statParams, ReaderApplication.getApplicationImp());
        }
        // updateBundle is non-null here only if the arguments were present when item was set in
        // onHandleNewData.
        updateBundle.putString(
                "FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_ID",
                String.valueOf(item.giftId));
        updateBundle.putString(
                "FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_BID",
                bid);

        // Status 0 selects an exchange and 1 selects a use; any other status leaves whatever event
        // type the bundle already holds.
        if (item.status == 0) {
            updateBundle.putString(
                    "FANS_GIFT_EXCHANGE_EVENT_TYPE",
                    "FANS_GIFT_EXCHANGE_EVENT_EXCHANGE");
        } else if (item.status == 1) {
            updateBundle.putString(
                    "FANS_GIFT_EXCHANGE_EVENT_TYPE",
                    "FANS_GIFT_EXCHANGE_EVENT_USE");
        }
        // The pay source and the integer gift id are written on every submit.
        updateBundle.putString("type_paysource", "by021");
        updateBundle.putInt("gift_id", item.giftId);
        if (mExchangeDelagator != null) {
            if (LoginManager.isLoggedIn()) {
                updateBundle.putString("tag", "detail");
                mExchangeDelagator.handleEvent(updateBundle);
                // Set so the reload after this exchange replays it from showBasicSuccessView,
                // unless onExchangeSuccess or a failure clears the flag first.
                hasAutoExchange = true;
                // Arms the replay path and records that the user was already logged in.
                hasLoginedExchange = true;
            } else {
                // Marks an exchange that began with a login, which a later replay passes to the
                // presenter.
                hasLoginedExchange = false;
                Activity activity = getActivity();
                // No login starts if the host is not a ReaderBaseActivity or is finishing.
                if (activity != null
                        && activity instanceof ReaderBaseActivity
                        && !activity.isFinishing()) {
                    ReaderBaseActivity readerBase = (ReaderBaseActivity) activity;
                    LoginCallback2 loginNextTask = new LoginCallback2() {
                        @Override
                        public void onLoginResult(int resultCode) {
                            switch (resultCode) {
                                case 1:
                                    // Login only arms the flag; the exchange itself runs from
                                    // showBasicSuccessView after the next successful load.
                                    hasAutoExchange = true;
                                    break;
                            }
                        }
                    };
                    readerBase.setLoginNextTask(loginNextTask);
                    readerBase.startLogin();
                }
            }
        }
    }

}
