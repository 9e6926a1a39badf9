/*
 * Stand-in for Tencent Matrix's method trace hooks (com.tencent.matrix.trace.core.MethodBeat): the
 * method enter (i) and exit (o) calls that the trace canary's build step writes into the code. No
 * trace is kept.
 */
package com.tencent.matrix.trace.core;

public class MethodBeat {
    public static void i(int methodId) {
    }

    public static void o(int methodId) {
    }
}
