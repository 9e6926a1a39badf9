/*
 * Receives WeChat's replies when handleIntent passes an incoming intent to the API. It routes
 * mini-program launch responses to the manager's pending callback. Requests are ignored, and other
 * response types are only logged.
 */
package com.tencent.adcore.wxminiprogram;

import com.tencent.adcore.utility.SLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

class ResponseHandler implements IWXAPIEventHandler {

    final WechatMiniProgramManager owner;

    ResponseHandler(WechatMiniProgramManager owner) {
        this.owner = owner;
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        SLog.d("WechatMiniProgramManager",
                        "handleIntent, onResp, baseResp: " + baseResp + ", errCode: " + baseResp.errCode
                            + ", errStr: " + baseResp.errStr + ", transaction: " + baseResp.transaction + ", openId: "
                            + baseResp.openId);

        if (baseResp instanceof WXLaunchMiniProgram.Resp) {
            // pendingCallback is whatever the latest openMiniProgram stored, and it is not cleared
            // here, so a repeated response reaches the same callback.
            if (owner.pendingCallback != null) {
                owner.pendingCallback.onCallback((WXLaunchMiniProgram.Resp) baseResp);
            }
        }
    }
}
