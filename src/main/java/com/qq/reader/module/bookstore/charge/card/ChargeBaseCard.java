package com.qq.reader.module.bookstore.charge.card;

import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

/**
 * A card of the monthly charge page; it reads whether and as whom the reader is logged in.
 */
public abstract class ChargeBaseCard extends BaseCard {

    public ChargeBaseCard(BaseNativePage bindPage, String type) {
        super(bindPage, type);
    }

    @Override
    public LoginUser getLoginUser() {
        return super.getLoginUser();
    }

    @Override
    public boolean isLogin() {
        return super.isLogin();
    }
}
