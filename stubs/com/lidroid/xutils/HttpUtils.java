// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): HTTP requests and file
// downloads. It does them for real over java.net.HttpURLConnection on its own threads, and
// reports to the RequestCallBack on the main thread (see com.lidroid.xutils.http.HttpHandler).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求和文件下载
 */
public class HttpUtils {
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    };

    /** 同时进行的请求数，默认 3 */
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);

    public HttpUtils() {
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * 设置同时进行的请求数
     */
    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        if (threadPoolSize > 0) {
            if (threadPoolSize > executor.getMaximumPoolSize()) {
                executor.setMaximumPoolSize(threadPoolSize);
                executor.setCorePoolSize(threadPoolSize);
            } else {
                executor.setCorePoolSize(threadPoolSize);
                executor.setMaximumPoolSize(threadPoolSize);
            }
        }
        return this;
    }

    /**
     * 发送请求，GET 时参数放在网址上，POST 时放在正文里；结果正文以 String 交给 callBack
     */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(executor, method, url, params, null, false, callBack);
        handler.start();
        return handler;
    }

    /**
     * 下载文件到 target
     *
     * @param autoResume 为 true 时接着 target 已有的部分续传
     * @param autoRename 为 true 时按服务器给的文件名命名（这里保存路径总是 target）
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(executor, HttpRequest.HttpMethod.GET, url, null, new File(target), autoResume, callback);
        handler.start();
        return handler;
    }
}
