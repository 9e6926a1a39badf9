package server;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * /ywlogin/...: the account server of the login SDK (com.ixlefen.ywlogin.Urls). Replies are
 * { code: 0 for success, message, data }.
 * phone/sendcode (phone) -> data { phoneKey }; the code it "sends" is kept in the store (phoneCodes)
 * login/phone (phonekey, phonecode, phone) -> data { ywGuid, ywKey, autoLoginSessionKey }; an account
 * made on first login by phone gets a guid of the phone-registered range (above 800000000000)
 * login/check, login/autocheck (ywguid, ywkey) -> data { ywGuid, ywKey } while that login holds
 * logout (ywguid, ywkey) -> ends that login
 * settings -> data { operatorPhonelogin }
 * /qidian/getNickIcon -> { nick, icon } of the reader the request's login names
 */
public class LoginFamily extends Family {

    private final Map<String, String> phoneKeys = new HashMap<String, String>();
    private final Map<String, Long> phoneAccounts = new HashMap<String, Long>();
    private long nextGuid = 800000000001L;
    private int nextCode = 246810;

    public LoginFamily(Store store) {
        super(store);
    }

    private static JSONObject reply(int code, String message, JSONObject data) throws Exception {
        JSONObject json = new JSONObject().put("code", code).put("message", message);
        if (data != null) {
            json.put("data", data);
        }
        return json;
    }

    @Override
    protected synchronized Answer answer(Request request) throws Exception {
        if ("phone/sendcode".equals(request.action)) {
            String phone = request.param("phone", "");
            if (phone.length() != 11) {
                return Answer.json(reply(-10006, "手机号格式错误", null));
            }
            String phoneKey = UUID.randomUUID().toString();
            phoneKeys.put(phoneKey, phone);
            store.phoneCodes.put(phone, String.valueOf(nextCode++));
            System.out.println("[sms] " + phone + ": " + store.phoneCodes.get(phone));
            return Answer.json(reply(0, "", new JSONObject().put("phoneKey", phoneKey)));
        } else if ("login/phone".equals(request.action)) {
            String phone = request.param("phone", "");
            String code = request.param("phonecode", "");
            if (!phone.equals(phoneKeys.get(request.param("phonekey", "")))) {
                return Answer.json(reply(-1, "验证码已失效，请重新获取", null));
            }
            if (!code.equals(store.phoneCodes.get(phone))) {
                return Answer.json(reply(-2, "验证码错误", null));
            }
            phoneKeys.remove(request.param("phonekey", ""));
            Long guid = phoneAccounts.get(phone);
            if (guid == null) {
                // the store outlives a restart of the server, which numbers its accounts anew: a guid no reader has
                do {
                    guid = nextGuid++;
                } while (store.users.containsKey(guid));
                phoneAccounts.put(phone, guid);
                Store.User user = new Store.User();
                user.uid = guid;
                user.nick = "书友" + phone.substring(phone.length() - 4);
                store.users.put(guid, user);
            }
            return Answer.json(reply(0, "登录成功", session(guid)));
        } else if ("login/check".equals(request.action) || "login/autocheck".equals(request.action)) {
            long guid = request.longParam("ywguid", 0);
            String key = store.sessions.get(guid);
            if (key == null || !key.equals(request.param("ywkey", ""))) {
                return Answer.json(reply(-3, "登录已失效", null));
            }
            return Answer.json(reply(0, "", new JSONObject().put("ywGuid", String.valueOf(guid)).put("ywKey", key)));
        } else if ("logout".equals(request.action)) {
            long guid = request.longParam("ywguid", 0);
            if (request.param("ywkey", "").equals(store.sessions.get(guid))) {
                store.sessions.remove(guid);
            }
            return Answer.json(reply(0, "", null));
        } else if ("getNickIcon".equals(request.action)) {
            if (request.uid() == 0) {
                return notLoggedIn();
            }
            return Answer.json(new JSONObject().put("code", 0).put("nick", store.user(request.uid()).nick).put("icon", ""));
        } else if ("settings".equals(request.action)) {
            return Answer.json(reply(0, "", new JSONObject().put("operatorPhonelogin", "")));
        }
        return null;
    }

    private JSONObject session(long guid) throws Exception {
        String key = UUID.randomUUID().toString().replace("-", "");
        store.sessions.put(guid, key);
        return new JSONObject().put("ywGuid", String.valueOf(guid)).put("ywKey", key)
                .put("autoLoginSessionKey", UUID.randomUUID().toString()).put("autoLoginExpiredTime", 0);
    }
}
