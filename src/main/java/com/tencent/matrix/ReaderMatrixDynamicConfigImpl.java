/*
 * Answers plugin config lookups by key. For the keys it knows it returns the current value from
 * MatrixConstants, and for any other key it returns the caller's default. Each call reads the
 * static field afresh, so a change to MatrixConstants is seen by the next lookup. Float and String
 * lookups always return the default.
 */
package com.tencent.matrix;

import com.tencent.mrs.plugin.IDynamicConfig;

public class ReaderMatrixDynamicConfigImpl implements IDynamicConfig {
    private static final String TAG = "DynamicConfigImpl";

    @Override
    public int get(String key, int defStr) {
        if (IDynamicConfig.ExptEnum.clicfg_matrix_io_main_thread_enable_threshold.name().equals(key)) {
            return MatrixConstants.IOConstants.FILE_MAIN_THREAD_TRIGGER_THRESHOLD;
        } else if (IDynamicConfig.ExptEnum.clicfg_matrix_io_small_buffer_threshold.name().equals(key)) {
            return MatrixConstants.IOConstants.FILE_BUFFER_SMALL_THRESHOLD;
        } else if (IDynamicConfig.ExptEnum.clicfg_matrix_io_small_buffer_threshold.name().equals(key)) {
            return MatrixConstants.IOConstants.FILE_BUFFER_SMALL_THRESHOLD;
        } else if (IDynamicConfig.ExptEnum.clicfg_matrix_io_repeated_read_threshold.name().equals(key)) {
            return MatrixConstants.IOConstants.FILE_REPEAT_READ_TIMES_THRESHOLD;
        } else if (IDynamicConfig.ExptEnum.clicfg_matrix_trace_fps_report_threshold.name().equals(key)) {
            return MatrixConstants.TraceCanaryConstants.FPS_REPORT_THRESHOLD;
        } else if (IDynamicConfig.ExptEnum.clicfg_matrix_trace_fps_time_slice.name().equals(key)) {
            return MatrixConstants.TraceCanaryConstants.FPS_TIME_SLICE;
        }
        return defStr;
    }

    @Override
    public long get(String key, long defStr) {
        // Only the evil-method threshold key is mapped and yields 1000; every other long key
        // returns defStr.
        if (IDynamicConfig.ExptEnum.clicfg_matrix_trace_evil_method_threshold.name().equals(key)) {
            return MatrixConstants.TraceCanaryConstants.EVIL_METHOD_THRESHOLD;
        }
        return defStr;
    }

    @Override
    public boolean get(String key, boolean defStr) {
        if (IDynamicConfig.ExptEnum.clicfg_matrix_trace_fps_enable.name().equals(key)) {
            return MatrixConstants.TraceCanaryConstants.TRACE_FPS_ENABLE;
        } else if (IDynamicConfig.ExptEnum.clicfg_matrix_trace_evil_method_enable.name().equals(key)) {
            return MatrixConstants.TraceCanaryConstants.TRACE_EVIL_METHOD_ENABLE;
        } else if (IDynamicConfig.ExptEnum.clicfg_matrix_io_file_io_main_thread_enable.name().equals(key)) {
            return MatrixConstants.IOConstants.DETECT_MAIN_THREAD_FILE_IO;
        } else if (IDynamicConfig.ExptEnum.clicfg_matrix_io_small_buffer_enable.name().equals(key)) {
            return MatrixConstants.IOConstants.DETECT_SMALL_BUFFER;
        } else if (IDynamicConfig.ExptEnum.clicfg_matrix_io_repeated_read_enable.name().equals(key)) {
            return MatrixConstants.IOConstants.DETECT_REPEAT_READ_SAME_FILE;
        } else if (IDynamicConfig.ExptEnum.clicfg_matrix_io_closeable_leak_enable.name().equals(key)) {
            return MatrixConstants.IOConstants.DETECT_CLOSABLE_LEAK;
        }
        return defStr;
    }

    @Override
    public float get(String s, float v) {
        return v;
    }

    @Override
    public String get(String s, String s1) {
        return s1;
    }

}
