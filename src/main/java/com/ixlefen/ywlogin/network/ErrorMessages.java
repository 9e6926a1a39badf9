/*
 * Maps network error codes to user-facing retry messages. The login manager's isSimplified flag
 * picks simplified or traditional Chinese text, and each message ends with the code in
 * parentheses.
 */
package com.ixlefen.ywlogin.network;

import com.ixlefen.ywlogin.login.YWLoginManager;

public class ErrorMessages {

    public static String getErrorMessage(int error) {
        String message = "";
        if(YWLoginManager.getInstance().isSimplified()) {
            // Timeout (-20000), the generic task failure -20001 and unknown host (-20008) share
            // one message.
            if (error == -20000 || error == -20001 || error == -20008) {
                message = "网络异常，请检查后重试(" + error + ")";
            } else if (error == -20002) {
                message = "参数错误，请重试(" + error + ")";
            } else if (error == -20003) {
                message = "编码格式不支持，请重试(" + error + ")";
            } else if (error == -20004) {
                message = "网络未连接，请设置网络(" + error + ")";
            } else if (error == -20005) {
                message = "访问地址错误，请检查后重试(" + error + ")";
            } else if (error == -20006) {
                message = "数据解析错误，请重试(" + error + ")";
            }
        } else {
            if (error == -20000 || error == -20001 || error == -20008) {
                message = "網路異常，請檢查後重試(" + error + ")";
            } else if (error == -20002) {
                message = "參數錯誤，請重試(" + error + ")";
            } else if (error == -20003) {
                message = "編碼格式不支援，請重試(" + error + ")";
            } else if (error == -20004) {
                message = "網路未連接，請設置網路(" + error + ")";
            } else if (error == -20005) {
                message = "訪問位址錯誤，請檢查後重試(" + error + ")";
            } else if (error == -20006) {
                message = "資料解析錯誤，請重試(" + error + ")";
            }
        }
        // Unlisted codes give an empty string, including the SSL and socket codes -20051 to -20062
        // from ResponseParser and plain HTTP status codes.
        return message;
    }
}
