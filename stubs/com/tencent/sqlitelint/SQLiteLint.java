/*
 * Stand-in for Tencent SQLiteLint (com.tencent.sqlitelint.SQLiteLint), the SQL checker of Matrix,
 * which no registry serves: only the ways SQL executions can be reported to it.
 */
package com.tencent.sqlitelint;

public class SQLiteLint {
    public enum SqlExecutionCallbackMode {
        HOOK,
        CUSTOM_NOTIFY
    }
}
