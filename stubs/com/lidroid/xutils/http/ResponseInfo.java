// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): what a successful
// request of com.lidroid.xutils.HttpUtils gives back: the body text, or the downloaded file.
package com.lidroid.xutils.http;

/**
 * 请求的结果
 */
public class ResponseInfo<T> {
    /** 响应正文（String）或下载好的文件（File） */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
