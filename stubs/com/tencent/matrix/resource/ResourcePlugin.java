/*
 * Stand-in for Tencent Matrix's resource canary (com.tencent.matrix.resource.ResourcePlugin): leaked
 * activities are not watched.
 */
package com.tencent.matrix.resource;

import com.tencent.matrix.plugin.Plugin;
import com.tencent.matrix.resource.config.ResourceConfig;

public class ResourcePlugin extends Plugin {
    private final ResourceConfig config;

    public ResourcePlugin(ResourceConfig config) {
        this.config = config;
    }

    public ResourceConfig getConfig() {
        return config;
    }

    @Override
    public String getTag() {
        return "ResourcePlugin";
    }
}
