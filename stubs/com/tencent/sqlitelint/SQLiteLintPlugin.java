/*
 * Stand-in for SQLiteLint's Matrix plugin (com.tencent.sqlitelint.SQLiteLintPlugin): SQL is not
 * checked.
 */
package com.tencent.sqlitelint;

import com.tencent.matrix.plugin.Plugin;
import com.tencent.sqlitelint.config.SQLiteLintConfig;

public class SQLiteLintPlugin extends Plugin {
    private final SQLiteLintConfig config;

    public SQLiteLintPlugin(SQLiteLintConfig config) {
        this.config = config;
    }

    public SQLiteLintConfig getConfig() {
        return config;
    }

    @Override
    public String getTag() {
        return "SQLiteLint";
    }
}
