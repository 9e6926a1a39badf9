package com.tencent.tads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.SplashADVActivity;
import com.qq.reader.activity.SplashActivity;
import com.qq.reader.cservice.adv.AdvManager;
import com.tencent.tads.cache.ImageManager;
import com.tencent.tads.splash.SplashAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import server.AdsFamily;
import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TAD splash ad, from the start: the splash screen hands on to the splash ad screen when the ad
 * config holds the SDK's splash position; its first start finds nothing cached and shows no ad while the
 * stand-in's splash order and its image are fetched; the next start picks that order (asking the server
 * in real time, as for a CPM order) and shows its image until the skip button ends it. An order whose
 * image is gone shows no ad and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdJobTest {

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(30);
    }

    private static SplashAdView adView(Activity screen) {
        ViewGroup container = (ViewGroup) screen.findViewById(R.id.splash_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof SplashAdView) {
                return (SplashAdView) container.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theCachedSplashOrderShowsOnTheNextStartUntilSkipped() throws Exception {
        StandInServer server = StandInServer.shared();
        Store.Adv sdk = new Store.Adv();
        sdk.id = 902;
        sdk.position = "204106";
        sdk.title = "splash sdk";
        sdk.extInfo.put("showFrequency", "1");
        AdsFamily.SplashOrder order = new AdsFamily.SplashOrder();
        order.oid = "8001";
        order.uoid = "U8001";
        order.title = "Autumn sale";
        server.getStore().advs.add(sdk);
        server.getStore().ads.splashOrders.add(order);
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AdvManager ads = AdvManager.getInstance(splash);
            for (int i = 0; i < 200 && ads.getAdvList("204106").isEmpty(); i++) {
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent adIntent = shadowOf(splash).getNextStartedActivity();
            assertEquals(SplashADVActivity.class.getName(), adIntent.getComponent().getClassName());
            assertEquals(1004, adIntent.getIntExtra("ADV_TYPE", 0));

            // nothing cached yet: no ad, and the order's image is fetched for the next start
            SplashADVActivity first = Robolectric.buildActivity(SplashADVActivity.class, adIntent).setup().get();
            String image = server.baseUrl() + "ads/tad/img/8001.png";
            // the SDK starts on a background task; its cache folders are known once it has
            for (int i = 0; i < 300 && com.tencent.tads.utility.TadUtil.CONTEXT == null; i++) {
                idle();
            }
            File file = new File(ImageManager.getInstance().getFilePath(image, 2));
            for (int i = 0; i < 300 && !(first.isFinishing() && file.exists()); i++) {
                idle();
            }
            assertTrue(first.isFinishing());
            assertNull(adView(first));
            assertTrue(file.exists());

            SplashADVActivity next = Robolectric.buildActivity(SplashADVActivity.class, adIntent).setup().get();
            SplashAdView view = null;
            for (int i = 0; i < 300 && (view = adView(next)) == null; i++) {
                idle();
            }
            assertNotNull(view);
            ImageView picture = findImage(view);
            assertEquals(360, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
            assertFalse(next.isFinishing());
            TextView skip = findText(view);
            skip.performClick();
            for (int i = 0; i < 50 && !next.isFinishing(); i++) {
                idle();
            }
            assertTrue(next.isFinishing());

            // the order's image is gone: no ad
            assertTrue(file.delete());
            SplashADVActivity third = Robolectric.buildActivity(SplashADVActivity.class, adIntent).setup().get();
            for (int i = 0; i < 300 && !third.isFinishing(); i++) {
                idle();
            }
            assertTrue(third.isFinishing());
            assertNull(adView(third));
        } finally {
            server.getStore().advs.remove(sdk);
            server.getStore().ads.splashOrders.remove(order);
            AdvManager ads = AdvManager.getInstance(RuntimeEnvironment.getApplication());
            for (int i = 0; i < 200 && !ads.getAdvList("204106").isEmpty(); i++) {
                ads.requestAdv();
                Thread.sleep(50);
            }
        }
    }

    private static ImageView findImage(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView findText(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof TextView) {
                return (TextView) view.getChildAt(i);
            }
        }
        return null;
    }
}
