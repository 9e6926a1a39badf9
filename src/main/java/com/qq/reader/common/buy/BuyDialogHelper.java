/*
 * Builds and drives a purchase confirmation dialog for a book or chapter, and reports what the
 * user chose through a listener. BuyInfo is filled from a BookOrderTask or BookChapterInfo, and
 * then works out the price to pay, whether a discount applies, and how the voucher balance
 * compares with that price. showBuyDialog inflates the view, fills it from a BuyInfo, picks button
 * labels and handlers by origin and balance state, and sends a show statistic. updateVoucherState
 * can run later on the shown dialog: it refreshes the stored balance, updates the balance text
 * and, when the balance total changed, rewires the buttons for the new state.
 */
package com.qq.reader.common.buy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.charge.voucher.VoucherHelper;
import com.qq.reader.common.charge.voucher.model.VoucherSelection;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookchapter.online.BookChapterInfo;
import com.qq.reader.module.bookstore.qnative.format.BookOrderTask;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.AlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the activity, the dialog it fills, the listener and the last BuyInfo shown; the dialog and
 * info are shared by showBuyDialog, the click handlers and updateVoucherState.
 */
public class BuyDialogHelper {
    /**
     * Price and balance model for one purchase; payPrice, discounted, vipDiscount, balanceState
     * and shortfall are derived by init, so they are stale until init or a fill method runs.
     */
    public static class BuyInfo {
        private String bookName;
        private int price;
        private int discount;
        private String discountText;
        private int maxDiscount;
        private String discountDesc;
        private int vipPrice;

        /**
         * Amount actually charged; it is only recomputed when chargeType is 1001, so for other
         * charge types it keeps whatever setPayPrice or earlier state left.
         */
        private int payPrice;
        private boolean discounted;
        private boolean vipDiscount;

        /**
         * Never null from the start; refreshVoucher copies into this instance rather than
         * replacing it.
         */
        private VoucherSelection voucherBalance = new VoucherSelection();
        private boolean subscription;
        /**
         * True when the last refresh brought a different voucher total; updateVoucherState rewires
         * the buttons only in that case.
         */
        private boolean balanceChanged;
        /**
         * Takes the values 0, 1 and 2 listed in computeBalanceState; it stays 0 while the total or
         * payPrice is negative.
         */
        private int balanceState;
        /**
         * Coins still missing when the balance is short; it keeps its old value when the state
         * cannot be worked out.
         */
        private int shortfall;
        /**
         * Origin 1 shows the dialog without price and balance rows and with tip-based buttons.
         */
        private int origin;
        private int chargeType;
        private boolean vipOpen = false;

        /**
         * Copies the order task's fields, then runs init so derived prices and balance state match
         * them; a null task leaves the object untouched and init is not called.
         */
        public void fillFromBookStoreItem(BookOrderTask bookOrderTask, VoucherSelection voucherBalance, int origin, int chargeType) {
            if (bookOrderTask != null) {
                this.bookName = bookOrderTask.getBookName();
                this.price = bookOrderTask.getPrice();
                this.discount = bookOrderTask.getDiscount();
                this.discountText = bookOrderTask.getDiscountText();
                this.maxDiscount = bookOrderTask.getMaxDiscount();
                this.discountDesc = bookOrderTask.getDiscountDesc();
                this.vipPrice = bookOrderTask.getVipPrice();
                String tipDesc = bookOrderTask.getTypeCode();
                // Subscription only when the type code equals "19200" exactly; a null or empty
                // code gives false.
                this.subscription = TextUtils.isEmpty(tipDesc) ? false : "19200".equals(tipDesc);
                this.init(voucherBalance, origin, chargeType);
            }
        }

        /**
         * Maps the chapter info's getters onto the same fields as the BookOrderTask overload, then
         * runs init; a null argument changes nothing.
         */
        public void fillFromBookStoreItem(BookChapterInfo bookOrderTask, VoucherSelection voucherBalance, int origin, int chargeType) {
            if (bookOrderTask != null) {
                this.bookName = bookOrderTask.getBookCover();
                this.price = bookOrderTask.getStartOffset();
                this.discount = bookOrderTask.getMaxCount();
                this.discountText = bookOrderTask.getSourceName();
                this.maxDiscount = bookOrderTask.getSortOrder();
                this.discountDesc = bookOrderTask.getBookSource();
                this.vipPrice = bookOrderTask.getEndOffset();
                this.subscription = bookOrderTask.isSpecialChannel();
                this.init(voucherBalance, origin, chargeType);
            }
        }


        /**
         * Order matters: computePrice must run before refreshVoucher, because the balance state
         * compares the voucher total with the payPrice just computed.
         */
        public void init(VoucherSelection voucherBalance, int origin, int chargeType) {
            this.origin = origin;
            this.chargeType = chargeType;
            computePrice();
            this.refreshVoucher(voucherBalance);
        }

        /**
         * Resets both discount flags, then applies the discount rate, the max-discount cap and the
         * VIP price in that order, each only lowering payPrice; for example, price 100 and
         * discount 80 give 80, maxDiscount 50 lowers it to 50, and vipPrice 30 lowers it to 30 and
         * sets vipDiscount.
         */
        private void computePrice() {
            this.discounted = false;
            this.vipDiscount = false;
            // Starting point for charge type 1001 is the full price; the later steps can only
            // lower it.
            if (this.chargeType == 1001) {
                this.payPrice = this.price;
            }

            // Discount of 100 or more with no cap and no VIP price means no discount; any one of
            // the three being set marks the book discounted, even for other charge types.
            if (this.discount >= 100 && this.maxDiscount <=0 && this.vipPrice <=0) {
                //没有折扣
            } else {
                this.discounted = true;
                if (this.chargeType == 1001) {
                    // Integer arithmetic truncates: price 99 at discount 50 gives 4950 / 100 = 49.
                    this.payPrice = this.price * this.discount / 100;
                    // A positive cap replaces the discounted price only when it is lower, and its
                    // description replaces the discount text.
                    if (this.maxDiscount > 0 && this.maxDiscount < this.payPrice) {
                        this.payPrice = this.maxDiscount;
                        this.discountText = this.discountDesc;
                    }
                    // The VIP price wins when it is lower than a positive payPrice, or whenever
                    // payPrice is 0; so with payPrice 0 and vipPrice 10 the charge rises to 10.
                    if (this.vipPrice > 0 && ((this.payPrice > 0 && this.vipPrice < this.payPrice) || this.payPrice == 0)) {
                        this.payPrice = this.vipPrice;
                        this.discountText = this.discountDesc;
                        this.vipDiscount = true;
                    }
                }
            }
        }

        /**
         * Compares the stored balance with the incoming one before it is overwritten; both null
         * counts as unchanged, one null counts as changed, otherwise only the totals are compared.
         */
        private void updateBalanceState(VoucherSelection newBalance) {
            if (voucherBalance == null && newBalance == null) {
                balanceChanged = false;
            } else if (voucherBalance != null && newBalance != null) {
                balanceChanged = voucherBalance.getTotal() != newBalance.getTotal();
            } else {
                balanceChanged = true;
            }
        }

        /**
         * Classifies the balance against payPrice, e.g. total 30 and payPrice 50 give state 2 with
         * shortfall 20, while total 60 gives state 1 and shortfall 0.
         */
        private void computeBalanceState() {
            if (voucherBalance != null) {
                int total = voucherBalance.getTotal();
                balanceState = 0;     //0 未知， 1 余额充足， 2 余额不足
                // A negative total or payPrice leaves the state at 0 and shortfall untouched.
                if (total >= 0 && payPrice >= 0) {
                    if (total < payPrice) {
                        balanceState = 2;
                        shortfall = payPrice - total;
                    } else {
                        balanceState = 1;
                        shortfall = 0;
                    }
                }
            }
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public String getBookName() {
            return bookName;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public void setPayPrice(int payPrice) {
            this.payPrice = payPrice;
        }

        public void setDiscountText(String discountText) {
            this.discountText = discountText;
        }

        public void setMaxDiscount(int maxDiscount) {
            this.maxDiscount = maxDiscount;
        }

        public int getPayPrice(){
            return this.payPrice;
        }

        public String getDiscountText(){
            return this.discountText;
        }
        public void setDiscountDesc(String discountDesc) {
            this.discountDesc = discountDesc;
        }
        public int getPrice() {
            return price;
        }
        public boolean isDiscounted() {
            return discounted;
        }
        public boolean isVipDiscount() {
            return vipDiscount;
        }

        /**
         * Must detect the change first, then copy, then classify; copying first would make the old
         * and new totals always match.
         */
        private void refreshVoucher(VoucherSelection voucherSelection) {
            updateBalanceState(voucherSelection);
            this.voucherBalance.copyFrom(voucherSelection);
            computeBalanceState();
        }

        public VoucherSelection getVoucherBalance() {
            return voucherBalance;
        }

        public boolean isSubscription() {
            return subscription;
        }

        /**
         * Clamps a negative shortfall to 0 and stores the clamped value back.
         */
        public int getShortfall() {
            if (this.shortfall < 0)
                this.shortfall = 0;
            return this.shortfall;
        }

        public boolean isBalanceChanged() {
            return balanceChanged;
        }

        public int getBalanceState() {
            return balanceState;
        }

        public int getChargeType() {
            return chargeType;
        }

        public int getOrigin() {
            return origin;
        }

        public boolean isVipOpen() {
            return vipOpen;
        }

        public void setVipOpen(boolean state) {
            this.vipOpen = state;
        }
    }

    /**
     * Callback for the dialog's outcome; onBuy receives the subscription flag, pay price,
     * shortfall, the auto-pay checkbox state and the VIP-open flag.
     */
    public interface BuyListener {
        void onBuy(boolean subscription, int price, int shortfall, boolean autopay, boolean openVIP);

        void onCancel();
    }

    private AlertDialog dialog;
    private BuyListener listener;
    private Activity activity;
    private BuyInfo buyInfo;

    /**
     * The dialog may be null here; showBuyDialog then does nothing until setDialog supplies one.
     */
    public BuyDialogHelper(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void setListener(BuyListener listener) {
        this.listener = listener;
    }

    /**
     * Returns silently when the dialog or info is null; otherwise it stores the info, which
     * updateVoucherState and the report methods read, so it must run before them.
     */
    public void showBuyDialog(final BuyInfo buyInfo) {
        if (dialog == null || buyInfo == null) {
            return;
        }
        this.buyInfo = buyInfo;
        // A fresh view is inflated on each call and replaces the dialog's content through setView.
        View view = LayoutInflater.from(activity).inflate(R.layout.book_buy_view_new, null);
        TextView tv_discount = view.findViewById(R.id.book_discount_msg);
        TextView tv_tip = view.findViewById(R.id.tv_tip);
        LinearLayout ll_price_and_balance = view.findViewById(R.id.ll_price_and_balance);
        TextView tv_origin_price = view.findViewById(R.id.tv_origin_price);
        ProgressBar pb_user_balance = view.findViewById(R.id.pb_user_balance);
        TextView tv_price = view.findViewById(R.id.tv_price);
        TextView suffixds = view.findViewById(R.id.suffix_txt);
        // Final so the click handlers below can read its checked state when pressed.
        final CheckBox autoPayCk = view.findViewById(R.id.auto_pay_check);
        TextView download_type = view.findViewById(R.id.textViewDownloadType);
        // Origin 1 hides the price and balance block and shows a tip chosen by whether the VIP
        // offer is open.
        if (buyInfo.getOrigin() == 1) {
            ll_price_and_balance.setVisibility(View.GONE);
            tv_tip.setVisibility(View.VISIBLE);
            if(buyInfo.isVipOpen()){
                tv_tip.setText(activity.getResources().getString(R.string.alert_dialog_open_vip_tip));
            }else{
                tv_tip.setText(activity.getResources().getString(R.string.alert_dialog_to_qq_reader_tip));
            }
        } else {
            ll_price_and_balance.setVisibility(View.VISIBLE);
            tv_tip.setVisibility(View.GONE);
            // Full price with a fixed unit suffix, shown struck through when a discount applies.
            String priceStr = String.valueOf(buyInfo.getPrice()) + "\u4e66\u5e01";
            if (buyInfo.isDiscounted()) {
                // Discounted dialogs show payPrice as the main figure, with the full price struck
                // through beside it.
                tv_price.setText(String.valueOf(buyInfo.getPayPrice()));

                if (!TextUtils.isEmpty(buyInfo.getDiscountText())) {
                    tv_discount.setText("(" + buyInfo.getDiscountText() + ")");
                    tv_discount.setVisibility(View.VISIBLE);
                } else {
                    tv_discount.setVisibility(View.GONE);
                }
                //特殊情况，等价免费折扣，不显示原价
                if (buyInfo.isVipDiscount() && buyInfo.getPrice() == 0) {
                    // A VIP discount on a zero full price is treated as free, so the struck
                    // original price is hidden.
                    tv_origin_price.setVisibility(View.GONE);
                } else {
                    SpannableString msp = new SpannableString(priceStr);
                    // The span covers the whole string, so the number and its suffix are both
                    // struck through.
                    msp.setSpan(new StrikethroughSpan(), 0, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_origin_price.setText(msp);
                }

            } else {
                // No discount: only the plain full price is shown.
                tv_discount.setVisibility(View.GONE);
                tv_origin_price.setVisibility(View.GONE);
                tv_price.setText(String.valueOf(buyInfo.getPrice()));
            }

            VoucherSelection selection = buyInfo.getVoucherBalance();
            if (selection != null) {
                int total = selection.getTotal();
                String userBalance = selection.describe();
                // A negative total means the balance is not known yet, so a spinner is shown with
                // empty text; updateVoucherState hides the spinner once a balance arrives.
                if (total < 0) {
                    pb_user_balance.setVisibility(View.VISIBLE);
                    userBalance = "";
                } else {
                    pb_user_balance.setVisibility(View.GONE);
                }

                TextView tv_user_balance = view.findViewById(R.id.tv_user_balance);
                tv_user_balance.setText(userBalance);
                // With gift vouchers the balance text is bound to a voucher detail view; the click
                // handler only logs the click and the dismiss handler does nothing.
                if (selection.giftCount > 0) {
                    VoucherHelper.bindVoucherDetail(activity, tv_user_balance, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatProxy.onClick(v);
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    }, selection.detail);
                }
            }
        }
        dialog.setView(view);

        String format = activity.getResources().getString(R.string.buy_book_name);
        TextView tv_book_name = view.findViewById(R.id.book_name);
        // The book name is placed into a resource format string.
        tv_book_name.setText(String.format(format, buyInfo.getBookName()));

        if (buyInfo.isSubscription()) {
            dialog.setTitle(activity.getString(R.string.alert_dialog_subscription));
        } else {
            dialog.setTitle(activity.getString(R.string.alert_dialog_buy));
        }

        // The statistic's "origin" key carries the charge type here, unlike reportShow and
        // reportBuy, which send the origin.
        Map<String, String> items = new HashMap();
        items.put("origin", "" + buyInfo.getChargeType());

        // Origin 1 gets a single positive button; its label and background depend on whether the
        // VIP offer is open, and no negative button is set.
        if (buyInfo.getOrigin() == 1) {
            String title;
            if(buyInfo.isVipOpen()){
                title = activity.getString(R.string.alert_dialog_open_vip);
                this.dialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.shape_rectangle_config_detail_to_read);
                this.dialog.setPositiveButton(title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each handler dismisses first, then calls the listener; the buy statistic
                        // is only sent for non-subscription purchases with charge type 1001.
                        BuyDialogHelper.this.dialog.dismissDialog();
                        if (listener != null) {
                            listener.onBuy(buyInfo.isSubscription(), buyInfo.getPayPrice(), buyInfo.getShortfall(), autoPayCk.isChecked(), buyInfo.isVipOpen());
                            if (!buyInfo.isSubscription() && buyInfo.getChargeType() == 1001) {
                                reportBuy();
                            }
                        }
                    }
                });
                // The text color is applied on show, because the button view is only fetched from
                // the dialog inside this callback.
                this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        BuyDialogHelper.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.text_color_c203));
                    }
                });
            }else{
                title = activity.getString(R.string.alert_dialog_to_qq_reader);
                this.dialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.selector_blue_button);
                this.dialog.setPositiveButton(title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BuyDialogHelper.this.dialog.dismissDialog();
                        if (listener != null) {
                            listener.onBuy(buyInfo.isSubscription(), buyInfo.getPayPrice(), buyInfo.getShortfall(), autoPayCk.isChecked(), buyInfo.isVipOpen());
                            if (!buyInfo.isSubscription() && buyInfo.getChargeType() == 1001) {
                                reportBuy();
                            }
                        }
                    }
                });
            }
        } else if (buyInfo.getBalanceState() == 2) {
            // Origin 1 was handled by the first branch, so this statistic is reached only when
            // that holds here.
            if (buyInfo.getOrigin() == 1) {
                RDM.stat("event_C200", items, activity);
            }
            String title;
            if (buyInfo.isSubscription()) {
                title = activity.getString(R.string.alert_dialog_subscription_balance_insufficient);
                dialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.selector_orange_button);
            } else {
                // 特殊章节购买框
                if (buyInfo.getChargeType() == 1001) {
                    // Charge type 1001 labels the button with a confirm tip plus the missing coin
                    // count, e.g. shortfall 20 is put into the count format, joined by two spaces.
                    String ensureTip = activity.getString(R.string.chapter_buy_charge_ensure_money);
                    String needCoinCount = String.format(activity.getString(R.string.chapter_buy_charge_need_coin_count), buyInfo.getShortfall());
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(ensureTip);
                    builder.append("  ");
                    builder.append(needCoinCount);
                    title = builder.toString();
                    dialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.selector_blue_button);
                } else {
                    title = activity.getString(R.string.alert_dialog_buy_balance_insufficient);
                    dialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.selector_orange_button);
                }
            }
            // Pressing this button still calls onBuy and passes the shortfall, leaving any top-up
            // to the listener.
            dialog.setPositiveButton(title, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BuyDialogHelper.this.dialog.dismissDialog();

                    if (listener != null) {
                        listener.onBuy(buyInfo.isSubscription(), buyInfo.getPayPrice(), buyInfo.getShortfall(), autoPayCk.isChecked(), buyInfo.isVipOpen());
                        if (!buyInfo.isSubscription() && buyInfo.getChargeType() == 1001) {
                            reportBuy();
                        }
                    }

                }
            });
        } else {
            // Reached for balance state 0 or 1; a confirm and a cancel button are both set.
            if (buyInfo.getOrigin() == 1) {
                RDM.stat("event_C199", items, activity);
            }
            int title;
            if (buyInfo.isSubscription()) {
                title = R.string.alert_dialog_subscription_confirm;
            } else {
                title = R.string.alert_dialog_buy_confirm;
            }
            dialog.setPositiveButton(title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BuyDialogHelper.this.dialog.dismissDialog();
                    // Only a known sufficient balance (state 1) triggers onBuy, with shortfall 0;
                    // in state 0 the dialog just closes with no callback.
                    if (buyInfo.getBalanceState() == 1 && listener != null) {
                        listener.onBuy(buyInfo.isSubscription(), buyInfo.getPayPrice(), 0, autoPayCk.isChecked(), buyInfo.isVipOpen());
                        reportBuy();
                    }
                }

            });

            dialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BuyDialogHelper.this.dialog.dismissDialog();
                    // Cancel also calls the listener only in state 1; in state 0 the dialog closes
                    // silently.
                    if (buyInfo.getBalanceState() == 1 && listener != null) {
                        listener.onCancel();
                    }

                }
            });
            dialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.selector_orange_button);
            dialog.setButtonBackground(DialogInterface.BUTTON_NEGATIVE, R.drawable.selector_white_button);
        }
        // Sent once per showBuyDialog call, after the buttons are configured.
        this.reportShow();
    }

    /**
     * "origin2" is "0" for a VIP discount and "origin3" is "0" for an insufficient balance,
     * otherwise both are "1".
     */
    private void reportShow() {
        Map<String, String> items = new HashMap<>();
        items.put("origin", "" + buyInfo.getOrigin());
        items.put("origin2", buyInfo.isVipDiscount() ? "0" : "1");
        items.put("origin3", buyInfo.getBalanceState() == 2 ? "0" : "1");
        RDM.stat("event_Z687", items, this.activity);
    }

    /**
     * Picks one of two events by whether the balance was insufficient when the buy button was
     * pressed.
     */
    private void reportBuy() {
        Map<String, String> items = new HashMap<>();
        items.put("origin", "" + buyInfo.getOrigin());
        items.put("origin2", buyInfo.isVipDiscount() ? "0" : "1");
        if (buyInfo.getBalanceState() == 2) {
            RDM.stat("event_Z689", items, activity);
        } else {
            RDM.stat("event_Z688", items, activity);
        }
    }

    /**
     * Applies a new voucher balance to the stored info and, if the dialog is showing, updates its
     * balance row and buttons; any exception, including a null buyInfo before showBuyDialog ran,
     * is caught and logged.
     */
    public void updateVoucherState(VoucherSelection voucherSelection) {
        try {
            // The stored info is refreshed even when the dialog is not showing, so a later read
            // sees the new state.
            this.buyInfo.refreshVoucher(voucherSelection);
            if (dialog != null && dialog.isShowing()) {
                // Looked up from the live dialog, since the checkbox from showBuyDialog is only
                // held by its own handlers.
                final CheckBox autoPayCk = (CheckBox) dialog.findViewById(R.id.auto_pay_check);
                TextView tv_user_balance = (TextView) dialog.findViewById(R.id.tv_user_balance);
                VoucherSelection voucherBalance = buyInfo.getVoucherBalance();
                if (voucherBalance != null) {
                    if (tv_user_balance != null) {
                        tv_user_balance.setText(voucherBalance.describe());
                    }
                    // Rebinds the voucher detail for the new selection when it has gift vouchers,
                    // as in showBuyDialog.
                    if (voucherBalance.giftCount > 0) {
                        VoucherHelper.bindVoucherDetail(activity, tv_user_balance, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatProxy.onClick(v);
                            }
                        }, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        }, voucherBalance.detail);
                    }

                    // Once a balance arrives the loading spinner from showBuyDialog is hidden.
                    ProgressBar pb_user_balance = (ProgressBar) dialog.findViewById(R.id.pb_user_balance);
                    if (pb_user_balance != null) {
                        pb_user_balance.setVisibility(View.GONE);
                    }
                    // A remark is shown only when the new balance is insufficient and the remark
                    // is not empty.
                    if (buyInfo.getBalanceState() == 2 && !DisplayUtils.isEmptyString(voucherBalance.remark)) {
                        View ll_activity_info = null;
                        TextView activity_text = null;
                        // Landscape uses a separate pair of view ids for the remark row.
                        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            ll_activity_info = dialog.findViewById(R.id.activity_info_land);
                            activity_text = (TextView) dialog.findViewById(R.id.activity_text_land);
                        } else {
                            ll_activity_info = dialog.findViewById(R.id.activity_info);
                            activity_text = (TextView) dialog.findViewById(R.id.activity_text);
                        }
                        ll_activity_info.setVisibility(View.VISIBLE);
                        activity_text.setText(voucherBalance.remark);
                        activity_text.setVisibility(View.VISIBLE);
                        Map<String, String> items = new HashMap<>();
                        // Origin 1 reports "5", any other origin "4".
                        items.put("origin", buyInfo.getOrigin() == 1 ? "5" : "4");
                        RDM.stat("event_A202", items, ReaderApplication.getApplicationImp());
                    }
                }
                // Buttons are rebuilt only when the total changed, since the label and handler
                // depend on the balance state.
                if (buyInfo.isBalanceChanged()) {
                    Button btnOk = dialog.findButton(DialogInterface.BUTTON_POSITIVE);
                    Button btnCancel = dialog.findButton(DialogInterface.BUTTON_NEGATIVE);
                    // Without both buttons nothing is rewired; dialogs built for origin 1 or for
                    // an insufficient balance set no negative button in showBuyDialog.
                    if (btnOk == null || btnCancel == null) {
                        return;
                    }
                    // Mirrors the insufficient-balance labels of showBuyDialog, but sets the
                    // button views directly and hides the cancel button in the subscription and
                    // 1001 cases.
                    if (buyInfo.getBalanceState() == 2) {
                        if (buyInfo.isSubscription()) {
                            btnOk.setText(R.string.alert_dialog_subscription_balance_insufficient);
                            btnCancel.setVisibility(View.GONE);
                            btnOk.setBackgroundResource(R.drawable.selector_orange_button);
                        } else {
                            // 特殊章节购买框
                            if (buyInfo.getChargeType() == 1001) {
                                String ensureTip = activity.getString(R.string.chapter_buy_charge_ensure_money);
                                String needCoinCount = String.format(activity.getString(R.string.chapter_buy_charge_need_coin_count), buyInfo.getShortfall());
                                SpannableStringBuilder builder = new SpannableStringBuilder();
                                builder.append(ensureTip);
                                builder.append("  ");
                                builder.append(needCoinCount);
                                btnOk.setText(builder);
                                btnCancel.setVisibility(View.GONE);
                                btnOk.setBackgroundResource(R.drawable.selector_blue_button);
                            } else {
                                btnOk.setText(R.string.alert_dialog_buy_balance_insufficient);
                                dialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.selector_orange_button);
                            }
                        }
                        // Replaces the button's click listener so the press uses the refreshed
                        // shortfall, then logs the click.
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BuyDialogHelper.this.dialog.dismissDialog();
                                if (listener != null) {
                                    listener.onBuy(buyInfo.isSubscription(), buyInfo.getPayPrice(), buyInfo.getShortfall(), autoPayCk.isChecked(), buyInfo.isVipOpen());
                                    if (!buyInfo.isSubscription() && buyInfo.getChargeType() == 1001) {
                                        reportBuy();
                                    }
                                }
                                StatProxy.onClick(v);
                            }
                        });
                    } else {
                        // Sufficient or unknown balance restores confirm and cancel buttons with
                        // the same state 1 checks as showBuyDialog.
                        btnOk.setText(buyInfo.isSubscription() ? R.string.alert_dialog_subscription_confirm : R.string.alert_dialog_buy_confirm);
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BuyDialogHelper.this.dialog.dismissDialog();
                                if (buyInfo.getBalanceState() == 1 && listener != null) {
                                    listener.onBuy(buyInfo.isSubscription(), buyInfo.getPayPrice(), 0, autoPayCk.isChecked(), buyInfo.isVipOpen());
                                    reportBuy();
                                }
                                StatProxy.onClick(v);
                            }
                        });
                        btnOk.setBackgroundResource(R.drawable.selector_orange_button);
                        btnCancel.setVisibility(View.VISIBLE);

                        btnCancel.setText(R.string.alert_dialog_cancel);
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BuyDialogHelper.this.dialog.dismissDialog();
                                if (buyInfo.getBalanceState() == 1 && listener != null) {
                                    listener.onCancel();
                                }
                                StatProxy.onClick(v);
                            }
                        });
                        btnCancel.setBackgroundResource(R.drawable.selector_white_button);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }

    }

}
