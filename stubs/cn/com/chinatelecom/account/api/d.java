/*
 * Stand-in for the China Telecom account SDK's log sink (TraceLogger, shrunk to
 * cn.com.chinatelecom.account.api.d), which no registry serves.
 */
package cn.com.chinatelecom.account.api;

public interface d {
    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg, Throwable throwable);
}
