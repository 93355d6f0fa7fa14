// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): the request methods
// that com.lidroid.xutils.HttpUtils.send takes.
package com.lidroid.xutils.http.client;

/**
 * 网络请求
 */
public class HttpRequest {
    /** 请求方式 */
    public enum HttpMethod {
        GET, POST
    }
}
