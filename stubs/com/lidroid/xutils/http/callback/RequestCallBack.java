// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): what a request of
// com.lidroid.xutils.HttpUtils reports, always on the main thread: start, progress (upload or
// download), then success, failure or cancel.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 请求的回调，都在主线程
 */
public abstract class RequestCallBack<T> {
    public void onStart() {
    }

    /**
     * @param total 总字节数（下载续传时含已下载的部分）
     * @param current 已完成的字节数；最后一次回调时等于 total
     * @param isUploading true 为上传进度，false 为下载进度
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    public void onCancelled() {
    }
}
