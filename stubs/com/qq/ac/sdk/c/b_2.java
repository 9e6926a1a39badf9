/*
 * Stand-in for the comic content SDK's picture answer (com.qq.ac.sdk.c, a shrunk class name): the
 * pictures (a_2) and the status (2: the pictures are there).
 */
package com.qq.ac.sdk.c;

import java.util.List;

public class b_2 {
    private final int status;
    private final List<a_2> pics;

    public b_2(int status, List<a_2> pics) {
        this.status = status;
        this.pics = pics;
    }

    public List a() {
        return pics;
    }

    public int b() {
        return status;
    }
}
