/*
 * Runs the login screens under Robolectric. The home activity's startLogin leads to
 * NewLoginActivity, whose phone button leads to PhoneLoginActivity. There an sms code is requested
 * and a login is made against the shared StandInServer, whose store records the code sent to each
 * number and the users it creates. Robolectric only records started activities, so each result is
 * carried back by hand with receiveResult. Other tests cover a wrong code, an account reply with
 * code 0 but no data, an unreachable host, logout, and the login SDK's screen and model. waitFor
 * checks its condition every 20 ms for up to 20 seconds, idling the main looper.
 */
package com.qq.reader.common.login;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlefen.ywlogin.ui.activity.LoginActivity;
import com.ixlefen.ywlogin.ui.model.LoginModel;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.NewLoginActivity;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.common.login.view.PhoneLoginActivity;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The home screen asks for a login, whose phone button starts the phone login screen. */
    private static ShadowActivity.IntentForResult phoneScreenOpenedFromHome() throws Exception {
        // startLogin is expected to start NewLoginActivity for a result. The login screen is built
        // from that recorded intent.
        ReaderBaseActivity home = (ReaderBaseActivity) new ProgramHost(new File("target/screens")).launch();
        home.startLogin();
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        login.findViewById(R.id.login_by_phone).performClick();
        // The recorded intent is returned rather than a built screen, so each caller builds
        // PhoneLoginActivity from it.
        return shadowOf(login).getNextStartedActivityForResult();
    }

    private static void waitUntilShown(final View view) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Visibility is polled, not checked once, because the error text appears only
                // after the asynchronous reply is handled.
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * The phone login screen after an sms code was asked for the phone.
     */
    private static PhoneLoginActivity phoneScreenWithCodeSent(ShadowActivity.IntentForResult toPhone, final StandInServer server,
                                                            final String number) throws Exception {
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, toPhone.intent).setup().get();
        ((EditText) phone.findViewById(R.id.phone_number)).setText(number);
        // The code counts as sent once the server's phoneCodes map holds the number; callers then
        // read the code from that same map.
        phone.findViewById(R.id.send_verify_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.getStore().phoneCodes.containsKey(number);
            }
        });
        // the send and login buttons share a listener that drops a second tap within a second
        Thread.sleep(1100);
        // Idling after the pause runs anything posted during it before the agreement box is
        // ticked.
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) phone.findViewById(R.id.user_agreement_checkbox)).setChecked(true);
        return phone;
    }

    @Test
    public void screenAskingForLoginShowsLoginAndRunsItsTaskAfterLogin() throws Exception {
        final StandInServer server = StandInServer.shared();
        ReaderBaseActivity home = (ReaderBaseActivity) new ProgramHost(new File("target/screens")).launch();
        assertFalse(LoginManager.isLoggedIn());
        // The callback writes into a one-element array the test can read; -1 means the task has
        // not run yet.
        final int[] taskResult = {-1};
        home.setLoginNextTask(new LoginCallback2() {
            @Override
            public void onLoginResult(int result) {
                taskResult[0] = result;
            }
        });

        home.startLogin();
        ShadowActivity.IntentForResult toLogin = shadowOf(home).getNextStartedActivityForResult();
        // The home screen must start NewLoginActivity, and that same intent is used to build the
        // login screen.
        assertEquals(NewLoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        final NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, toLogin.intent).setup().get();

        login.findViewById(R.id.login_by_phone).performClick();
        ShadowActivity.IntentForResult toPhone = shadowOf(login).getNextStartedActivityForResult();
        final PhoneLoginActivity phone = phoneScreenWithCodeSent(toPhone, server, "13800001234");
        ((EditText) phone.findViewById(R.id.phone_verify)).setText(server.getStore().phoneCodes.get("13800001234"));
        // With the server's code typed in, the login button must be enabled before it is tapped.
        assertTrue(phone.findViewById(R.id.login_btn).isEnabled());
        phone.findViewById(R.id.login_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return phone.isFinishing();
            }
        });
        // A successful phone login finishes its screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());

        // Passing the phone result to the login screen must not run the home's task yet, so it
        // stays -1. The task waits until the home screen receives the login screen's own result.
        shadowOf(login).receiveResult(toPhone.intent, shadowOf(phone).getResultCode(), null);
        assertEquals(-1, taskResult[0]);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        shadowOf(home).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);

        // The task then gets 1, and the user is logged in. The nickname the server stored under
        // the new numeric user id must match the one in the login state.
        assertEquals(1, taskResult[0]);
        assertTrue(LoginManager.isLoggedIn());
        long guid = Long.parseLong(LoginManager.getLoginState().getUserId());
        assertEquals("书友1234", server.getStore().users.get(guid).nick);
        assertEquals("书友1234", LoginManager.getLoginState().getNickName());
    }

    @Test
    public void wrongSmsCodeIsShownAndLeavesTheUserLoggedOut() throws Exception {
        final StandInServer server = StandInServer.shared();
        final PhoneLoginActivity phone = phoneScreenWithCodeSent(phoneScreenOpenedFromHome(), server,
                "13900005678");
        // This guards the test: the issued code must differ from 000000, or the wrong-code case
        // would log in.
        assertFalse("000000".equals(server.getStore().phoneCodes.get("13900005678")));
        ((EditText) phone.findViewById(R.id.phone_verify)).setText("000000");
        phone.findViewById(R.id.login_btn).performClick();
        final TextView tips = (TextView) phone.findViewById(R.id.error_msg_tips_2);
        waitUntilShown(tips);
        // The tip joins the server's message and its code -2 with a colon. The button stays
        // enabled for another try, and the screen stays open.
        assertEquals("验证码错误:-2", tips.getText().toString());
        assertTrue(phone.findViewById(R.id.login_btn).isEnabled());
        assertFalse(phone.isFinishing());
        assertFalse(LoginManager.isLoggedIn());
    }

    /** An account server's code 0 that carries no login data logs no one in: its message is shown. */
    @Test
    public void loginReplyWithoutItsDataIsShownAndLeavesTheUserLoggedOut() throws Exception {
        final StandInServer server = StandInServer.shared();
        final PhoneLoginActivity phone = phoneScreenWithCodeSent(phoneScreenOpenedFromHome(), server,
                "13900002468");
        ((EditText) phone.findViewById(R.id.phone_verify)).setText(server.getStore().phoneCodes.get("13900002468"));
        // A local HTTP server on a free port (port 0) answers every path with code 0 and a
        // message, but no login data.
        HttpServer account = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        account.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"code\":0,\"message\":\"请稍后再试\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        account.start();
        final TextView tips = (TextView) phone.findViewById(R.id.error_msg_tips_2);
        String serverUrl = System.getProperty("reader.server");
        // Setting the reader.server property sends the login request to that server. The old value
        // is put back in finally, even if the wait times out.
        System.setProperty("reader.server", "http://127.0.0.1:" + account.getAddress().getPort() + "/");
        try {
            phone.findViewById(R.id.login_btn).performClick();
            waitUntilShown(tips);
        } finally {
            System.setProperty("reader.server", serverUrl);
            account.stop(0);
        }
        // The reply's message is shown with its code 0, and no login is recorded.
        assertEquals("请稍后再试:0", tips.getText().toString());
        assertFalse(LoginManager.isLoggedIn());
    }

    @Test
    public void smsCodeThatCannotBeSentShowsTheNetworkError() throws Exception {
        StandInServer.shared();
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class,
                phoneScreenOpenedFromHome().intent).setup().get();
        ((EditText) phone.findViewById(R.id.phone_number)).setText("13900004321");
        final TextView tips = (TextView) phone.findViewById(R.id.error_msg_tips_1);
        String server = System.getProperty("reader.server");
        // the account server's host can't be found (no network)
        System.setProperty("reader.server", "http://unknown-host.invalid/");
        try {
            phone.findViewById(R.id.send_verify_btn).performClick();
            waitUntilShown(tips);
        } finally {
            System.setProperty("reader.server", server);
        }
        // The expected tip carries code -20008 twice, inside its message and again after the
        // colon.
        assertEquals("网络异常，请检查后重试(-20008):-20008", tips.getText().toString());
    }

    @Test
    public void logoutForgetsTheUser() {
        Context app = ReaderApplication.getApplicationImp();
        // Writing a login type, guid and key straight into LoginDefine is enough for LoginManager
        // to report a login, with the guid as the user id.
        LoginDefine.setLoginType(app, 51);
        LoginDefine.setYwGuid(app, "800000000042");
        LoginDefine.setYwKey(app, "key42");
        assertTrue(LoginManager.isLoggedIn());
        assertEquals("800000000042", LoginManager.getLoginState().getUserId());

        LoginManager.logoutWithMessage(null);
        assertFalse(LoginManager.isLoggedIn());
        // After logout the login type reads -1 and the user id is empty.
        assertEquals(-1, LoginManager.getLoginState().getLoginType());
        assertEquals("", LoginManager.getLoginState().getUserId());
    }

    @Test
    public void accountChoiceShowsTheLoginSdkScreen() {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        login.findViewById(R.id.login_by_account).performClick();
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        // The account choice starts the SDK's LoginActivity with request code 4099. Built from
        // that intent, it must show its login text view.
        assertEquals(4099, next.requestCode);
        LoginActivity sdk = Robolectric.buildActivity(LoginActivity.class, next.intent).setup().get();
        assertTrue(sdk.findViewById(com.ixlefen.ywlogin.ui.R.id.mLoginTextView).isShown());
    }

    @Test
    public void loginSdkPhoneLoginHandsTheSentCodeAndTheErrorToItsCallback() throws Exception {
        StandInServer.shared();
        // LoginModel is driven directly, without its screen's buttons. The callback fills slot 1
        // when a code is sent and slot 0 with an error message.
        LoginModel model = new LoginModel(Robolectric.buildActivity(LoginActivity.class).setup().get());
        final String[] heard = new String[2];
        model.setMobileValidateCallBack(new LoginModel.ILoginMobileValidateCallBack() {
            public void onError(String msg) {
                heard[0] = msg;
            }

            public void onSuccess(String sessionKey) {
                heard[1] = "sent";
            }
        });
        model.sendPhoneCode("13900007777", 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return heard[1] != null;
            }
        });
        // A login with 000000 is expected to fail, so the wait is on the error slot. The message
        // puts -2 in parentheses, unlike the colon form PhoneLoginActivity shows.
        model.phoneLogin("13900007777", "000000");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return heard[0] != null;
            }
        });
        assertEquals("验证码错误(-2)", heard[0]);
    }
}
