package com.qq.reader.common.web.js;

import android.app.Activity;
import android.widget.Toast;

import com.qq.reader.common.web.js.bridge.JsBridge.BaseJsBridge;
import com.qq.reader.view.CustomToast;

/**
 * 充值与开通包月(页面 js 里也可调用). 这里没有支付服务: 每次都告诉用户充值不可用,
 * 不发起支付, 也就没有支付成功的结果, 调用方按未支付处理.
 */
public class JSPay extends BaseJsBridge {

    private final Activity activity;

    public JSPay(Activity activity) {
        this.activity = activity;
    }

    /** 开通包月 */
    public void openVip() {
        showUnavailable(activity);
    }

    /** 充值 amount 书币; from 标明从哪里发起 */
    public void startCharge(Activity activity, int amount, String payInfo, int from) {
        showUnavailable(activity);
    }

    /** 直接充值 amount 书币, 不经过选择金额 */
    public void startChargeDirectly(Activity activity, int amount, int from) {
        showUnavailable(activity);
    }

    private static void showUnavailable(Activity activity) {
        if (activity != null) {
            CustomToast.makeToast(activity, "充值服务暂不可用", Toast.LENGTH_SHORT).show();
        }
    }
}
