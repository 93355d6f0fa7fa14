// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): one running request
// or download of com.lidroid.xutils.HttpUtils. It does the transfer over
// java.net.HttpURLConnection on the HttpUtils threads, reports start, progress and the result to
// the RequestCallBack on the main thread, and can be cancelled, or paused and resumed (a
// download then goes on from the bytes already in its file, with an HTTP Range request).
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executor;

/**
 * 一个进行中的请求或下载，可取消、暂停和继续
 */
public class HttpHandler<T> {
    /** 两次进度回调的最短间隔（毫秒） */
    private static final long PROGRESS_INTERVAL = 300;
    private static final int TIMEOUT = 15000;

    private final Executor executor;
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final File target;
    private final boolean autoResume;
    private final RequestCallBack<T> callback;

    private volatile boolean cancelled = false;
    private volatile boolean paused = false;
    private volatile HttpURLConnection connection;
    /** 每次开始（或继续）加一，旧的传输看到它变了就不再回调 */
    private volatile int run = 0;

    public HttpHandler(Executor executor, HttpRequest.HttpMethod method, String url, RequestParams params, File target,
                boolean autoResume, RequestCallBack<T> callback) {
        this.executor = executor;
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.autoResume = autoResume;
        this.callback = callback;
    }

    /** 传输已被暂停或取消 */
    private static class StoppedException extends IOException {
    }

    public void start() {
        paused = false;
        final int thisRun = ++run;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                transfer(thisRun);
            }
        });
    }

    public boolean supportPause() {
        return target != null;
    }

    public boolean supportResume() {
        return target != null && autoResume;
    }

    /** 停止传输，下载好的部分留在文件里 */
    public void pause() {
        if (!cancelled && !paused) {
            paused = true;
            stopConnection();
        }
    }

    /** 接着暂停处继续下载 */
    public void resume() {
        if (!cancelled && paused) {
            start();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void cancel() {
        cancel(true);
    }

    /** 取消请求，回调 onCancelled */
    public void cancel(boolean mayInterruptIfRunning) {
        if (cancelled) {
            return;
        }
        cancelled = true;
        stopConnection();
        post(run, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        }, true);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private void stopConnection() {
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private boolean stopped(int thisRun) {
        return cancelled || paused || thisRun != run;
    }

    /** 在主线程回调；传输已停时不再回调（取消本身的回调除外） */
    private void post(final int thisRun, final Runnable r, final boolean always) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (always || !stopped(thisRun)) {
                    r.run();
                }
            }
        });
    }

    private void transfer(final int thisRun) {
        if (callback == null || stopped(thisRun)) {
            return;
        }
        post(thisRun, new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        }, false);
        try {
            if (target != null) {
                download(thisRun);
            } else {
                request(thisRun);
            }
        } catch (final IOException e) {
            if (!stopped(thisRun)) {
                failure(thisRun, new HttpException(e.getMessage(), e), e.getMessage());
            }
        }
    }

    private void failure(int thisRun, final HttpException error, final String msg) {
        post(thisRun, new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error, msg);
            }
        }, false);
    }

    @SuppressWarnings("unchecked")
    private void success(int thisRun, final Object result) {
        post(thisRun, new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new ResponseInfo<T>((T) result));
            }
        }, false);
    }

    private long lastProgress = 0;

    private void progress(int thisRun, final long total, final long current, final boolean uploading, boolean force) {
        long now = System.currentTimeMillis();
        if (!force && now - lastProgress < PROGRESS_INTERVAL) {
            return;
        }
        lastProgress = now;
        post(thisRun, new Runnable() {
            @Override
            public void run() {
                callback.onLoading(total, current, uploading);
            }
        }, false);
    }

    /**
     * 把 in 抄到 out，传输被停时中止
     *
     * @param done 之前已完成的字节数
     * @param total 总字节数，不知道时为 -1（不报进度）
     * @return 抄完后完成的字节数
     */
    private long copy(int thisRun, InputStream in, OutputStream out, long done, long total, boolean uploading) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (stopped(thisRun)) {
                throw new StoppedException();
            }
            out.write(buffer, 0, n);
            done += n;
            if (total > 0 && done < total) {
                progress(thisRun, total, done, uploading, false);
            }
        }
        return done;
    }

    private HttpURLConnection open(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        connection = conn;
        return conn;
    }

    private static String encode(java.util.List<String[]> fields) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] field : fields) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(field[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(field[1] == null ? "" : field[1], "UTF-8"));
        }
        return sb.toString();
    }

    /** GET 或 POST（有文件时用 multipart），正文以 String 交给回调 */
    private void request(int thisRun) throws IOException {
        String address = url;
        byte[] head = null;
        byte[] tail = null;
        java.util.List<byte[]> fileHeads = new java.util.ArrayList<byte[]>();
        String contentType = null;
        long total = 0;
        if (params != null && method == HttpRequest.HttpMethod.GET) {
            String query = encode(params.fields);
            if (query.length() > 0) {
                address += (address.contains("?") ? "&" : "?") + query;
            }
        } else if (params != null && params.files.isEmpty()) {
            head = encode(params.fields).getBytes("UTF-8");
            contentType = "application/x-www-form-urlencoded; charset=UTF-8";
            total = head.length;
        } else if (params != null) {
            String boundary = "----xutils" + System.currentTimeMillis();
            contentType = "multipart/form-data; boundary=" + boundary;
            StringBuilder sb = new StringBuilder();
            for (String[] field : params.fields) {
                sb.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(field[0]).append("\"\r\n")
                        .append("Content-Type: text/plain; charset=UTF-8\r\n\r\n")
                        .append(field[1] == null ? "" : field[1]).append("\r\n");
            }
            head = sb.toString().getBytes("UTF-8");
            total = head.length;
            for (Object[] file : params.files) {
                byte[] fileHead = ("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + file[0] + "\"; filename=\"" + ((File) file[1]).getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
                fileHeads.add(fileHead);
                total += fileHead.length + ((File) file[1]).length() + 2;
            }
            tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
            total += tail.length;
        }

        HttpURLConnection conn = open(address);
        conn.setRequestMethod(method.name());
        if (head != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setFixedLengthStreamingMode(total);
            OutputStream out = conn.getOutputStream();
            long written = head.length;
            out.write(head);
            for (int i = 0; i < fileHeads.size(); i++) {
                out.write(fileHeads.get(i));
                written += fileHeads.get(i).length;
                InputStream in = new FileInputStream((File) params.files.get(i)[1]);
                try {
                    written = copy(thisRun, in, out, written, total, true);
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
                written += 2;
            }
            if (tail != null) {
                out.write(tail);
                written += tail.length;
            }
            out.close();
            progress(thisRun, total, written, true, true);
        }

        int code = conn.getResponseCode();
        if (code >= 300) {
            failure(thisRun, new HttpException(code, conn.getResponseMessage()), conn.getResponseMessage());
            return;
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            copy(thisRun, in, body, 0, -1, false);
        } finally {
            in.close();
        }
        success(thisRun, body.toString("UTF-8"));
    }

    /** 下载到 target；续传时只要文件后面缺的部分 */
    private void download(int thisRun) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long existing = autoResume && target.exists() ? target.length() : 0;
        HttpURLConnection conn = open(url);
        if (existing > 0) {
            conn.setRequestProperty("Range", "bytes=" + existing + "-");
        }
        int code = conn.getResponseCode();
        if (code == 416) {
            // Nothing after the bytes already in the file.
            failure(thisRun, new HttpException(code, conn.getResponseMessage()), "maybe the file has downloaded completely");
            return;
        }
        if (code >= 300) {
            failure(thisRun, new HttpException(code, conn.getResponseMessage()), conn.getResponseMessage());
            return;
        }
        boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
        long current = append ? existing : 0;
        long length = conn.getContentLengthLong();
        long total = length < 0 ? -1 : current + length;
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(target, append);
        try {
            current = copy(thisRun, in, out, current, total, false);
        } finally {
            out.close();
            in.close();
        }
        if (total > 0 && current < total) {
            throw new IOException("connection closed after " + current + " of " + total + " bytes");
        }
        progress(thisRun, total < 0 ? current : total, current, false, true);
        success(thisRun, target);
    }
}
