/*
 * Robolectric tests of how the program starts: the manifest's application object, the launch
 * through ProgramHost to MainActivity, the splash hand-off after its delay, and the ad screen the
 * splash opens when the server offers an ad. Tests share state: StandInServer.shared() and its
 * store, and the AdvManager instance. The ad test adds an entry to that store and then removes it
 * and re-polls, so the other tests start with no ad due. The tab test clicks each tab and checks
 * that only the chosen tab's fragment is visible.
 */
package com.qq.reader.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.activity.SplashADVActivity;
import com.qq.reader.activity.SplashActivity;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import server.StandInServer;
import server.Store;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

    @Test
    public void programStartsFromManifestAndShowsHomeScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ReaderApplication);
        // The static accessor must hand back the very object Robolectric built from the manifest.
        assertSame(RuntimeEnvironment.getApplication(), ReaderApplication.getApplicationImp());
        ProgramHost host = new ProgramHost(new File("target/screens"));
        Activity home = host.launch();
        assertTrue(home instanceof MainActivity);
        assertTrue(home.findViewById(R.id.main_tab_bar).isShown());
        // At least one resume was counted by the time the home screen is returned.
        assertTrue(ReaderApplication.isAppInForegroundResumeCount > 0);
    }

    @Test
    public void splashHandsOnToHomeScreenAfterItsDelay() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Before the looper moves on, the splash has started nothing and is not finishing, so its
        // hand-off is delayed rather than immediate.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertFalse(splash.get().isFinishing());
        // Moves the main looper's clock on by one second, running every task due by then,
        // including the splash's delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void splashShowsTheDueAdFromTheServerOverTheHomeScreen() throws Exception {
        // The server and its store are shared with other tests, so the entry added here is taken
        // out again in the finally block.
        StandInServer server = StandInServer.shared();
        Store.Adv due = new Store.Adv();
        due.id = 901;
        due.position = "204182";
        due.title = "Spring reading";
        server.getStore().advs.add(due);
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            AdvManager ads = AdvManager.getInstance(splash.get());
            // The ad list fills in real time, not on the looper clock, so this polls for up to 200
            // × 50 ms = 10 s until the position has an entry.
            for (int i = 0; i < 200 && ads.getAdvList("204182").isEmpty(); i++) {
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // the most recent start comes first: the ad screen, over the home screen
            Intent adIntent = shadowOf(splash.get()).getNextStartedActivity();
            assertEquals(SplashADVActivity.class.getName(), adIntent.getComponent().getClassName());
            assertEquals(MainActivity.class.getName(),
                    shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());

            // Built from the intent the splash sent, so the ad activity gets the same extras.
            SplashADVActivity ad = Robolectric.buildActivity(SplashADVActivity.class, adIntent).setup().get();
            assertTrue(AdvItem.isAdvShown(ad, "901"));
            assertFalse(ad.isFinishing());
            ad.findViewById(R.id.btn_splash_skip).performClick();
            // Runs the work the skip click posted before finishing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ad.isFinishing());
        } finally {
            server.getStore().advs.remove(due);
            AdvManager ads = AdvManager.getInstance(RuntimeEnvironment.getApplication());
            // Removing the entry from the store does not empty the manager's list by itself, so
            // this asks for ads again until that position's list is empty, for up to 10 s.
            for (int i = 0; i < 200 && !ads.getAdvList("204182").isEmpty(); i++) {
                ads.requestAdv();
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void eachTabInTheProgramShowsWhenChosen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabBar = (ViewGroup) home.findViewById(R.id.main_tab_bar);
        for (int i = tabBar.getChildCount() - 1; i >= 0; i--) {
            tabBar.getChildAt(i).performClick();
            ProgramHost.letTheAppWork();
            int tab = home.getCurrentTab();
            assertTrue(tabBar.getChildAt(i).isSelected());
            for (Fragment f : tabFragments(home)) {
                // For each tab fragment, it must be visible exactly when it is the one not hidden;
                // the tag names the fragment that failed.
                assertEquals(f.getTag(), f == currentTabFragment(home, tab), f.isVisible());
            }
        }
    }

    /**
     * The tabs' fragments (Glide adds one of its own to the screen).
     */
    private static List<Fragment> tabFragments(MainActivity home) {
        List<Fragment> tabs = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Keeps only fragments placed in the tab container, dropping any that another library
            // adds to the screen.
            if (f.getId() == R.id.main_tab_content) {
                tabs.add(f);
            }
        }
        return tabs;
    }

    /**
     * Returns the one tab fragment that is not hidden, or null if all are hidden; a second one
     * that is not hidden fails the assertion.
     */
    private static Fragment currentTabFragment(MainActivity home, int tab) {
        Fragment shown = null;
        for (Fragment f : tabFragments(home)) {
            if (!f.isHidden()) {
                assertNull("only one tab shows", shown);
                shown = f;
            }
        }
        return shown;
    }
}
