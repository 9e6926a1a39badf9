/*
 * Stand-in for Tencent Matrix's IO canary configuration (com.tencent.matrix.iocanary.config.IOConfig).
 */
package com.tencent.matrix.iocanary.config;

import com.tencent.mrs.plugin.IDynamicConfig;

public class IOConfig {
    public IDynamicConfig dynamicConfig;

    public static class Builder {
        private final IOConfig config = new IOConfig();

        public Builder dynamicConfig(IDynamicConfig dynamicConfig) {
            config.dynamicConfig = dynamicConfig;
            return this;
        }

        public IOConfig build() {
            return config;
        }
    }
}
