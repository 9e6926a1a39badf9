/*
 * Launches PayMonthH5Activity with an address in the "com.qq.reader.WebContent" extra. The first
 * test takes a server address from AppConfig3, idles the main looper, checks the shadow WebView's
 * last loaded URL, then sends a back key and expects a finishing activity with result code 2. The
 * second passes a javascript: address and expects the activity to be finishing once setup returns.
 */
package com.qq.reader.common.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The monthly pay page (PayMonthH5Activity) loads the pay address its extra names; leaving it
 * without paying answers "not paid" (result 2). An address that is no web address closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayMonthJobTest {

    @Test
    public void payPageLoadsAndBackAnswersUnpaid() {
        String url = AppConfig3.getServerUrl(1);
        PayMonthH5Activity activity = Robolectric.buildActivity(PayMonthH5Activity.class, intent(url)).setup().get();
        // Idling the main looper first runs any load posted there before the loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

        // onKeyDown is called directly rather than through key dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // The result code is read from the activity's shadow, since finishing stores it there.
        assertEquals(2, shadowOf(activity).getResultCode());
    }

    @Test
    public void notAWebAddressClosesThePage() {
        PayMonthH5Activity activity = Robolectric.buildActivity(PayMonthH5Activity.class, intent("javascript:pay()")).setup().get();
        assertTrue(activity.isFinishing());
    }

    private static Intent intent(String url) {
        // An explicit intent for the pay activity, with the address under the extra key the
        // activity reads.
        return new Intent(RuntimeEnvironment.getApplication(), PayMonthH5Activity.class).putExtra("com.qq.reader.WebContent", url);
    }
}
