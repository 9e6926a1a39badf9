/*
 * Holds the mutable static switches and thresholds that decide which monitoring plugins run and
 * what limits they use. MatrixHandler reads the four top-level switches when it builds plugins and
 * rewrites some of them when a new config arrives. ReaderMatrixDynamicConfigImpl returns the
 * nested values to plugins when they look them up by key. The fields are plain non-final statics,
 * so a change is seen only by code that reads the field afterwards, such as a plugin rebuilt after
 * the change.
 */
package com.tencent.matrix;

public class MatrixConstants {

    /**
     * 总开关，用于判断matrix的所有plugin是否开启
     */
    public static boolean IO_CANARY_ENABLE = true;
    public static boolean TRACE_CANARY_ENABLE = true;
    public static boolean SQLITELINT_ENABLE = false;
    public static boolean RESOURCE_CANARY_ENABLE = false;//关闭泄漏Activity监控
    /**
     * True when at least one of the four switches is on. With the defaults (IO and trace on) it is
     * true; initMatrix skips all setup only when all four are false.
     */
    public static boolean isMatrixEnable() {
        return IO_CANARY_ENABLE
                || SQLITELINT_ENABLE
                || RESOURCE_CANARY_ENABLE
                || TRACE_CANARY_ENABLE;
    }

    public static final boolean MATRIX_PRINT_LOG = false;

    /**
     * Each value here reaches the IO plugin through ReaderMatrixDynamicConfigImpl.get under its
     * matching key. The thresholds go through the int overload and the DETECT_ flags through the
     * boolean overload.
     */
    public static class IOConstants {
        /**
         * configuration of IOCanaryPlugin
         */

        /**
         * 是否监控主线程IO行为
         */
        public static boolean DETECT_MAIN_THREAD_FILE_IO = true;

        /**
         * 主线程IO行为判定的耗时阈值
         */
        public static int FILE_MAIN_THREAD_TRIGGER_THRESHOLD = 500;
        /**
         * 是否检测使用Closeable资源，但未正确释放的情况
         */
        public static boolean DETECT_CLOSABLE_LEAK = false;

        /**
         * 是否检测使用小的缓冲区的行为
         */
        public static boolean DETECT_SMALL_BUFFER = true;
        /**
         * 小的缓冲区判定的阈值
         */
        public static int FILE_BUFFER_SMALL_THRESHOLD = 4 * 1024;

        /**
         * 是否检测重复读取的行为
         */
        public static boolean DETECT_REPEAT_READ_SAME_FILE = true;
        /**
         * 重复读相同的的一个文件的次数，判定的阈值
         */
        public static int FILE_REPEAT_READ_TIMES_THRESHOLD = 5;
    }

    public static class SQLiteLintConstants {
        /**
         * configuration of SQLiteLintPlugin
         */

    }

    public static class ResourceCanaryConstants {
        /**
         * configuration of ResourceConfig
         */
        public static boolean DUMP_HPROF = false;
    }

    public static class TraceCanaryConstants {
        /**
         * configuration of TraceCanaryConstants
         */
        public static boolean TRACE_FPS_ENABLE = true;
        /**
         * handleConfigChanged overwrites TRACE_FPS_ENABLE and this flag from a TraceMatrixConfig.
         */
        public static boolean TRACE_EVIL_METHOD_ENABLE = true;
        /**
         * 2 * 60 * 1000 = 120000 and 1000 * 6 = 6000; both are served under the fps report and fps
         * time slice keys.
         */
        public static int FPS_REPORT_THRESHOLD = 2 * 60 * 1000;
        public static int FPS_TIME_SLICE = 1000 * 6;
        public static long EVIL_METHOD_THRESHOLD = 1000L;
    }
}
