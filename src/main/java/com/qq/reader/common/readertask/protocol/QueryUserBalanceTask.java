/*
 * Wraps a BalanceCallback in an inner ReaderTaskCallback that turns the answer text into a
 * VoucherSelection on the task's thread. The URL is set after super, once the wrapped callback is
 * in place.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.charge.voucher.model.VoucherDetail;
import com.qq.reader.common.charge.voucher.model.VoucherSelection;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import org.json.JSONObject;

/**
 * 查询用户余额: the user's coins and vouchers, for a book (bid, may be empty) and a kind of
 * payment (type). The answer { code, balance: { base, coupon, gift, reward, remark, total, used } }
 * becomes a VoucherSelection for the callback; a non-zero code or a failed request calls
 * onFailure.
 */
public class QueryUserBalanceTask extends ReaderProtocolJSONTask {

    public interface BalanceCallback {
        void onSuccess(VoucherSelection balance);

        void onFailure();
    }

    public QueryUserBalanceTask(final BalanceCallback callback, String bookId, int type) {
        super(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String str, long contentLength) {
                try {
                    JSONObject json = new JSONObject(str);
                    JSONObject balance = json.optJSONObject("balance");
                    // optInt with a default of -1 makes a missing code count as failure; an answer
                    // { code: 0 } with no balance object fails too.
                    if (json.optInt("code", -1) != 0 || balance == null) {
                        callback.onFailure();
                        return;
                    }
                    VoucherSelection selection = new VoucherSelection();
                    // Counts missing from balance become 0 through optInt, and a missing remark
                    // becomes the empty string, so a partial answer still succeeds.
                    selection.baseCount = balance.optInt("base");
                    selection.couponCount = balance.optInt("coupon");
                    selection.giftCount = balance.optInt("gift");
                    selection.rewardCount = balance.optInt("reward");
                    selection.remark = balance.optString("remark");
                    selection.detail = new VoucherDetail();
                    selection.detail.totalAmount = balance.optInt("total");
                    selection.detail.usedAmount = balance.optInt("used");
                    callback.onSuccess(selection);
                } catch (Exception e) {
                    callback.onFailure();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                // The network failure carries an exception, but onFailure takes none, so the cause
                // is dropped here.
                callback.onFailure();
            }
        });
        mUrl = AppConfig3.USER_BALANCE_URL + "bid=" + bookId + "&type=" + type;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
