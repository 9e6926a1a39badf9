/*
 * Checks BaseFragment's load guard with a subclass that counts onLoading calls. Two direct loads
 * and a delayed one on the same page give a single load once the main looper has idled a second.
 * cancleLoadData before the delay runs out leaves the count at zero.
 */
package com.qq.reader.module.bookstore.qweb.fragment;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentLoadTest {

    /**
     * loads counts onLoading calls; each test reads it after idling the main looper.
     */
    static class CountingFragment extends BaseFragment {
        int loads;

        @Override
        public void onLoading() {
            loads++;
        }
    }

    @Test
    public void aPagerAskingAgainDoesNotLoadTwice() {
        CountingFragment page = new CountingFragment();
        page.executeLoadData();
        page.executeLoadData();
        page.executeLoadDataWithDelay();
        // Idling the main looper for a second runs any delayed load posted to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, page.loads);
    }

    @Test
    public void aCancelledDelayedLoadNeverRuns() {
        CountingFragment page = new CountingFragment();
        page.executeLoadDataWithDelay();
        page.cancleLoadData();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, page.loads);
    }
}
