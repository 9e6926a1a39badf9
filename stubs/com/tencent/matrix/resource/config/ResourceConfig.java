/*
 * Stand-in for Tencent Matrix's resource canary configuration
 * (com.tencent.matrix.resource.config.ResourceConfig).
 */
package com.tencent.matrix.resource.config;

import com.tencent.mrs.plugin.IDynamicConfig;

public class ResourceConfig {
    public IDynamicConfig dynamicConfig;
    public boolean dumpHprof;
    public boolean detectDebugger;

    public static class Builder {
        private final ResourceConfig config = new ResourceConfig();

        public Builder dynamicConfig(IDynamicConfig dynamicConfig) {
            config.dynamicConfig = dynamicConfig;
            return this;
        }

        public Builder setDumpHprof(boolean dumpHprof) {
            config.dumpHprof = dumpHprof;
            return this;
        }

        public Builder setDetectDebuger(boolean detectDebugger) {
            config.detectDebugger = detectDebugger;
            return this;
        }

        public ResourceConfig build() {
            return config;
        }
    }
}
