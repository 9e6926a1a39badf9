/*
 * Binds two services declared in the manifest and calls them the way another process would. call
 * writes the interface token and arguments into a Parcel, runs transact with a numeric code, and
 * reads the reply after checking it for an exception. The web view service is asked for the user
 * agent and shelf membership, and is asked to set cookies. The game service is asked for login
 * state, uid, key, download progress and a device string, and is asked to log out. The shelf check
 * adds mark 3001, which the After step deletes before MarkDbHandler.reset.
 */
package com.qq.reader.common.web.service;

import com.qq.reader.start.ProgramHost;
import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.webkit.CookieManager;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The AIDL services a web page's process binds (declared in the manifest) answer its calls, as the
 * page's process sends them: a transaction code with its arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class AidlServiceJobTest {

    private static final String WEB_DESCRIPTOR = "com.qq.reader.common.web.aidl.IWebViewAidlInterface";
    private static final String GAME_DESCRIPTOR = "com.qq.reader.common.web.aidl.GameAidl";

    static IBinder bind(Class<? extends android.app.Service> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, service);
        // A resolved service shows the manifest declares it. onBind on the created service then
        // gives the binder that the transactions go to.
        assertNotNull(app.getPackageManager().resolveService(intent, 0));
        return Robolectric.buildService(service, intent).create().get().onBind(intent);
    }

    /**
     * Integer arguments are written as ints and anything else is cast to String, so only these two
     * types can be passed. Their order must match what the service reads for that code.
     */
    static Parcel call(IBinder binder, String descriptor, int code, Object... args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // AIDL stubs check this token before reading the arguments.
        data.writeInterfaceToken(descriptor);
        for (Object arg : args) {
            if (arg instanceof Integer) {
                data.writeInt((Integer) arg);
            } else {
                data.writeString((String) arg);
            }
        }
        // transact returns false for a code the binder does not handle.
        assertTrue(binder.transact(code, data, reply, 0));
        // The reply is rewound before reading. readException throws if the service wrote one, and
        // otherwise leaves the position at the result.
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    @After
    public void closeDatabase() {
        // Deletes the mark the web view test adds. Because this runs in @After, it is removed even
        // when an assertion fails.
        MarkDbHandler.getInstance().deleteMark("3001");
        MarkDbHandler.reset();
    }

    @Test
    public void webViewServiceAnswersThePagesCalls() throws Exception {
        IBinder binder = bind(WebViewAidlService.class);
        assertEquals(AppConfig3.getUserAgent(RuntimeEnvironment.getApplication()),
                call(binder, WEB_DESCRIPTOR, 11).readString());

        // is the book on the shelf
        assertEquals(0, call(binder, WEB_DESCRIPTOR, 13, "3001").readInt());
        // Before this mark exists, code 13 for "3001" answers 0; after addMark it answers 1.
        Mark mark = new LocalMark("Cloud Harbour", "", 0, 4, false);
        mark.setId("3001");
        MarkDbHandler.getInstance().addMark(mark, true);
        assertEquals(1, call(binder, WEB_DESCRIPTOR, 13, "3001").readInt());

        // the page's cookies carry the device and the client version
        String url = AppConfig3.SERVER_ROOT + "h5/page";
        // The reply is ignored; the effect is read from CookieManager for the same address.
        call(binder, WEB_DESCRIPTOR, 22, url);
        assertTrue(CookieManager.getInstance().getCookie(url).contains("c_version=qqreadervip_1.0.0.0888_android"));
    }

    @Test
    public void gameServiceAnswersThePagesCalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Logging in first gives the uid and key calls something to return, and the uid is kept to
        // compare with the reply.
        String uid = ProgramHost.loginByPhone();
        IBinder binder = bind(GameAidlService.class);
        assertEquals("com.qq.reader.common.web.aidl.GameAidl", binder.getInterfaceDescriptor());
        // Code 14 reads 1 while logged in and 0 after code 15 at the end.
        assertEquals(1, call(binder, GAME_DESCRIPTOR, 14).readInt());
        assertEquals(uid, call(binder, GAME_DESCRIPTOR, 5).readString());
        assertEquals(LoginDefine.getYwKey(app), call(binder, GAME_DESCRIPTOR, 8).readString());
        // a game that is not downloading: no progress, no state
        assertEquals(0, call(binder, GAME_DESCRIPTOR, 1, "http://127.0.0.1/game.apk").readInt());
        assertEquals(0, call(binder, GAME_DESCRIPTOR, 2, "http://127.0.0.1/game.apk").readInt());
        // the page sets the login state it sees, and reads it back
        call(binder, GAME_DESCRIPTOR, 13, 0);
        assertEquals(0, call(binder, GAME_DESCRIPTOR, 10).readInt());
        // The reply must begin with the device guid, then the version string, each followed by
        // "|".
        assertTrue(call(binder, GAME_DESCRIPTOR, 21).readString().startsWith(
                com.qq.reader.common.config.CommonConfig.DeviceConfig.getGuid(app) + "|qqreadervip_1.0.0.0888_android|"));

        // the page logs the reader out
        call(binder, GAME_DESCRIPTOR, 15);
        assertEquals(0, call(binder, GAME_DESCRIPTOR, 14).readInt());
    }
}
