/*
 * Stand-in for a picture of the comic content SDK's answer (com.qq.ac.sdk.c, a shrunk class name):
 * its address, width, height and id.
 */
package com.qq.ac.sdk.c;

public class a_2 {
    private final String url;
    private final int width;
    private final int height;
    private final long id;

    public a_2(String url, int width, int height, long id) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    public String a() {
        return url;
    }

    public int b() {
        return width;
    }

    public int c() {
        return height;
    }

    public long d() {
        return id;
    }
}
