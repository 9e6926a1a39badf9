/*
 * The base class rebuilds the rows on every resume, so the amounts follow the login state each
 * time the screen returns. Without a login only a single notice row shows.
 */
package com.qq.reader.activity;

import com.qq.reader.R;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;

/**
 * My account: the balance and the tickets that the logged-in reader holds.
 */
public class ProfileAccountActivity extends ProfileRowsActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.profile_account_title);
    }

    @Override
    protected void addRows() {
        // The early return keeps getLoginUser from being called when no one is logged in.
        if (!LoginManager.isLoggedIn()) {
            addRow(getString(R.string.profile_not_logged_in), null);
            return;
        }
        LoginUser user = LoginManager.getLoginUser();
        addRow(user.getNickName(), null);
        addRow(getString(R.string.profile_account_balance, user.getBalance(this)), null);
        addRow(getString(R.string.profile_account_book_ticket, user.getBookTicketCount(this)), null);
        addRow(getString(R.string.profile_account_month_ticket, user.getMonthTicketCount(this)), null);
        addRow(getString(R.string.profile_account_recommend_ticket, user.getRecommendTicketCount(this)), null);
        addRow(getString(R.string.profile_account_voucher, user.getVoucherCount(this)), null);
    }
}
