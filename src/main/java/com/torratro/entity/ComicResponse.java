package com.torratro.entity;

/**
 * The comic server's answer: a code (0 is success), a message and the data.
 */
public class ComicResponse<T> {
    public static final int SUCCESS_CODE = 0;
    public static final String SUCCESS_MSG = "成功";
    /** the code of an answer the server gave, whose data is to be read further */
    public static final int TYPE_SERVER = SUCCESS_CODE;

    public int code;
    public String msg;
    public T data;
}
