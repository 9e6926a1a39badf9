package com.qq.reader.start;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import server.StandInServer;

/**
 * The start command (README "Start the program"): starts the program from its manifest with the
 * server stand-in, prints each screen and writes its PNG to target/screens (emptied first), then runs the steps
 * given as -Dsteps="step;step;...":
 *   qurl:uniteqqgreader://nativepage/...      open a qurl through URLCenter
 *   open:com.qq.reader.activity.X?k=v&n=i:1   start an activity with extras (i: l: b: typed)
 *   tap:idNameOrText                          tap a shown view (NAME#2: the second of that name)
 *   press:idNameOrText                        press a shown view long
 *   type:idNameOrText=text                    type into a text field (type:=text: the focused or first one)
 *   scroll:idNameOrText                       scroll the lists down, up, then sideways until such a view shows
 *   touch:0.9,0.5                             touch the screen there (fractions of its width, height)
 *   key:SEARCH                                press a key (KeyEvent name without KEYCODE_)
 *   jump:goOfficialClub?1001&title            call a JumpUtil method with the screen and these values
 *   wait:5s                                   let that much time pass on the host's clock (30m, 1h ...)
 *   back                                      go back
 * Dialogs, pop-ups and toasts are printed with the screen; the steps look in the topmost first.
 * 127.0.0.1:PORT in a step is the stand-in's address (its port is a free one, new each run).
 * Not a test of its own: it runs only when asked for with -Dtest=ReaderStart.
 */
@RunWith(RobolectricTestRunner.class)
// the reading-time tracker times by System.currentTimeMillis: instrumented, it reads the host's clock, which wait: moves
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.qq.reader.common.monitor.leak")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderStart {

    private static StandInServer server;

    /**
     * Before the program starts, so the app's server setting is read pointing at the stand-in.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer().start().pointAppHere();
        System.out.println("[start] server stand-in at " + server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        // an earlier run's PNGs would stand beside this run's
        File[] earlier = screens.listFiles();
        for (int i = 0; earlier != null && i < earlier.length; i++) {
            earlier[i].delete();
        }
        ProgramHost host = new ProgramHost(screens);
        host.launch();
        host.show("start");
        String steps = System.getProperty("steps", "").replace("127.0.0.1:PORT", "127.0.0.1:" + server.getPort());
        long lastStep = 0;
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            if (host.current() == null) {
                throw new IllegalStateException("no screen left: the program has ended");
            }
            // the app drops a click within a second of the last one (DebouncedClickListener, by the
            // wall clock): a user's steps are further apart
            long wait = lastStep + 1100 - System.currentTimeMillis();
            if (wait > 0) {
                Thread.sleep(wait);
            }
            int colon = step.indexOf(':');
            String verb = colon < 0 ? step : step.substring(0, colon);
            String arg = colon < 0 ? "" : step.substring(colon + 1);
            if (verb.equals("qurl")) {
                host.openQurl(arg);
            } else if (verb.equals("open")) {
                int q = arg.indexOf('?');
                host.openActivity(q < 0 ? arg : arg.substring(0, q), q < 0 ? null : arg.substring(q + 1));
            } else if (verb.equals("tap")) {
                host.tap(arg);
            } else if (verb.equals("press")) {
                host.press(arg);
            } else if (verb.equals("scroll")) {
                host.scroll(arg);
            } else if (verb.equals("touch")) {
                String[] at = arg.split(",");
                host.touch(Float.parseFloat(at[0]), Float.parseFloat(at[1]));
            } else if (verb.equals("key")) {
                host.key(arg);
            } else if (verb.equals("jump")) {
                int q = arg.indexOf('?');
                host.jump(q < 0 ? arg : arg.substring(0, q), q < 0 ? null : arg.substring(q + 1));
            } else if (verb.equals("type")) {
                int eq = arg.indexOf('=');
                host.type(arg.substring(0, eq), arg.substring(eq + 1));
            } else if (verb.equals("wait")) {
                host.pass(java.time.Duration.parse("PT" + arg.toUpperCase()));
            } else if (verb.equals("back")) {
                host.back();
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            lastStep = System.currentTimeMillis();
            host.show(verb);
        }
    }
}
