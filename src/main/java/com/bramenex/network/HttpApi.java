/*
 * Entry points for POST requests. The shorter overloads pass null for params and headers, and the
 * HttpTask constructor starts the work at once.
 */
package com.bramenex.network;

import java.util.Map;

public class HttpApi {

    public static void post(String url, AsyncCallback cb) {
        post(url, null, cb);
    }

    public static void post(String url, Map<String, String> params, AsyncCallback cb) {
        post(url, params, null, cb);
    }

    public static void post(String url, Map<String, String> params, Map<String, String> headers, AsyncCallback cb) {
        new HttpTask("POST", url, params, headers, cb);
    }

}
