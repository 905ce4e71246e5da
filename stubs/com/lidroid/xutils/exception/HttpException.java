/*
 * Stand-in for the xUtils HTTP error (com.lidroid.xutils), which no registry serves: the HTTP
 * status, or 0 where the request did not get one.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
