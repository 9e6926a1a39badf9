/*
 * Shows the signed-in user's balance, book tickets and ticket counts on a profile card, or only a
 * charge button when signed out. parseData fills the count fields from the server JSON and, when
 * signed in, writes five of them to LoginUser. attachView renders from those fields, and falls
 * back to the LoginUser copies when parseData has not run for this card. Click handlers open the
 * charge, account, voucher, coupon, ticket or gift-package pages. When signed out, they instead
 * start login with a follow-up task that resumes the charge or account action after a successful
 * login.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ProfileAccountActivity;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.login.LoginNextTask;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.AnimationComm;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

/**
 * 用来显示账户
 * 
 */
public class AccountCard extends BaseCard
{

    public AccountCard(BaseNativePage page, String sourceTag)
    {
        super(page, sourceTag);
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.account_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception
    {
        // accountInfo is read with getInt, so a missing balance or bookTicket key throws
        // JSONException out of parseData.
        JSONObject account = jsonObject.optJSONObject("accountInfo");
        balance = account.getInt("balance");
        bookTicket = account.getInt("bookTicket");
        // Each ticketInfos entry is optional and keyed by a numeric string. A missing key leaves
        // its field at its previous value, which is 0 on a fresh card. A present entry without
        // count yields 0 through optInt.
        JSONObject ticket = jsonObject.optJSONObject("ticketInfos");

        if (ticket.optJSONObject("1") != null)
        {
            voucherQuatity = ticket.optJSONObject("1").optInt("count");// 抵扣券

        }
        if (ticket.optJSONObject("2") != null)
        {
            monthTicketQuatity = ticket.optJSONObject("2").optInt("count");// 月票

        }
        if (ticket.optJSONObject("3") != null)
        {
            recommendTicketQuatity = ticket.optJSONObject("3").optInt("count");// 推荐票
        }
        if (ticket.optJSONObject("4") != null)
        {
            couponQuatity = ticket.optJSONObject("4").optInt("count");// 优惠券
        }
        if (ticket.optJSONObject("5") != null)
        {
            gifiPackageQuatity = ticket.optJSONObject("5").optInt("count");// 超值包
        }

        // Marks the fields as server data so attachView does not overwrite them with the cached
        // LoginUser values.
        dataFromJson = true;

        // 数据更新到本地
        if (LoginManager.isLoggedIn())
        {
            // Caches five counts against the activity so a later attachView without JSON can still
            // show them. Coupon and gift-package counts are not cached, so in that case coupon
            // shows 0 and the gift row stays hidden.
            LoginUser loginUser = LoginManager.getLoginState();
            loginUser
                    .setMonthTicketCount(getEvnetListener().getFromActivity(), monthTicketQuatity);
            loginUser.setRecommendTicketCount(getEvnetListener().getFromActivity(),
                    recommendTicketQuatity);
            loginUser.setVoucherCount(getEvnetListener().getFromActivity(), voucherQuatity);
            loginUser.setBookTicketCount(getEvnetListener().getFromActivity(), bookTicket);
            loginUser.setBalance(getEvnetListener().getFromActivity(), balance);

        }

        // Always reports success; a failure only surfaces as an exception thrown by the reads
        // above.
        return true;
    }

    @Override
    public void attachView()
    {
        View cardRoot = this.getCardRootView();
        View accountItemRoot = ViewHolderUtils.findCachedView(this.getCardRootView(),
                R.id.my_account);
        View vimage = ViewHolderUtils.findCachedView(cardRoot, R.id.acount_arrow);
        Button chargeBtn = (Button) ViewHolderUtils.findCachedView(cardRoot, R.id.account_charge);
        // 提供给未登录用户使用
        Button loginUserChargeBtn = (Button) ViewHolderUtils.findCachedView(cardRoot,
                R.id.unlogin_account_charge);
        TextView balanceTxt = (TextView) ViewHolderUtils.findCachedView(cardRoot,
                R.id.account_balance_info);
        View voucherRules = ViewHolderUtils.findCachedView(cardRoot, R.id.voucherRules);
        TextView voucherRulesQuantity = (TextView) ViewHolderUtils.findCachedView(cardRoot,
                R.id.voucherRules_quantity);
        View monthTicketRoot = ViewHolderUtils.findCachedView(cardRoot,
                R.id.profile_account_leftMonthTicket_container);
        TextView monthTicket = (TextView) ViewHolderUtils.findCachedView(cardRoot,
                R.id.profile_account_leftMonthTicket);
        View recommandTicketRoot = ViewHolderUtils.findCachedView(cardRoot,
                R.id.profile_account_leftTicket_container);
        TextView recommandTicket = (TextView) ViewHolderUtils.findCachedView(cardRoot,
                R.id.profile_account_leftTicket);
        View couponRoot = ViewHolderUtils.findCachedView(cardRoot,
                R.id.profile_account_leftCombine_container);
        TextView coupon = (TextView) ViewHolderUtils.findCachedView(cardRoot,
                R.id.profile_account_leftCombine);
        View giftLayout = ViewHolderUtils.findCachedView(cardRoot, R.id.gift_package_container);
        TextView giftPackagequantity = (TextView) ViewHolderUtils.findCachedView(cardRoot,
                R.id.gift_package_quantity);
        View balanceLayout = ViewHolderUtils.findCachedView(cardRoot, R.id.balance_view);
        View thinLine = ViewHolderUtils.findCachedView(cardRoot, R.id.divide_line_1);
        View ticket = ViewHolderUtils.findCachedView(cardRoot, R.id.profile_ticket);

        // The signed-in branch shows the balance, tickets and divider and wires each ticket row to
        // its page. The signed-out branch hides them and shows the separate charge button instead.
        if (LoginManager.isLoggedIn())
        {

            // Without parsed JSON, the counts come from LoginUser as stored by an earlier
            // parseData.
            if (!dataFromJson)
            {
                LoginUser loginUser = LoginManager.getLoginState();

                monthTicketQuatity = loginUser.getMonthTicketCount(getEvnetListener()
                        .getFromActivity());
                recommendTicketQuatity = loginUser.getRecommendTicketCount(getEvnetListener()
                        .getFromActivity());
                voucherQuatity = loginUser.getVoucherCount(getEvnetListener().getFromActivity());
                bookTicket = loginUser.getBookTicketCount(getEvnetListener().getFromActivity());
                balance = loginUser.getBalance(getEvnetListener().getFromActivity());

            }
            balanceLayout.setVisibility(View.VISIBLE);
            ticket.setVisibility(View.VISIBLE);
            thinLine.setVisibility(View.VISIBLE);

            voucherRulesQuantity.setText(voucherQuatity + "");
            monthTicket.setText(monthTicketQuatity + "");
            recommandTicket.setText(recommendTicketQuatity + "");
            coupon.setText(couponQuatity + "");
            // The gift-package row appears only for a positive count, and its exposure is counted
            // only then.
            if (gifiPackageQuatity > 0)
            {
                giftLayout.setVisibility(View.VISIBLE);
                giftPackagequantity.setText(gifiPackageQuatity + "");
                statItemExposure("超值包", null, null, -1, null);
            } else
            {

                // 没有，隐藏
                giftLayout.setVisibility(View.GONE);
            }

            voucherRules.setOnClickListener(new DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(View v)
                {
                    JumpUtil.openVoucherPage(getEvnetListener().getFromActivity(), null);

                    statItemClick("抵扣券", null, null, -1, null);

                }
            });

            monthTicketRoot.setOnClickListener(new DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(View v)
                {
                    // A failure opening the URL is printed and swallowed, and the click stat is
                    // skipped because it follows the call.
                    try
                    {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(),
                                AppConfig.ReaderUrls.monthTicketUrl);

                        statItemClick("月票", null, null, -1, null);

                    } catch (Exception e)
                    {
                        e.printStackTrace();

                    }
                }
            });
            recommandTicketRoot.setOnClickListener(new DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(View v)
                {
                    try
                    {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(),
                                AppConfig.ReaderUrls.recommendTicketUrl);

                        statItemClick("推荐票", null, null, -1, null);

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            couponRoot.setOnClickListener(new DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(View v)
                {
                    JumpUtil.openCouponPage(getEvnetListener().getFromActivity(), null);
                    statItemClick("优惠券", null, null, -1, null);

                }
            });

            giftLayout.setOnClickListener(new DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(View v)
                {
                    toGiftPackage();

                    statItemClick("超值包", null, null, -1, null);

                }
            });

            // Example: balance 120 and bookTicket 30 render as "120书币 + 30书券".
            balanceTxt.setText(balance + "书币 + " + bookTicket + "书券");

            vimage.setVisibility(View.VISIBLE);
            loginUserChargeBtn.setVisibility(View.GONE);
            TextView gState = (TextView) ViewHolderUtils.findCachedView(cardRoot,
                    R.id.user_charge_gift);

            // Gift text comes from the login state; an empty or null text clears and hides the
            // label.
            if (null != LoginManager.getLoginState())
            {
                String giftTxt = LoginManager.getLoginState().getGiftText();
                if (!TextUtils.isEmpty(giftTxt))
                {
                    gState.setText(giftTxt);
                    gState.setVisibility(View.VISIBLE);
                } else
                {
                    gState.setText("");
                    gState.setVisibility(View.GONE);
                }
            }

        } else
        {
            // Signed out, the arrow is hidden and the separate unlogin charge button takes its
            // place.
            vimage.setVisibility(View.GONE);
            loginUserChargeBtn.setVisibility(View.VISIBLE);
            loginUserChargeBtn.setBackground(getEvnetListener()
                    .getFromActivity()
                    .getResources()
                    .getDrawable(R.drawable.profile_btn_white_bg));
            chargeBtn.setTextColor(getEvnetListener().getFromActivity().getResources()
                    .getColorStateList(R.color.skin_set_profile_account_charge_btn_textcolor));

            balanceLayout.setVisibility(View.GONE);
            ticket.setVisibility(View.GONE);
            thinLine.setVisibility(View.GONE);
            ViewHolderUtils.findCachedView(cardRoot, R.id.user_charge_gift).setVisibility(
                    View.GONE);// 未登录不需要显示
        }

        // Shared by both charge buttons. Signed in, it starts a charge; signed out, it logs in
        // with request code 3011 so the charge resumes after success. In both cases the click stat
        // uses the charge button's current text.
        DebouncedClickListener chargeClick = new DebouncedClickListener()
        {

            @Override
            public void onDebouncedClick(View v)
            {
                if (LoginManager.isLoggedIn())
                {
                    toCharge();
                    RDM.stat("profile_charge", null, ReaderApplication.getApplicationImp());
                } else
                {
                    // 执行登录相关
                    loginWithTask(3011);

                }

                statItemClick(chargeBtn.getText().toString(), null, null, -1, null);

            }
        };

        // Shared by the balance row and the account item. It opens the account page, or logs in
        // with code 3001 so the page opens afterwards. It reports the same profile_charge event as
        // the charge click.
        DebouncedClickListener moreClick = new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(View v)
            {
                if (LoginManager.isLoggedIn())
                {

                    toMyAccount();
                    RDM.stat("profile_charge", null, ReaderApplication.getApplicationImp());
                } else
                {
                    // 执行登录相关
                    loginWithTask(3001);
                }

                statItemClick("more", null, null, -1, null);
            }
        };

        // The charge button's background and text color are reapplied on every attach, whatever
        // the login state.
        chargeBtn.setBackground(getEvnetListener().getFromActivity().getResources()
                .getDrawable(R.drawable.profile_btn_white_bg));
        chargeBtn.setTextColor(getEvnetListener().getFromActivity().getResources()
                .getColorStateList(R.color.skin_set_profile_account_charge_btn_textcolor));
        chargeBtn.setOnClickListener(chargeClick);
        loginUserChargeBtn.setOnClickListener(chargeClick);
        balanceLayout.setOnClickListener(moreClick);
        accountItemRoot.setOnClickListener(moreClick);
        statItemExposure("account", null, null, -1, null);

    }

    /**
     * Opens ProfileAccountActivity from the card's activity, requesting the
     * slide_in_right/slide_out_left pair through AnimationComm first.
     */
    private void toMyAccount()
    {
        Intent intent = new Intent();
        intent.setClass(getEvnetListener().getFromActivity(), ProfileAccountActivity.class);
        AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        getEvnetListener().getFromActivity().startActivity(intent);
    }

    /**
     * Stores a continuation on the hosting activity and then starts login; that activity must be a
     * ReaderBaseActivity, or the cast throws ClassCastException. Result 1 resumes the charge
     * (3011) or the account page (3001). Any other result or code does nothing.
     */
    private void loginWithTask(final int requestCode)
    {
        LoginNextTask task = new LoginNextTask()
        {
            @Override
            public void onLoginResult(int result)
            {
                switch (result)
                {
                    // 登录成功后继续执行原来的操作
                    case 1:
                        if (requestCode == 3011)
                        {
                            toCharge();
                        } else if (requestCode == 3001)
                        {
                            toMyAccount();
                        }
                        break;
                }

            }
        };

        ((ReaderBaseActivity) getEvnetListener().getFromActivity()).mLoginNextTask = task;
        ((ReaderBaseActivity) getEvnetListener().getFromActivity()).startLogin();
    }

    /**
     * Starts the payment flow through JSPay from the card's activity, then records the charge in
     * CommStat, RDM and StatisticsManager under event_D4.
     */
    private void toCharge()
    {
        new JSPay(getEvnetListener().getFromActivity()).startCharge(
                getEvnetListener().getFromActivity(), 0, "", 1);

        CommStat.record(3, 3);
        RDM.stat("event_D4", null, getEvnetListener().getFromActivity());
        StatisticsManager.getInstance().commit("event_D4", null);

    }

    /**
     * Marks the gift package as viewed in the app prefs, then opens /mybuypacks.html in
     * WebBrowserForContents. FLAG_ACTIVITY_CLEAR_TOP makes Android clear any activities above an
     * existing instance instead of stacking a new one.
     */
    private void toGiftPackage()
    {
        AppConfig.AppConfigPrefs.markGiftPackageViewed(
                ReaderApplication.getApplicationImp(), true);
        Intent intent = new Intent();
        intent.setClass(getEvnetListener().getFromActivity(), WebBrowserForContents.class);
        intent.putExtra("com.qq.reader.WebContent", "/mybuypacks.html");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        getEvnetListener().getFromActivity().startActivity(intent);

        // 我的购买超值大礼包入口被点击
        RDM.stat("event_D62", null, getEvnetListener().getFromActivity());
        StatisticsManager.getInstance().commit("event_D62", null);
        CommStat.record(61, 3);
    }

    /**
     * Comes from accountInfo.balance, or from LoginUser when no JSON was parsed for this card.
     */
    private int balance;// 书币
    private int bookTicket;// 书券
    private int monthTicketQuatity;// 月票
    private int recommendTicketQuatity;// 推荐票
    /**
     * Voucher count, read from ticketInfos key "1".
     */
    private int voucherQuatity;
    private int couponQuatity; // 优惠券
    private int gifiPackageQuatity = 0;//礼物礼包
    /**
     * Set by parseData; while it is false, attachView loads the counts from LoginUser.
     */
    private boolean dataFromJson = false;// 数据是否来自json

}
