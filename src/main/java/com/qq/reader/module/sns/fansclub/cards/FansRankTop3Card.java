/*
 * Shows the top three members of a fans ranking, each with an avatar, nickname, activity-point
 * total and a per-slot button, and lets the current user either PK a listed member or join the
 * ranking through a vote dialog. parseData keeps at most three records, and attachView binds them,
 * first setting button labels and enabled states in setButtonStatus and then filling the slots in
 * setViewValue. A PK tap asks FansRankPkTask for a price quote; network callbacks only post
 * messages to mHandler, so dialogs, toasts and animations all run in handleMessage. refreshData,
 * called from outside the card, splices the current user into the cached list, re-sorts it and
 * posts MESSAGE_PK_RECOMPSE_FINIESH, which shows a result dialog and then a rank-icon animation.
 * mHandler is created in attachView, and every callback skips posting while it is null, so results
 * that arrive before the first attach are dropped.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.VoteTask;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.fansclub.activity.FansRankActivity;
import com.qq.reader.module.sns.fansclub.dialog.RankPurchaseDialog;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansTask;
import com.qq.reader.module.sns.fansclub.helper.FansTextFormatter;
import com.qq.reader.module.sns.fansclub.item.FansBalanceItem;
import com.qq.reader.module.sns.fansclub.item.FansMemberItem;
import com.qq.reader.module.sns.fansclub.task.FansRankPkTask;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.DismissDelegate;
import com.tencent.util.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that handleMessage is the single place where task results turn
 * into UI changes; the WeakReferenceHandler is built with this card as its callback.
 */
public class FansRankTop3Card extends BaseCard implements Handler.Callback {
    /**
     * Message codes handled in handleMessage; task callbacks post these rather than touching views
     * directly.
     */
    private static final int MESSAGE_PK_DIALOG = 1001;
    private static final int MESSAGE_PK_REWARD_PAY_OK = 1002;
    private static final int MESSAGE_PK_REWARD_PAY_FAILED = 1003;
    private static final int MESSAGE_PK_RECOMPSE_FINIESH = 1004;
    private static final int MESSAGE_PK_NOSUPPORT_REWARD = 1005;
    private static final int MESSAGE_PK_ERROR_NEED_REFRESH = 1006;
    /**
     * Caps the number of parsed records, and matches the length of each slot id array below.
     */
    private static final int MAX_TOPLEN = 3;
    /**
     * Position codes compared with the result of isNo, which returns 1, 2 or 4 for list index 0, 1
     * or 2.
     */
    private static final int STATUS_NO1 = 0x1;
    private static final int STATUS_NO2 = 0x2;
    private static final int STATUS_NO3 = 0x4;
    /**
     * Created lazily in attachView; each sender checks it for null, so no message is queued before
     * the card is first attached.
     */
    private WeakReferenceHandler mHandler;
    /**
     * Set by parseData when the server returned more than MAX_TOPLEN records, and read by
     * attachView to show the bottom divider.
     */
    private boolean isShowBottomDivider = false;
    private long mBid;
    private String mTag;
    /**
     * Ordered top list, with index 0 as first place; replaced by each parseData and changed in
     * place by refreshData.
     */
    private ArrayList<FansMemberItem> mPersons;
    /**
     * The current user's entry, given by the constructor; refreshData and updateCurrentUserInfo
     * rewrite its ranking, inTop flag and num.
     */
    private FansMemberItem mCurUserInfo;
    /**
     * Member whose PK button was last tapped; its ranking picks the price-dialog title suffix and
     * the pk_pos sent after payment.
     */
    private FansMemberItem mPkUserInfo = new FansMemberItem();
    /**
     * Last quote received from FansRankPkTask; its num is added to the current user's total and it
     * is bound into RankPurchaseDialog.
     */
    private FansBalanceItem mFanskValueInfo = new FansBalanceItem();
    /**
     * When 9, setButtonStatus hides every slot button; the value is also passed to
     * JumpUtil.goToFansTask.
     */
    private int cType;
    /**
     * Parallel id arrays: index i in each array belongs to slot i, and all of them hold three
     * entries.
     */
    private static final int[] img_icon_res_ids = new int[]{R.id.img_user_icon_1, R.id.img_user_icon_2,
            R.id.img_user_icon_3};
    private static final int[] tv_name_res_ids = new int[]{R.id.tv_name_1, R.id.tv_name_2, R.id.tv_name_3};
    private static final int[] btn_pk_rank_ids = new int[]{R.id.btn_pk_rank1, R.id.btn_pk_rank2, R.id.btn_pk_rank3};
    private static final int[] img_rank_ids = new int[]{R.id.img_user_rank_icon_1, R.id.img_user_rank_icon_2,
            R.id.img_user_rank_icon_3};
    private static final int[] tv_amount_res_ids = new int[]{R.id.tv_amount_1, R.id.tv_amount_2, R.id.tv_amount_3};


    /**
     * Only stores context for later; parsing and view binding happen in parseData and attachView.
     */
    public FansRankTop3Card(BaseNativePage baseNativePage, String str, long bid, String tag,
                            FansMemberItem curUserInfo, int ctpye) {
        super(baseNativePage, str);
        mCurUserInfo = curUserInfo;
        mBid = bid;
        mTag = tag;
        cType = ctpye;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fans_rank_top3_layout;
    }

    /**
     * Builds mPersons from page.record and returns false only when "page" is absent; a missing or
     * empty record array still returns true with an empty list. For example, five records give
     * mPersons the first three and turn the bottom divider on.
     */
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        boolean result = false;
        mPersons = new ArrayList<>();
        JSONObject jsonPage = jsonObject.optJSONObject("page");
        if (jsonPage != null) {
            JSONArray jsonRecord;
            jsonRecord = jsonPage.optJSONArray("record");
            if (jsonRecord != null && jsonRecord.length() > 0) {
                for (int i = 0; i < jsonRecord.length(); i++) {
                    // The loop walks every record but keeps only indices 0 to 2; the divider test
                    // below uses the full array length, not mPersons.size().
                    if (i < MAX_TOPLEN) {
                        JSONObject item = jsonRecord.optJSONObject(i);
                        FansMemberItem fansMemberItem = new FansMemberItem();
                        fansMemberItem.parseData(item);
                        mPersons.add(fansMemberItem);
                    }
                }
                if (jsonRecord.length() > MAX_TOPLEN) {
                    isShowBottomDivider = true;
                } else {
                    isShowBottomDivider = false;
                }
                result = true;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Order matters: setButtonStatus sets the button labels before setViewValue reads them to
     * choose which exposure event to report.
     */
    @Override
    public void attachView() {
        if (mHandler == null) {
            mHandler = new WeakReferenceHandler(this);
        }
        View sep = ViewHolderUtils.findCachedView(getCardRootView(), R.id.view_bottom_divider);
        if (isShowBottomDivider) {
            sep.setVisibility(View.VISIBLE);
        } else {
            sep.setVisibility(View.GONE);
        }
        setButtonStatus();
        setViewValue();

    }

    /**
     * Binds the three slots in order. Slots beyond mPersons get a placeholder nickname and a null
     * button tag, and doBtnRealPk ignores a null tag, so PK taps on empty slots do nothing.
     */
    private void setViewValue() {
        for (int i = 0; i < img_icon_res_ids.length; i++) {
            ImageView img_icon = ViewHolderUtils.findCachedView(getCardRootView(), img_icon_res_ids[i]);
            TextView tv_name = ViewHolderUtils.findCachedView(getCardRootView(), tv_name_res_ids[i]);
            TextView tv_coin = ViewHolderUtils.findCachedView(getCardRootView(), tv_amount_res_ids[i]);
            Button btn_pk = ViewHolderUtils.findCachedView(getCardRootView(), btn_pk_rank_ids[i]);
            // The listener is set again on every bind; DebouncedClickListener filters rapid repeat
            // taps before doButtonOpt runs.
            btn_pk.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    doButtonOpt(v);
                }
            });

            if (i < mPersons.size()) {
                FansMemberItem item = mPersons.get(i);
                if (item != null) {
                    tv_name.setText(item.getNick());
                    // The tag carries the member through doButtonOpt into doBtnRealPk, which
                    // stores it as mPkUserInfo.
                    btn_pk.setTag(item);
                    final boolean isManito;
                    // Both branches format the count with the same suffix; a zero count is written
                    // out as "0".
                    if (item.getNum() != 0) {
                        tv_coin.setText(FansTextFormatter.buildHighlightedText(getEvnetListener()
                                .getFromActivity(), "", item.getNum() + "", "\u6d3b\u8dc3\u70b9"));
                    } else {
                        tv_coin.setText(FansTextFormatter.buildHighlightedText(getEvnetListener()
                                .getFromActivity(), "", "0", "\u6d3b\u8dc3\u70b9"));
                    }
                    ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(item.getIcon(), img_icon,
                            ImageOptionsProvider.getInstance().getUserCenterAvatarOptions());
                    // Captured as a final local for the avatar click listener; only the value 1
                    // counts as true.
                    isManito = item.getIsManito() == 1 ? true : false;
                    img_icon.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            JumpUtil.goUserOrAuthorHomePage(getEvnetListener().getFromActivity(), isManito, ""
                                            + item.getUid(),
                                    "" + item.getAuthorId(), item.getIcon(), item.getNick());
                        }
                    });
                }
            } else {
                tv_name.setText("\u865a\u4f4d\u4ee5\u5f85");
                btn_pk.setTag(null);
            }
            // Reports an exposure event for the button based on the label setButtonStatus just
            // set, using one event per label.
            if (btn_pk.getText().toString().equals("\u8e22\u699c")) {
                RDM.stat("event_Z288", null, ReaderApplication.getApplicationImp());
            } else if (btn_pk.getText().toString().equals("\u4e0a\u699c")) {
                RDM.stat("event_Z290", null, ReaderApplication.getApplicationImp());
            }
        }
    }

    /**
     * Dispatches on the button's label, not its slot: one label sends the button tag to
     * doBtnRealPk, the other starts the vote flow in doBtnRealUpRank, and any other text does
     * nothing.
     */
    private void doButtonOpt(View v) {
        Button btn = (Button) v;
        if (btn.getText().toString().equals("\u8e22\u699c")) {
            doBtnRealPk(btn.getTag());
            RDM.stat("event_Z289", null, ReaderApplication.getApplicationImp());
        } else if (btn.getText().toString().equals("\u4e0a\u699c")) {
            doBtnRealUpRank();
            RDM.stat("event_Z291", null, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * When logged in, opens the vote dialog. Otherwise it registers a login callback whose result
     * 1 refreshes all tabs instead of resuming the vote, and login starts only if the host
     * activity is a ReaderBaseActivity.
     */
    private void doBtnRealUpRank() {
        if (LoginManager.isLoggedIn()) {
            doUpListRank();
        } else {
            LoginCallback2 loginCallback = new LoginCallback2() {
                @Override
                public void onLoginResult(int i) {
                    switch (i) {
                        case 1:
                            refreshAllTabData();
                            break;
                        default:
                            break;
                    }
                }
            };
            Activity activity = getEvnetListener().getFromActivity();
            if (activity instanceof ReaderBaseActivity) {
                ((ReaderBaseActivity) activity).setLoginNextTask(loginCallback);
                ((ReaderBaseActivity) activity).startLogin();
            }
        }
    }

    /**
     * When logged in, stores the tapped member and requests a quote; a null tag from an empty slot
     * is ignored. When logged out, it runs the same login flow as doBtnRealUpRank, and the PK is
     * not resumed after login.
     */
    private void doBtnRealPk(Object tag) {
        if (LoginManager.isLoggedIn()) {
            if (tag != null) {
                mPkUserInfo = new FansMemberItem();
                // A tag of any other type leaves mPkUserInfo as a fresh FansMemberItem, whose uid
                // is then sent as the target.
                if(tag instanceof  FansMemberItem) {
                    mPkUserInfo = (FansMemberItem)tag;
                }

                goPurchaseFansValues();
            }
        } else {
            LoginCallback2 loginCallback = new LoginCallback2() {
                @Override
                public void onLoginResult(int i) {
                    switch (i) {
                        case 1:
                            refreshAllTabData();
                            break;
                        default:
                            break;
                    }
                }
            };
            Activity activity = getEvnetListener().getFromActivity();
            if (activity instanceof ReaderBaseActivity) {
                ((ReaderBaseActivity) activity).setLoginNextTask(loginCallback);
                ((ReaderBaseActivity) activity).startLogin();
            }
        }
    }

    /**
     * Asks the host page, through doFunction, to reload every tab; it does nothing when no event
     * listener is attached.
     */
    private void refreshAllTabData() {
        if (getEvnetListener() != null) {
            Bundle b = new Bundle();
            b.putBoolean("refresh_all_tab", true);
            getEvnetListener().doFunction(b);
        }
    }

    /**
     * Requests a PK quote for book mBid against the tapped member (touid stays 0 if mPkUserInfo is
     * null). Result code 0 parses the quote and posts MESSAGE_PK_DIALOG; -4 posts
     * MESSAGE_PK_NOSUPPORT_REWARD; -3 posts MESSAGE_PK_ERROR_NEED_REFRESH. Any other code, a JSON
     * parse failure or a connection error posts 10004, which shows a generic toast.
     */
    private void goPurchaseFansValues() {
        long touid = 0;
        if (mPkUserInfo != null) {
            touid = mPkUserInfo.getUid();
        }
        FansRankPkTask task = new FansRankPkTask(mBid, touid, mTag, new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String str, long j) {
                try {
                    JSONObject obj = new JSONObject(str);
                    if (obj != null) {
                        int code = obj.optInt("code");
                        if (code == 0) {
                            // The shared field is replaced before posting, so the dialog,
                            // refreshData and the RankPurchaseDialog binding all see this quote.
                            mFanskValueInfo = new FansBalanceItem();
                            mFanskValueInfo.parseData(obj);
                            if (mHandler != null) {
                                // The quote also rides in msg.obj; createPurchaseFansValueDialog
                                // reads it from there rather than from the field.
                                Message msg = mHandler.obtainMessage(MESSAGE_PK_DIALOG);
                                msg.obj = mFanskValueInfo;
                                mHandler.sendMessage(msg);
                            }
                        } else if (code == -4) {
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage(MESSAGE_PK_NOSUPPORT_REWARD);
                                mHandler.sendMessage(msg);
                            }
                        } else if (code == -3) {
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage(MESSAGE_PK_ERROR_NEED_REFRESH);
                                mHandler.sendMessage(msg);
                            }

                        } else {
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage(10004);
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage(10004);
                        mHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(10004);
                    mHandler.sendMessage(msg);
                }
            }
        });
        task.setFailedType(0);
        // The task is configured first and then queued on the shared TaskScheduler; the callbacks
        // run when it completes.
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * The join path skips the quote step entirely and goes straight to the vote dialog with panel
     * style 0.
     */
    private void doUpListRank() {
        showVoteDialogFragment(0, mBid);
    }

    /**
     * Forwards the book id and panel style, plus the fixed arguments 6, 0 and null, to
     * JumpUtil.openVoteDialog on the host activity.
     */
    public void showVoteDialogFragment(int panelStyle, long bid) {
        JumpUtil.openVoteDialog(getEvnetListener().getFromActivity(), bid, panelStyle, 6, 0, null);
    }

    /**
     * Returns true for every code, including ones with no case, so the handler treats every
     * message as consumed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Only reports event_Z292 with origin "6"; this class never posts 1232 itself, but
            // getHandler exposes mHandler to other code.
            case 1232: {
                HashMap<String, String> statParams = new HashMap<>();
                statParams.put("origin", "6");
                RDM.stat("event_Z292",
                        statParams, ReaderApplication.getApplicationImp());
                break;
            }

            // Builds the price dialog from the quote in msg.obj; a null result (no activity, wrong
            // object or an inflate failure) shows nothing.
            case MESSAGE_PK_DIALOG: {
                AlertDialog dialog = createPurchaseFansValueDialog(msg.obj);
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                    RDM.stat("event_Z295", null, ReaderApplication.getApplicationImp());
                }
                break;
            }
            // After a successful vote, sends the target's ranking before the PK to the host as
            // pk_pos, but only for ranks 1 to 3; tapping the second-place member sends pk_pos = 2.
            case MESSAGE_PK_REWARD_PAY_OK: {
                int pos = mPkUserInfo.getRanking();
                if (pos > 0 && pos <= 3) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("pk_pos", pos);
                    getEvnetListener().doFunction(bundle);
                }
                break;
            }
            case MESSAGE_PK_REWARD_PAY_FAILED: {
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication
                        .getApplicationImp().getResources().getString(R.string.not_available), 0).show();
                break;
            }
            // arg1 is the new rank posted by refreshData. The dialog shows the current user and
            // the quote, and its dismiss listener starts showAnimation(rank). The delayed task
            // closes it after 3000 ms, which also fires the animation through the same listener.
            case MESSAGE_PK_RECOMPSE_FINIESH: {
                int rank = msg.arg1;
                RankPurchaseDialog rankPurchaseDialog =
                        new RankPurchaseDialog(getEvnetListener().getFromActivity());
                if (rankPurchaseDialog != null && !rankPurchaseDialog.isShowing()) {
                    rankPurchaseDialog.bind(mCurUserInfo, mFanskValueInfo);
                    rankPurchaseDialog.setOnDismissListener(new DismissDelegate() {
                        @Override
                        public NightModeUtil getDismissTask() {
                            return rankPurchaseDialog.getNightModeUtil();
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            super.onDismiss(dialog);
                            showAnimation(rank);
                        }
                    });
                    rankPurchaseDialog.show();
                }
                // Dismiss errors inside the delayed task are swallowed so the handler keeps
                // running.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (rankPurchaseDialog != null && rankPurchaseDialog.isShowing()) {
                                rankPurchaseDialog.dismiss();
                            }
                        } catch (Exception e) {

                        }
                    }
                }, 3000L);
                RDM.stat("event_Z297", null, ReaderApplication.getApplicationImp());
                break;
            }
            // Shown when the quote request returned -4; the dialog offers a jump to the fans task
            // page.
            case MESSAGE_PK_NOSUPPORT_REWARD: {
                AlertDialog dialog = getNoSupportRewardDialog();
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                break;
            }
            // After the toast, only the current tab is reloaded, unlike the login path, which
            // reloads all tabs.
            case MESSAGE_PK_ERROR_NEED_REFRESH: {
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication
                        .getApplicationImp().getResources().getString(R.string.not_available), 0).show();
                if (getEvnetListener() != null) {
                    Bundle b = new Bundle();
                    b.putBoolean("refresh_current_tab", true);
                    getEvnetListener().doFunction(b);
                }
                break;
            }
            // Shared failure path for unknown result codes, JSON errors and connection errors from
            // goPurchaseFansValues.
            case 10004: {
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication
                        .getApplicationImp().getResources().getString(R.string.not_available), 0).show();
                break;
            }
        }
        return true;
    }

    /**
     * Returns null when value is not a FansBalanceItem, no activity is available, or inflating and
     * binding throws. A balance in [0, price) counts as insufficient and gives a single button
     * that calls charge(price); any other balance, including a negative one, gives confirm
     * (doPayFansRank) and cancel. For example, balance 50 and price 100 take the charge path,
     * while balance 100 and price 100 take the confirm path.
     */
    private AlertDialog createPurchaseFansValueDialog(Object value) {
        AlertDialog dialog = null;
        FansBalanceItem fansValue;
        if (value != null && value instanceof FansBalanceItem) {
            fansValue = (FansBalanceItem) value;
            if (fansValue != null && getEvnetListener() != null && getEvnetListener().getFromActivity
                    () != null) {
                dialog = new AlertDialog.AlertDialogBuilder(getEvnetListener().getFromActivity())
                        .create();
                // Final alias so the button listeners can dismiss the dialog they belong to.
                final AlertDialog pkDialog = dialog;
                try {
                    View view = LayoutInflater.from(getEvnetListener().getFromActivity()).inflate
                            (R.layout.fansvalue_buy_view, null);
                    TextView tvNeedPrice = (TextView) view.findViewById(R.id.fans_rank_pk_dialog_nend_price);
                    tvNeedPrice.setText(fansValue.getPrice() + "");
                    TextView tvOwnPrice = (TextView) view.findViewById(R.id.fans_rank_pk_dialog_balance);
                    tvOwnPrice.setText(fansValue.getBalance() + "\u4e66\u5e01");
                    TextView tvFansValue = (TextView) view.findViewById(R.id.fans_rank_pk_dialog_num);
                    TextView tvTips = (TextView) view.findViewById(R.id.fans_rank_pk_dialog_tip);
                    tvTips.setText(fansValue.getTips());
                    tvFansValue.setText(fansValue.getNum() + "");
                    pkDialog.setCanceledOnTouchOutside(true);
                    pkDialog.setCustomView(view);
                    // The title suffix comes from the target's ranking, and it stays empty for
                    // ranks outside 1 to 3 or when no target is set.
                    String endString = "";
                    if(mPkUserInfo != null) {
                        endString = getDialogTitleEndString(mPkUserInfo.getRanking());
                    }
                    pkDialog.setTitle(ReaderApplication.getApplicationImp().getString(R.string
                            .fans_rank_pk_dialog_title
                    ) + endString);

                    if (fansValue.getBalance() >= 0 && fansValue.getBalance() < fansValue
                            .getPrice()) {
                        // The dialog is dismissed before charging, so after a successful top-up
                        // charge's callback fetches a fresh quote and a new dialog.
                        pkDialog.setPositiveButton(R.string.alert_dialog_buy_balance_insufficient, new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dlg, int which) {
                                        if (pkDialog != null) {
                                            pkDialog.dismiss();
                                        }
                                        charge(fansValue.getPrice());
                                    }
                                });
                        pkDialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable
                                .selector_orange_button);
                    } else {
                        pkDialog.setPositiveButton(R.string.alert_dialog_buy_confirm, new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                                if (pkDialog != null) {
                                    pkDialog.dismiss();
                                }
                                // Pays with the quote captured when the dialog was built, not with
                                // whatever mFanskValueInfo holds at click time.
                                doPayFansRank(fansValue);
                                RDM.stat("event_Z296", null, ReaderApplication
                                        .getApplicationImp());
                            }
                        });

                        pkDialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                                if (pkDialog != null) {
                                    pkDialog.dismiss();
                                }
                            }
                        });
                    }
                    // Button backgrounds are set after either branch has added its buttons.
                    pkDialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.selector_orange_button);
                    pkDialog.setButtonBackground(DialogInterface.BUTTON_NEGATIVE, R.drawable.selector_white_button);
                }catch (Exception e){
                    Logger.e("Error", e.getMessage());
                    dialog = null;
                }
            }
        }

        return dialog;
    }

    /**
     * Builds the -4 dialog, or returns null without an activity. Confirm dismisses it and, if the
     * activity is still alive, opens the fans task page scrolled to the daily tasks for mBid and
     * cType; cancel only dismisses.
     */
    private AlertDialog getNoSupportRewardDialog() {
        AlertDialog dialog = null;
        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
            dialog = new AlertDialog.AlertDialogBuilder(getEvnetListener().getFromActivity())
                    .setTitle(ReaderApplication.getApplicationImp().getString(R.string
                            .fans_rank_nosupport_dialog_title))
                    .setMessage(ReaderApplication.getApplicationImp().getString(R.string
                            .fans_rank_nosupport_dialog_content))
                    .setPositiveButton(ReaderApplication.getApplicationImp().getString(R.string
                            .fans_rank_nosupport_dialog_positive), new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (dialogInterface != null) {
                                        dialogInterface.dismiss();
                                        Activity activity = getEvnetListener().getFromActivity();
                                        if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty("" + mBid)) {
                                            JumpUtil.goToFansTask(activity, mBid, cType, NativeFragmentOfFansTask.SCROLL_DAY_TASK, null);
                                        }
                                    }
                                }
                            })
                    .setNegativeButton(ReaderApplication.getApplicationImp().getResources().getString(R.string.cancel),
                            new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int which) {
                                    if (dlg != null) {
                                        dlg.dismiss();
                                    }
                                }
                            }).create();
        }
        return dialog;
    }

    /**
     * Starts a top-up of valuePrice, then registers a ResultCallback on the host FansRankActivity.
     * A result of 1 calls goPurchaseFansValues again to get a fresh quote. If the host is any
     * other activity, the charge still starts but no callback is registered.
     */
    public void charge(int valuePrice) {
        new JSPay(getEvnetListener().getFromActivity()).startCharge(getEvnetListener()
                .getFromActivity(), valuePrice, "", 0);
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(int result) {
                switch (result) {
                    case 1:
                        goPurchaseFansValues();
                        break;
                    default:
                        break;
                }
            }
        };
        if (getEvnetListener().getFromActivity() != null && getEvnetListener().getFromActivity
                () instanceof FansRankActivity) {
            ((FansRankActivity) getEvnetListener().getFromActivity()).setTop3Card(resultCallback);
        }
    }

    /**
     * Returns 0 before the first parseData, when mPersons is still null.
     */
    public int getCardDataSize() {
        return mPersons != null ? mPersons.size() : 0;
    }

    /**
     * Updates the cached list in place after the current user rises to rank, without reloading. A
     * user already listed overwrites their old slot, pushes down the members they pass, and the
     * list is re-sorted. A user not yet listed is inserted at index rank-1, the members below move
     * down one place, and a fourth entry is dropped. MESSAGE_PK_RECOMPSE_FINIESH is posted for any
     * non-empty list, and an exception calls onFailure.
     */
    public void refreshData(int rank, RefreshCallback refreshCallback) {
        try {
            if (mPersons != null && mPersons.size() > 0) {
                // isInTop3List also sets the user's inTop flag when it finds them.
                if (isInTop3List()) {//用户已在top3
                    if (mPersons.size() == 2) {//有2个人，从第2名升至第1名
                        // With two members, only a move from second to first changes the list; any
                        // other rank falls through to the sort and the post unchanged.
                        if (rank == 1 && mCurUserInfo.getRanking() == 2) {//用户从第二升至第一
                            updateCurrentUserInfo(rank);
                            mPersons.set(1, mCurUserInfo);
                            if (mPersons.get(0) != null) {
                                mPersons.get(0).setRanking(2);
                            }
                        }
                    } else if (mPersons.size() == 3) {//有3个人，从第2、3名上升
                        if (mCurUserInfo.getRanking() == 3) {
                            if (rank == 1) {//用户从第三名直接升至第1名
                                updateCurrentUserInfo(rank);
                                mPersons.set(2, mCurUserInfo);
                                if (mPersons.get(0) != null) {
                                    mPersons.get(0).setRanking(2);
                                }
                                if (mPersons.get(1) != null) {
                                    mPersons.get(1).setRanking(3);
                                }
                            } else if (rank == 2) {//用户从第3名直接升至第2名
                                updateCurrentUserInfo(rank);
                                mPersons.set(2, mCurUserInfo);
                                if (mPersons.get(1) != null) {
                                    mPersons.get(1).setRanking(3);
                                }
                            }
                        } else if (mCurUserInfo.getRanking() == 2) {//用户从第二升至第一
                            if (rank == 1) {
                                updateCurrentUserInfo(rank);
                                mPersons.set(1, mCurUserInfo);
                                if (mPersons.get(0) != null) {
                                    mPersons.get(0).setRanking(2);
                                }
                            }
                        }
                    }
                    // Collections.sort uses FansMemberItem's natural ordering, so the slot that
                    // was overwritten moves to its new position.
                    Collections.sort(mPersons);
                } else {//用户不在top3
                    // Example: with three members and rank 1, rankings become 2, 3 and 4, the user
                    // is inserted at index 0, and the fourth entry is trimmed below.
                    if (rank == 1) {
                        if (mPersons.size() == 1) {
                            if (mPersons.get(0) != null) {
                                mPersons.get(0).setRanking(2);
                            }
                        } else if (mPersons.size() == 2) {
                            if (mPersons.get(0) != null) {
                                mPersons.get(0).setRanking(2);
                            }
                            if (mPersons.get(1) != null) {
                                mPersons.get(1).setRanking(3);
                            }
                        } else if (mPersons.size() == 3) {
                            if (mPersons.get(0) != null) {
                                mPersons.get(0).setRanking(2);
                            }
                            if (mPersons.get(1) != null) {
                                mPersons.get(1).setRanking(3);
                            }
                            if (mPersons.get(2) != null) {
                                mPersons.get(2).setRanking(4);
                            }
                        }
                        // rank-1 is the insertion index, so rank 1 goes to index 0.
                        mPersons.add(rank - 1, mCurUserInfo);
                        updateCurrentUserInfo(rank);
                    } else if (rank == 2) {
                        if (mPersons.size() == 2) {
                            if (mPersons.get(1) != null) {
                                mPersons.get(1).setRanking(3);
                            }
                        } else if (mPersons.size() == 3) {
                            if (mPersons.get(1) != null) {
                                mPersons.get(1).setRanking(3);
                            }
                            if (mPersons.get(2) != null) {
                                mPersons.get(2).setRanking(4);
                            }
                        }
                        mPersons.add(rank - 1, mCurUserInfo);
                        updateCurrentUserInfo(rank);
                    } else if (rank == 3) {
                        if (mPersons.size() == 3) {
                            if (mPersons.get(2) != null) {
                                mPersons.get(2).setRanking(4);
                            }
                        }
                        mPersons.add(rank - 1, mCurUserInfo);
                        updateCurrentUserInfo(rank);
                    }
                    // Keeps the list at three entries; onSuccess is called only on this trim, not
                    // on any other path.
                    if (mPersons.size() > 3) {
                        mPersons.remove(mPersons.size() - 1);
                        refreshCallback.onSuccess();
                    }
                }

                // The rank travels in arg1 so the result dialog can animate the matching slot.
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(MESSAGE_PK_RECOMPSE_FINIESH);
                    msg.arg1 = rank;
                    mHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            refreshCallback.onFailure();
        }
    }

    /**
     * Marks the current user as listed at rank and adds the quote's num to their total; for
     * example, 120 plus a quote of 50 gives 170.
     */
    private void updateCurrentUserInfo(int rank) {
        mCurUserInfo.setRanking(rank);
        mCurUserInfo.setInTop(true);
        if (mFanskValueInfo != null) {
            long fanskValue = mFanskValueInfo.getNum();
            mCurUserInfo.setNum(fanskValue + mCurUserInfo.getNum());
        }
    }

    /**
     * Matches entries by uid. When it finds the user it sets inTop to true, and it never clears
     * the flag. mPersons must be non-null because it is iterated directly.
     */
    public boolean isInTop3List() {
        boolean result = false;
        for (FansMemberItem item : mPersons) {
            if (item.getUid() == mCurUserInfo.getUid()) {
                mCurUserInfo.setInTop(true);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Does nothing without a root view. When cType is 9, all three buttons are hidden. Otherwise,
     * if the user is listed, every label becomes the PK label and a button is enabled only for
     * members ranked above the user. If the user is not listed, all buttons are enabled, filled
     * slots get the PK label and empty slots get the join label; for example, two members give PK,
     * PK, join.
     */
    public void setButtonStatus() {
        if (getCardRootView() != null) {
            Button rank_first = ViewHolderUtils.findCachedView(getCardRootView(), btn_pk_rank_ids[0]);
            Button rank_second = ViewHolderUtils.findCachedView(getCardRootView(), btn_pk_rank_ids[1]);
            Button rank_third = ViewHolderUtils.findCachedView(getCardRootView(), btn_pk_rank_ids[2]);

            if (cType == 9) {
                rank_first.setVisibility(View.GONE);
                rank_second.setVisibility(View.GONE);
                rank_third.setVisibility(View.GONE);
            } else {
                if (mCurUserInfo.isInTop()) {//用户已经在top3中
                    rank_first.setText("\u8e22\u699c");
                    rank_second.setText("\u8e22\u699c");
                    rank_third.setText("\u8e22\u699c");
                    if (mPersons.size() >= 3) {//已上满
                        //判断当前用户是第几名
                        int status = isNo(mPersons, mCurUserInfo);
                        // With a full list: first place disables all three buttons, second place
                        // enables only the first, third place enables the first two, and an
                        // unmatched user (-1) enables all three.
                        if (status == STATUS_NO1) {
                            rank_first.setEnabled(false);
                            rank_second.setEnabled(false);
                            rank_third.setEnabled(false);
                        } else if (status == STATUS_NO2) {
                            rank_first.setEnabled(true);
                            rank_second.setEnabled(false);
                            rank_third.setEnabled(false);
                        } else if (status == STATUS_NO3) {
                            rank_first.setEnabled(true);
                            rank_second.setEnabled(true);
                            rank_third.setEnabled(false);
                        } else {
                            rank_first.setEnabled(true);
                            rank_second.setEnabled(true);
                            rank_third.setEnabled(true);
                        }
                    } else {
                        //判断当前用户是第几名
                        int status = isNo(mPersons, mCurUserInfo);
                        // With fewer than three members, a single-member list disables every
                        // button; a status with no branch here leaves each button's enabled state
                        // as it was.
                        if (mPersons.size() == 1) {
                            rank_first.setEnabled(false);
                            rank_second.setEnabled(false);
                            rank_third.setEnabled(false);
                        } else if (status == STATUS_NO1) {
                            rank_first.setEnabled(false);
                            rank_second.setEnabled(false);
                            rank_third.setEnabled(false);
                        } else if (status == STATUS_NO2) {
                            rank_first.setEnabled(true);
                            rank_second.setEnabled(false);
                            rank_third.setEnabled(false);
                        }
                    }
                } else {
                    rank_first.setEnabled(true);
                    rank_second.setEnabled(true);
                    rank_third.setEnabled(true);
                    if (mPersons.size() < 3) {

                        if (mPersons.size() == 0) {
                            rank_first.setText("\u4e0a\u699c");
                            rank_second.setText("\u4e0a\u699c");
                            rank_third.setText("\u4e0a\u699c");
                        } else if (mPersons.size() == 1) {
                            rank_first.setText("\u8e22\u699c");
                            rank_second.setText("\u4e0a\u699c");
                            rank_third.setText("\u4e0a\u699c");
                        } else {
                            rank_first.setText("\u8e22\u699c");
                            rank_second.setText("\u8e22\u699c");
                            rank_third.setText("\u4e0a\u699c");
                        }
                    } else {
                        rank_first.setText("\u8e22\u699c");
                        rank_second.setText("\u8e22\u699c");
                        rank_third.setText("\u8e22\u699c");
                    }

                }
            }
        }
    }

    /**
     * Returns the title suffix for ranks 1 to 3 and an empty string for any other rank.
     */
    private String getDialogTitleEndString(int rank) {
        String result = "";
        if (rank == 1) {
            result = ",\u76f4\u5347\u699c\u9996";
        } else if (rank == 2) {
            result = ",\u76f4\u5347\u699c\u773c";
        } else if (rank == 3) {
            result = ",\u76f4\u5347\u63a2\u82b1";
        }
        return result;
    }

    /**
     * Finds the item's index in the list by uid and returns 1, 2 or 4 for index 0, 1 or 2,
     * matching the STATUS constants. It returns -1 for a null or empty list or when there is no
     * match, and it assumes the entries are non-null.
     */
    private int isNo(ArrayList<FansMemberItem> persons, FansMemberItem item) {
        if (persons == null || persons.size() <= 0) {
            return -1;
        }
        if (persons.size() >= 1 && persons.get(0).getUid() == item.getUid()) {
            return 1;
        }
        if (persons.size() >= 2 && persons.get(1).getUid() == item.getUid()) {
            return 2;
        }
        if (persons.size() >= 3 && persons.get(2).getUid() == item.getUid()) {
            return 4;
        }
        return -1;
    }

    /**
     * Ranks 2 and 3 pulse that slot's rank icon; rank 1 pulses the first rank icon and the shine
     * background together. Any rank of 0 or below, or above 3, does nothing.
     */
    private void showAnimation(int rank) {
        if (rank <= img_rank_ids.length) {
            if (rank == 2 || rank == 3) {
                ImageView imageView = ViewHolderUtils.findCachedView(getCardRootView(), img_rank_ids[rank -
                        1]);
                ObjectAnimator objectAnimator = ScaleAni(imageView);
                // A repeat count of 3 plays the 600 ms pulse four times, about 2.4 s in total.
                objectAnimator.setRepeatCount(3);
                objectAnimator.start();
            } else if (rank == 1) {
                ImageView user_rank_icon = ViewHolderUtils.findCachedView(getCardRootView(),
                        img_rank_ids[rank - 1]);
                ImageView img_user_icon_shine_bg = ViewHolderUtils.findCachedView(getCardRootView(),
                        R.id.img_user_icon_shine_bg_1);
                ObjectAnimator objectAnimator1 = ScaleAni(user_rank_icon);
                ObjectAnimator objectAnimator2 = ScaleAni(img_user_icon_shine_bg);
                objectAnimator1.setRepeatCount(3);
                objectAnimator2.setRepeatCount(3);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(objectAnimator1, objectAnimator2);
                set.start();
            }
        }
    }

    /**
     * Scales the view on both axes from 1 down to 0.2 at 40% of the run and back to 1 at 80%, then
     * holds; over 600 ms that is the smallest size at 240 ms and full size again at 480 ms.
     */
    public ObjectAnimator ScaleAni(View v) {
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe
                .ofFloat(0f, 1f), Keyframe.ofFloat(0.4f, 0.2f), Keyframe.ofFloat(0.8f, 1f), Keyframe
                .ofFloat(1f, 1f));
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe
                .ofFloat(0f, 1f), Keyframe.ofFloat(0.4f, 0.2f), Keyframe.ofFloat(0.8f, 1f), Keyframe
                .ofFloat(1f, 1f));
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v, pvhScaleX, pvhScaleY);
        objectAnimator.setDuration(600);
        return objectAnimator;
    }

    /**
     * Submits a VoteTask for mBid at the quoted price. Any received response posts
     * MESSAGE_PK_REWARD_PAY_OK without inspecting its content; only a connection error posts
     * MESSAGE_PK_REWARD_PAY_FAILED.
     */
    private void doPayFansRank(final FansBalanceItem fansValue) {
        VoteTask voteTask = new VoteTask(0, mBid, -1, fansValue.getPrice(), new ReaderTaskCallback() {
                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask paramReaderProtocolTask,
                                                        String jsonString, long paramLong) {
                        if (mHandler != null) {
                            Message message = mHandler.obtainMessage(MESSAGE_PK_REWARD_PAY_OK);
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onConnectionError(ReaderProtocolTask paramReaderProtocolTask,
                                                  Exception paramException) {
                        if (mHandler != null) {
                            Message message = mHandler.obtainMessage(MESSAGE_PK_REWARD_PAY_FAILED);
                            mHandler.sendMessage(message);
                        }
                    }
                }
        );
        TaskScheduler.getInstance().addTask(voteTask);
    }

    /**
     * Returns null until attachView has run once.
     */
    public WeakReferenceHandler getHandler() {
        return mHandler;
    }

    /**
     * Passed to refreshData, which reports the outcome of the list update through it.
     */
    public interface RefreshCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Registered on FansRankActivity by charge; a result of 1 makes the card request a fresh
     * quote.
     */
    public interface ResultCallback {
        void onResult(int result);
    }

}
