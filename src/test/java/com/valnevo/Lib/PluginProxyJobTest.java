package com.valnevo.Lib;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.qq.reader.start.ProgramHost;

import java.util.Arrays;

import plugin.StandInPluginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The plugin proxy, as the manifest starts it: DLProxyActivity with dl.extra.package and
 * dl.extra.class runs that plugin activity (the plugin stand-in) through CachedProxyActivity, handing
 * it its lifecycle; a second proxy started while the first runs gets the cached plugin activity with
 * its new intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginProxyJobTest {

    private static Intent proxyIntent(String className, String page) {
        return new Intent(RuntimeEnvironment.getApplication(), DLProxyActivity.class)
                .putExtra("dl.extra.package", "plugin")
                .putExtra("dl.extra.class", className)
                .putExtra("page", page);
    }

    @Test
    public void proxyHandsItsLifecycleToThePluginActivity() {
        String plugin = StandInPluginActivity.class.getName();
        ActivityController<DLProxyActivity> first = Robolectric.buildActivity(DLProxyActivity.class,
                proxyIntent(plugin, "one")).setup();
        StandInPluginActivity pluginActivity = (StandInPluginActivity) first.get().getPluginActivity();
        assertEquals(Arrays.asList("attach", "create", "start", "resume"), pluginActivity.calls());

        DLProxyActivity second = Robolectric.buildActivity(DLProxyActivity.class,
                proxyIntent(plugin, "two")).create().get();
        assertSame(pluginActivity, second.getPluginActivity());
        assertTrue(ProgramHost.texts(second.getWindow().getDecorView()).contains("page = two"));

        first.pause().stop().destroy();
        assertEquals(Arrays.asList("attach", "create", "start", "resume", "attach", "newIntent",
                "pause", "stop", "disAttach", "destroy"), pluginActivity.calls());

        // a class that is no plugin of the app runs nothing
        DLProxyActivity missing = Robolectric.buildActivity(DLProxyActivity.class,
                proxyIntent("com.qq.reader.NoSuchPluginActivity", "three")).setup().get();
        assertNull(missing.getPluginActivity());
    }
}
