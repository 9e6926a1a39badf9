package com.qq.reader.common.login;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qq.reader.R;
import com.qq.reader.activity.NewLoginActivity;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.view.PhoneLoginActivity;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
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

    @Test
    public void screenAskingForLoginShowsLoginAndRunsItsTaskAfterLogin() throws Exception {
        final StandInServer server = StandInServer.shared();
        ReaderBaseActivity home = (ReaderBaseActivity) new ProgramHost(new File("target/screens")).launch();
        assertFalse(LoginManager.isLoggedIn());
        final int[] taskResult = {-1};
        home.setLoginNextTask(new LoginCallback2() {
            @Override
            public void onLoginResult(int result) {
                taskResult[0] = result;
            }
        });

        home.startLogin();
        ShadowActivity.IntentForResult toLogin = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NewLoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, toLogin.intent).setup().get();

        login.findViewById(R.id.login_by_phone).performClick();
        ShadowActivity.IntentForResult toPhone = shadowOf(login).getNextStartedActivityForResult();
        final PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, toPhone.intent).setup().get();
        ((EditText) phone.findViewById(R.id.phone_number)).setText("13800001234");
        phone.findViewById(R.id.send_verify_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.getStore().phoneCodes.containsKey("13800001234");
            }
        });
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) phone.findViewById(R.id.phone_verify)).setText(server.getStore().phoneCodes.get("13800001234"));
        ((CheckBox) phone.findViewById(R.id.user_agreement_checkbox)).setChecked(true);
        assertTrue(phone.findViewById(R.id.login_btn).isEnabled());
        phone.findViewById(R.id.login_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return phone.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());

        shadowOf(login).receiveResult(toPhone.intent, shadowOf(phone).getResultCode(), null);
        assertTrue(login.isFinishing());
        assertEquals(-1, taskResult[0]);
        shadowOf(home).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);

        assertEquals(1, taskResult[0]);
        assertTrue(LoginManager.isLoggedIn());
        long guid = Long.parseLong(LoginManager.getLoginState().getUserId());
        assertEquals("书友1234", server.getStore().users.get(guid).nick);
    }
}
