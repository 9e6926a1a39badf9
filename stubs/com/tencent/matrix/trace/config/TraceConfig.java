/*
 * Stand-in for Tencent Matrix's trace canary configuration (com.tencent.matrix.trace.config.TraceConfig).
 */
package com.tencent.matrix.trace.config;

import com.tencent.mrs.plugin.IDynamicConfig;

public class TraceConfig {
    public IDynamicConfig dynamicConfig;
    public String splashActivity;

    public static class Builder {
        private final TraceConfig config = new TraceConfig();

        public Builder dynamicConfig(IDynamicConfig dynamicConfig) {
            config.dynamicConfig = dynamicConfig;
            return this;
        }

        public Builder splashActivity(String activity) {
            config.splashActivity = activity;
            return this;
        }

        public TraceConfig build() {
            return config;
        }
    }
}
