package com.qq.reader.common.conn.http;

import java.io.IOException;

/**
 * A connection that ended in an answer that can't be used, with the code that says why.
 */
public class HttpErrorException extends IOException {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public HttpErrorException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
