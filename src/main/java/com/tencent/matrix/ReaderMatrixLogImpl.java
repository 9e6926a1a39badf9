/*
 * Log sink whose methods all have empty bodies, so once initMatrix installs it, all Matrix log
 * output, error stack traces included, is dropped.
 */
package com.tencent.matrix;

import com.tencent.matrix.util.MatrixLog;

public class ReaderMatrixLogImpl implements MatrixLog.MatrixLogImp {

    @Override
    public void i(String tag, String msg, Object... objects) {
    }

    @Override
    public void e(String tag, String msg, Object... objects) {
    }

    @Override
    public void w(String tag, String msg, Object... objects) {
    }

    @Override
    public void d(String tag, String msg, Object... objects) {
    }

    @Override
    public void v(String tag, String msg, Object... objects) {
    }

    @Override
    public void printErrStackTrace(String tag, Throwable tr, String format, Object... objects) {
    }
}
