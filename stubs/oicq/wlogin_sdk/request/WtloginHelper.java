/*
 * Stand-in for the QQ wtlogin SDK (oicq.wlogin_sdk.request.WtloginHelper), a sign-in service that no
 * registry serves. The QQ app and the wtlogin server can't be reached here: quick login can't start,
 * a returned intent carries no result, and no saved ticket can be renewed.
 */
package oicq.wlogin_sdk.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

public class WtloginHelper {
    /** The answer comes through the listener. */
    public static final int E_PENDING = -1001;
    /** QQ, which quick login hands over to, is not there. */
    public static final int E_NO_QQ = -1;
    /** The intent holds no quick-login result. */
    public static final int E_NO_RESULT = -2;

    public static class QuickLoginParam {
        public long appid;
        public long subAppid;
        public int sigMap;
        public WUserSigInfo userSigInfo = new WUserSigInfo();
    }

    private final Context context;
    private WtloginListener listener;
    private int imgType;

    public WtloginHelper(Context context) {
        this.context = context;
    }

    public void SetImgType(int imgType) {
        this.imgType = imgType;
    }

    public void SetListener(WtloginListener listener) {
        this.listener = listener;
    }

    public int quickLogin(Activity activity, long appid, long subAppid, String uin, Object extra) {
        return E_NO_QQ;
    }

    public int onQuickLoginActivityResultData(QuickLoginParam param, Intent data) {
        return E_NO_RESULT;
    }

    public int GetStWithoutPasswd(String uin, long appid, long dstAppid, long dstSubAppid, int sigMap,
                                  WUserSigInfo userSigInfo) {
        if (listener != null) {
            listener.OnGetStWithoutPasswd(uin, appid, dstAppid, 0, System.currentTimeMillis() / 1000,
                    userSigInfo, util.E_TICKET_EXPIRED, new ErrMsg(0, "", "no saved ticket for " + uin));
        }
        return E_PENDING;
    }

    public static byte[] GetTicketSig(WUserSigInfo userSigInfo, int sigType) {
        byte[] ticket = userSigInfo == null ? null : userSigInfo._tickets.get(sigType);
        return ticket == null ? new byte[0] : ticket;
    }
}
