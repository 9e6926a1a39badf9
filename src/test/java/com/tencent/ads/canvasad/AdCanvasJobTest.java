package com.tencent.ads.canvasad;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.ads.legonative.utils.Utils;
import com.tencent.ads.legonative.widget.LNButtonLayout;
import com.tencent.ads.legonative.widget.LNFrameLayout;
import com.tencent.ads.legonative.widget.views.VerticalPageScrollView;
import com.tencent.tads.splash.AdLandingPageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A canvas ad (AdCanvasActivity, opened with its extras as an ad's click opens it): the canvas's JSON
 * from the stand-in builds its pages (a PageView of frames with their text and button); the button opens
 * the ad's landing page; the title bar's close ends the screen and posts the visit's monitor report
 * (how far the pages were scrolled) once.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCanvasJobTest {

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theCanvasShowsItsPagesOpensItsLinkAndReportsOnClose() throws Exception {
        StandInServer server = StandInServer.shared();
        int reports = server.getStore().ads.canvasReports.size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdCanvasActivity.class)
                .putExtra("oid", "9001").putExtra("soid", "S9001").putExtra("adtype", "canvas").putExtra("reqid", "r1")
                .putExtra("canvasUrl", server.baseUrl() + "ads/canvas?oid=9001");
        ActivityController<AdCanvasActivity> screen = Robolectric.buildActivity(AdCanvasActivity.class, intent).setup();
        AdCanvasActivity activity = screen.get();
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 200 && find(root, TextView.class, "Seven days free") == null; i++) {
            idle();
        }
        assertNotNull(find(root, TextView.class, "Winter reading"));
        assertNotNull(find(root, TextView.class, "Read all winter"));
        assertNotNull(find(root, TextView.class, "Seven days free"));
        // each page fills the screen's width
        assertTrue(find(root, LNFrameLayout.class, null).getWidth() >= root.getWidth());

        find(root, LNButtonLayout.class, null).performClick();
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdLandingPageActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(server.baseUrl() + "ads/tad/landing?oid=9001", landing.getStringExtra(AdLandingPageActivity.EXTRA_URL));
        assertEquals("9001", landing.getStringExtra(AdLandingPageActivity.EXTRA_OID));

        // scrolled half a page down: the report's viewed height reaches that far
        find(root, VerticalPageScrollView.class, null).scrollTo(0, 500);
        find(root, TextView.class, "Close").performClick();
        assertTrue(activity.isFinishing());
        for (int i = 0; i < 200 && server.getStore().ads.canvasReports.size() == reports; i++) {
            idle();
        }
        JSONObject report = new JSONObject(server.getStore().ads.canvasReports.get(reports));
        assertEquals("9001", report.getString("oid"));
        assertEquals("S9001", report.getString("soid"));
        assertEquals(0, report.getInt("isLandScape"));
        assertEquals(Utils.deviceHeight() + 500, report.getInt("viewHeight"));
        // the screen's end after a close sends no second report
        screen.pause().stop().destroy();
        Thread.sleep(300);
        assertEquals(reports + 1, server.getStore().ads.canvasReports.size());
    }
}
