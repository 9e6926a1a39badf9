package com.tencent.tads;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.activity.SplashADVActivity;
import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.ads.canvasad.AdCanvasActivity;
import com.tencent.ads.legonative.widget.LNButtonLayout;
import com.tencent.tads.manager.SplashAdManager;
import com.tencent.tads.splash.SplashManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AdsFamily;
import server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad configuration, from the splash ad's start: the splash ad screen starts the SDK, which fetches
 * the ad server's configuration, one for all the ad code; an answer whose MD5 header doesn't match its
 * text is ignored. Once one is taken, the splash ad is told (its next start asks for the splash index
 * again) and a canvas ad's link click sends its mind ping to the configuration's mind URL.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigJobTest {

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(30);
    }

    /** Opens the splash ad screen as a new start and waits, with the main thread still, for its config request. */
    private static void startSplashAd(StandInServer server) throws Exception {
        int fetches = server.getStore().requestCount("/ads/tad/config");
        SplashManager.stop();
        Robolectric.buildActivity(SplashADVActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SplashADVActivity.class).putExtra("ADV_TYPE", 1004)).setup();
        for (int i = 0; i < 300 && server.getStore().requestCount("/ads/tad/config") == fetches; i++) {
            Thread.sleep(30);
        }
        assertEquals(fetches + 1, server.getStore().requestCount("/ads/tad/config"));
        // the start has marked its splash request before the fetched config can tell it anything
        for (int i = 0; i < 300 && SplashAdManager.getInstance().shouldRequest("splash", 600); i++) {
            Thread.sleep(30);
        }
    }

    @Test
    public void theSplashStartFetchesTheConfigThatTheCanvasAdPingsBy() throws Exception {
        StandInServer server = StandInServer.shared();
        AdsFamily.Data ads = server.getStore().ads;
        String before = AdCoreConfig.getInstance().getOpenAppBlackList();
        try {
            ads.config.put("openAppBlackList", "weixin,tidewatch");
            ads.configCheck = "0123456789abcdef0123456789abcdef";
            startSplashAd(server);
            for (int i = 0; i < 10; i++) {
                idle();
            }
            assertEquals(before, AdCoreConfig.getInstance().getOpenAppBlackList());

            ads.configCheck = null;
            startSplashAd(server);
            for (int i = 0; i < 300 && !"weixin,tidewatch".equals(AdCoreConfig.getInstance().getOpenAppBlackList()); i++) {
                idle();
            }
            assertEquals("weixin,tidewatch", AdCoreConfig.getInstance().getOpenAppBlackList());
            assertTrue(SplashAdManager.getInstance().shouldRequest("splash", 600));

            int pings = ads.mindPings.size();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdCanvasActivity.class)
                    .putExtra("oid", "9001").putExtra("soid", "S9001").putExtra("adtype", "canvas")
                    .putExtra("canvasUrl", server.baseUrl() + "ads/canvas?oid=9001");
            AdCanvasActivity canvas = Robolectric.buildActivity(AdCanvasActivity.class, intent).setup().get();
            LNButtonLayout link = null;
            for (int i = 0; i < 200 && (link = find(canvas.getWindow().getDecorView())) == null; i++) {
                idle();
            }
            link.performClick();
            for (int i = 0; i < 200 && ads.mindPings.size() == pings; i++) {
                idle();
            }
            assertArrayEquals(new String[]{"9001", "1000002"}, ads.mindPings.get(pings));
        } finally {
            ads.config.remove("openAppBlackList");
            ads.configCheck = null;
        }
    }

    private static LNButtonLayout find(View view) {
        if (view instanceof LNButtonLayout) {
            return (LNButtonLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                LNButtonLayout found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
