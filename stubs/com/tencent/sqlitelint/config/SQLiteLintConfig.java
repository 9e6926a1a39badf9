/*
 * Stand-in for SQLiteLint's configuration (com.tencent.sqlitelint.config.SQLiteLintConfig).
 */
package com.tencent.sqlitelint.config;

import com.tencent.sqlitelint.SQLiteLint;

public class SQLiteLintConfig {
    private final SQLiteLint.SqlExecutionCallbackMode mode;

    public SQLiteLintConfig(SQLiteLint.SqlExecutionCallbackMode mode) {
        this.mode = mode;
    }

    public SQLiteLint.SqlExecutionCallbackMode getSqlExecutionCallbackMode() {
        return mode;
    }
}
