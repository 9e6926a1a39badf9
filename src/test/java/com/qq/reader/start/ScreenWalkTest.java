package com.qq.reader.start;

import android.graphics.Rect;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The program on a phone of 360 by 740 dp, walked from its start by touch: the tabs, a category list and its
 * filter pop-up, the search, the settings and the phone sign-in up to its sms code. On each screen every
 * control and text that shows has a size, stands on the screen, and a touch on a control's middle reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    /** The stand-in this test started, if it started one. */
    private static StandInServer server;
    private ProgramHost host;

    /**
     * Native graphics run in a sandbox of their own, whose stand-in can't take the address that the other
     * tests' stand-in already holds in this process: then this test's app uses that one.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        try {
            server = StandInServer.shared();
        } catch (BindException e) {
            server = null;
        }
    }

    /** Frees the address for the stand-in of the other tests' sandbox. */
    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void eachScreenNearTheStartCanBeReadAndTouched() throws Exception {
        host = new ProgramHost(new File("target/screens"));
        host.launch();
        String[] walk = {"书城", "science", "top_selector_filtrate", "完结", "btn_save", "back", "title_right", "back", "精选", "福利",
                "书架", "我的", "setting_btn", "back", "unlogin_tip", "login_by_phone",
                "phone_number=13600136000", "send_verify_btn"};
        assertUsable("start");
        for (String step : walk) {
            // the app drops a click within a second of the last one (DebouncedClickListener, by the wall clock)
            Thread.sleep(1100);
            if (step.equals("back")) {
                host.back();
            } else if (step.contains("=")) {
                host.type(step.substring(0, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            } else {
                touch(step);
            }
            assertUsable(step);
        }
    }

    /** Touches the middle of the shown view with that id or text, as a finger does. */
    private void touch(String idOrText) {
        View view = host.find(idOrText);
        assertNotNull("no " + idOrText + " shown", view);
        View screen = host.current().getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect window = host.placeOf(view.getRootView());
        host.touch((window.left + at[0] + view.getWidth() / 2f) / screen.getWidth(),
                (window.top + at[1] + view.getHeight() / 2f) / screen.getHeight());
    }

    private void assertUsable(String step) {
        View screen = host.current().getWindow().getDecorView();
        List<String> faults = new ArrayList<>();
        for (View window : host.windows()) {
            faults.addAll(LayoutCheck.faults(window, host.placeOf(window), screen.getWidth(), screen.getHeight()));
        }
        assertEquals("after " + step + " on " + host.current().getClass().getSimpleName(), new ArrayList<String>(), faults);
    }
}
