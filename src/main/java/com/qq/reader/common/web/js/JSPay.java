/*
 * Starts monthly membership and coin recharges from page script. Both recharge entry points pass
 * the activity and amount they receive to charge, not the field. charge runs Midas launchPay,
 * reports the outcome once to the activity's pending mChargeNextTask, clears that task, and shows
 * a toast when the payment did not succeed.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.charge.ChargeCallback;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.web.js.bridge.JsBridge.BaseJsBridge;
import com.qq.reader.view.CustomToast;
import com.tencent.midas.api.APMidasPayAPI;

/**
 * 充值与开通包月(页面 js 里也可调用). 开通包月打开包月充值页; 充值交给米大师支付,
 * 结果告诉发起页设下的 mChargeNextTask, 没有付成则提示用户.
 */
public class JSPay extends BaseJsBridge {

    private final Activity activity;

    public JSPay(Activity activity) {
        this.activity = activity;
    }

    /** 开通包月 */
    public void openVip() {
        JumpUtil.openVipMonthlyPage(activity, "");
    }

    /** 充值 amount 书币; from 标明从哪里发起 */
    public void startCharge(Activity activity, int amount, String payInfo, int from) {
        charge(activity, amount);
    }

    /** 直接充值 amount 书币, 不经过选择金额 */
    public void startChargeDirectly(Activity activity, int amount, int from) {
        charge(activity, amount);
    }

    private static void charge(Activity activity, int amount) {
        // Only PAYRESULT_SUCC counts as paid; every other result is treated as failure.
        boolean paid = APMidasPayAPI.launchPay(activity, amount) == APMidasPayAPI.PAYRESULT_SUCC;
        // Only a ReaderBaseActivity carries a pending task; it is cleared before it is called so
        // that it fires once.
        ChargeCallback next = activity instanceof ReaderBaseActivity ? ((ReaderBaseActivity) activity).mChargeNextTask : null;
        if (next != null) {
            ((ReaderBaseActivity) activity).mChargeNextTask = null;
            if (paid) {
                next.onChargeSuccess();
            } else {
                next.onChargeFailed();
            }
        }
        // The toast shows on any result other than success, whether or not a task was waiting.
        if (!paid && activity != null) {
            CustomToast.makeToast(activity, "未完成充值", Toast.LENGTH_SHORT).show();
        }
    }
}
