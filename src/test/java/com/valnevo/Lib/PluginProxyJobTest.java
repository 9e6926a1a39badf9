package com.valnevo.Lib;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The plugin proxy, as the manifest starts it: DLProxyActivity with dl.extra.package and
 * dl.extra.class runs that plugin activity through CachedProxyActivity, handing it its lifecycle;
 * a second proxy started while the first runs gets the cached plugin activity with its new intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginProxyJobTest {

    /** A plugin activity as a plugin APK would hand in: it notes each call of its proxy. */
    public static class NotingPluginActivity implements IDLPluginActivity {
        static final List<String> calls = new ArrayList<String>();

        public void attach(IDLProxyActivity proxy, DLPluginPackage pluginPackage, Intent intent) {
            calls.add("attach");
        }

        public void disAttach() {
            calls.add("disAttach");
        }

        public void onCreate(Bundle savedInstanceState) {
            calls.add("create");
        }

        public void onStart() {
            calls.add("start");
        }

        public void onResume() {
            calls.add("resume");
        }

        public void onPause() {
            calls.add("pause");
        }

        public void onStop() {
            calls.add("stop");
        }

        public void onDestroy() {
            calls.add("destroy");
        }

        public void peformOnNewIntent(Intent intent) {
            calls.add("newIntent " + intent.getStringExtra("page"));
        }
    }

    private static Intent proxyIntent(String className, String page) {
        return new Intent(RuntimeEnvironment.getApplication(), DLProxyActivity.class)
                .putExtra("dl.extra.package", "com.qq.reader")
                .putExtra("dl.extra.class", className)
                .putExtra("page", page);
    }

    @Test
    public void proxyHandsItsLifecycleToThePluginActivity() {
        List<String> calls = NotingPluginActivity.calls;
        calls.clear();
        ActivityController<DLProxyActivity> first = Robolectric.buildActivity(DLProxyActivity.class,
                proxyIntent(NotingPluginActivity.class.getName(), "one")).setup();
        assertEquals(Arrays.asList("attach", "create", "start", "resume"), calls);

        calls.clear();
        DLProxyActivity second = Robolectric.buildActivity(DLProxyActivity.class,
                proxyIntent(NotingPluginActivity.class.getName(), "two")).create().get();
        assertSame(first.get().getPluginActivity(), second.getPluginActivity());
        assertEquals(Arrays.asList("attach", "newIntent two"), calls);

        calls.clear();
        first.pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "stop", "disAttach", "destroy"), calls);

        // a class that is no plugin of the app runs nothing
        DLProxyActivity missing = Robolectric.buildActivity(DLProxyActivity.class,
                proxyIntent("com.qq.reader.NoSuchPluginActivity", "three")).setup().get();
        assertNull(missing.getPluginActivity());
    }
}
