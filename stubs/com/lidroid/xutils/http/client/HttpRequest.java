/*
 * Stand-in for the xUtils request methods (com.lidroid.xutils), which no registry serves.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
