/*
 * Stand-in for Tencent captcha's result listener (com.tencent.captchasdk.TCaptchaVerifyListener),
 * which no registry serves: the result is a JSON object with "ret" (0 = passed) and "ticket"/"randstr"
 * or "info".
 */
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {
    void onVerifyCallback(JSONObject jsonObject);
}
