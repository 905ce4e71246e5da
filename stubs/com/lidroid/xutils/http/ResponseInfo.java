/*
 * Stand-in for the xUtils response (com.lidroid.xutils), which no registry serves.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
