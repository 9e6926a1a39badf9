package com.qq.reader.start;

import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The program on a phone of 360 by 740 dp, walked from its start by touch: the tabs, the lists, the
 * phone sign-in and a dialog of the profile editor. On each screen every control and text that shows has a size, stands on the
 * screen, and a touch on a control's middle reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    private ProgramHost host;

    @Test
    public void eachScreenNearTheStartCanBeReadAndTouched() throws Exception {
        StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
        String[] walk = {"书城", "science", "back", "title_right", "back", "精选", "福利", "书架", "立即去找书", "我的",
                "setting_btn", "back", "unlogin_tip", "login_by_phone", "phone_number=13600136000", "send_verify_btn",
                "phone_verify=246810", "user_agreement_checkbox", "login_btn", "user_center_sign", "user_gender_container", "女"};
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
