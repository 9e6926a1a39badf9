/*
 * Stand-in for Tencent Matrix's log switch (com.tencent.matrix.util.MatrixLog): Matrix logs through
 * the implementation the app sets.
 */
package com.tencent.matrix.util;

public class MatrixLog {
    public interface MatrixLogImp {
        void v(String tag, String msg, Object... obj);

        void i(String tag, String msg, Object... obj);

        void w(String tag, String msg, Object... obj);

        void d(String tag, String msg, Object... obj);

        void e(String tag, String msg, Object... obj);

        void printErrStackTrace(String tag, Throwable tr, String format, Object... obj);
    }

    /**
     * Null until setMatrixLogImp is called, so i and e drop messages; Matrix's own default writes
     * them to android.util.Log.
     */
    private static MatrixLogImp imp;

    public static void setMatrixLogImp(MatrixLogImp logImp) {
        imp = logImp;
    }

    public static MatrixLogImp getImpl() {
        return imp;
    }

    public static void i(String tag, String msg, Object... obj) {
        if (imp != null) {
            imp.i(tag, msg, obj);
        }
    }

    public static void e(String tag, String msg, Object... obj) {
        if (imp != null) {
            imp.e(tag, msg, obj);
        }
    }
}
