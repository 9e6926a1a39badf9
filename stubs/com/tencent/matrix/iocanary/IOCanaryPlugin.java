/*
 * Stand-in for Tencent Matrix's IO canary (com.tencent.matrix.iocanary.IOCanaryPlugin): file IO is
 * not watched.
 */
package com.tencent.matrix.iocanary;

import com.tencent.matrix.iocanary.config.IOConfig;
import com.tencent.matrix.plugin.Plugin;

public class IOCanaryPlugin extends Plugin {
    private final IOConfig config;

    public IOCanaryPlugin(IOConfig config) {
        this.config = config;
    }

    public IOConfig getConfig() {
        return config;
    }

    @Override
    public String getTag() {
        return "io";
    }
}
