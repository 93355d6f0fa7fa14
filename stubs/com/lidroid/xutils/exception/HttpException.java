// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): the failure of a
// request made by com.lidroid.xutils.HttpUtils, with the HTTP status when the server answered.
package com.lidroid.xutils.exception;

/**
 * 网络请求失败
 */
public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param exceptionCode 服务器回的 HTTP 状态码
     */
    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    /** HTTP 状态码；没有收到服务器回应时为 0 */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
