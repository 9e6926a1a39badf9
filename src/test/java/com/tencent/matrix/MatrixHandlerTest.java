/*
 * A single test drives the MatrixHandler singleton: initMatrix installs Matrix with a started IO
 * plugin. handleConfigChanged is then given an IOMatrixConfig, first disabled and later enabled,
 * and the test follows the plugin object across both changes.
 */
package com.tencent.matrix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.tencent.matrix.iocanary.IOCanaryPlugin;
import com.tencent.matrix.model.IOMatrixConfig;
import com.tencent.matrix.model.MatrixConfig;
import com.tencent.matrix.plugin.Plugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * APM: Matrix starts with its plugins, a remote config that turns IO monitoring off stops that
 * plugin, and turning it on again builds and starts a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class MatrixHandlerTest {

    /**
     * IO_CANARY_ENABLE is static and outlives each test; tearDown puts it back to true for
     * whatever runs next in the same JVM.
     */
    @After
    public void tearDown() {
        MatrixConstants.IO_CANARY_ENABLE = true;
    }

    @Test
    public void configChangeStopsAndRebuildsIoPlugin() {
        MatrixHandler.getInstance().initMatrix();
        assertTrue(Matrix.isInstalled());
        Plugin io = Matrix.with().getPluginByClass(IOCanaryPlugin.class);
        assertTrue(io.isPluginStarted());

        MatrixConfig off = new IOMatrixConfig();
        off.setEnable(false);
        MatrixHandler.getInstance().handleConfigChanged(Collections.singletonList(off));
        assertFalse(io.isPluginStarted());

        MatrixConfig on = new IOMatrixConfig();
        on.setEnable(true);
        MatrixHandler.getInstance().handleConfigChanged(Collections.singletonList(on));
        Plugin rebuilt = Matrix.with().getPluginByClass(IOCanaryPlugin.class);
        // Enabling builds a fresh plugin object: the earlier one ends destroyed, not restarted.
        assertNotSame(io, rebuilt);
        assertTrue(io.isPluginDestroyed());
        assertTrue(rebuilt.isPluginStarted());
    }
}
