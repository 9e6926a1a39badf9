package com.qq.reader.start;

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
import static org.junit.Assert.assertTrue;

/**
 * The program on a phone of 360 by 740 dp, walked from its start by touch: the tabs, the lists, the
 * sign-in and a dialog. On each screen every control and text that shows has a size, stands on the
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
        String[] walk = {"书城", "science", "back", "title_right", "back", "精选", "福利", "我的", "setting_btn", "back",
                "unlogin_tip", "login_by_phone", "back", "back", "书架", "立即去找书"};
        assertUsable("start");
        for (String step : walk) {
            if (step.equals("back")) {
                host.back();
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
        host.touch((at[0] + view.getWidth() / 2f) / screen.getWidth(), (at[1] + view.getHeight() / 2f) / screen.getHeight());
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
