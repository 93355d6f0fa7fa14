/*
 * Downloads one URL into a temporary ".tmp" file next to a computed save path, using an xUtils
 * HttpUtils download that is asked to resume from an existing partial file. When progress reaches
 * 100, or when a failure message says the file is already complete, the temp file is renamed to
 * the save path. start() checks the network first. On WiFi it downloads at once; on mobile data it
 * may first ask through a dialog; with no connection it only shows a toast. resume(),
 * togglePause() and isStopped() either reuse the stored httpHandler or build a new request to the
 * same temp path. Progress, error and finish events go to the optional DownloadCallback, keyed by
 * the URL.
 */
package com.bramenex.download;

import android.content.Context;
import android.content.DialogInterface;

import com.bramenex.R;
import com.bramenex.Setting;
import com.sollanix.control.CommonDialog;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DownloadTask {
    /**
     * 正在下载
     */
    public static String STATUS_DOWNLOADING = "2";
    /**
     * 暂停下载
     */
    public static String STATUS_PAUSED = "3";
    /**
     * 等待下载 (同时下载的任务已满)
     */
    public static String STATUS_WAITING = "-1";
    /**
     * 下载路径
     */
    private String url;
    /**
     * 保存路径
     */
    private String filePath;
    /**
     * 是否需要网络变化提示
     */
    private boolean showTips;
    /**
     * 执行上下文
     */
    private Context context;
    /**
     * 下载标示
     */
    private String tag;
    /**
     * 下载刷新回掉
     */
    private DownloadCallback callback;
    /**
     * 下载请求
     */
    private HttpUtils httpUtils;
    /**
     * httpUtils的下载请求句柄
     */
    private HttpHandler<File> httpHandler;
    /**
     * 是否完成
     */
    private boolean finished;
    /**
     * 是否开始
     */
    private boolean started = false;
    /**
     * 最大允许的线程数
     */
    private int threadPoolSize = 2;
    /**
     * 用户是否取消了wifi提示
     */
    private boolean userDeclined;
    /**
     * 是否强制下载
     */
    private boolean forceDownload;

    /**
     * 下载构成函数
     *
     * @param context  执行上下文
     * @param url      下载路径
     * @param saveDir  保存路径
     * @param showTips 是否网络提示
     */
    public DownloadTask(Context context, String url, String saveDir, boolean showTips) {
        this.context = context;
        this.url = url;
        this.showTips = showTips;
        // The save path is derived here from the URL and directory, so getFilePath and getTempPath
        // are valid right after construction; no network access happens until start().
        initDownloader(url, saveDir);
    }

    /**
     * @param callback 刷新下载回调接口
     */
    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * @param filePath 设置保存路径
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * @param threadPoolSize 最大允许的线程数
     */
    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    /**
     * 开始下载
     */
    public void start() {
        // WiFi is checked before mobile, so a device reporting both downloads without asking.
        if (NetworkUtils.isWifiConnected(context)) {// WiFi网络
            startDownload();
        } else if (NetworkUtils.isMobileConnected(context)) {// 移动网络
            // With showTips on mobile data, confirm starts the download, while cancel only records
            // the refusal and closes the dialog, leaving no request.
            if (showTips) {
                CommonDialog commonDialog = new CommonDialog(context);
                commonDialog.setDialogTitle(context.getString(R.string.Tips));
                commonDialog.setMessageText(context.getString(R.string.no_wifi));
                commonDialog.setIconId(R.drawable.icon_question);
                commonDialog.setConfirmButton(
                        context.getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                userDeclined = false;
                                startDownload();
                            }
                        });
                commonDialog.setCancelButton(context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                userDeclined = true;
                                dialog.cancel();
                            }
                        });
                commonDialog.show();
            } else {
                startDownload();
            }
        } else {
            // No connection at all: nothing is requested and the started flag is unchanged; the
            // toast appears only with showTips.
            if (showTips) {
                ToastUtils.show(context, R.string.net_error);
            }
        }
    }

    /**
     * @return 判断是否开始下载
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * @return 判断是否强制下载
     */
    public boolean isForceDownload() {
        return forceDownload;
    }

    /**
     * @return 获取保存路径
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * @return 获取临时文件路径
     */
    public String getTempPath() {
        // Every request writes to this sibling path, e.g. dir/a.apk becomes dir/a.apk.tmp;
        // finalizeFile renames it to filePath once complete.
        return filePath + ".tmp";
    }

    /**
     * @return 获取最大线程数
     */
    public int getThreadPoolSize() {
        return threadPoolSize;
    }

    /**
     * @param url     下载地址
     * @param saveDir 保存路径
     */
    private void initDownloader(String url, String saveDir) {
        // DownloadUtils picks the file name; setFilePath can override it later, and the temp path
        // always follows the current filePath.
        String saveTo = DownloadUtils.buildSavePath(context, url, saveDir);
        setFilePath(saveTo);
    }

    /**
     * @param forceDownload 是否强制下载
     */
    public void setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // The toast follows the call to download() whatever happened inside it, since download()
        // swallows its own exceptions.
        download(context);
        if (showTips) {
            ToastUtils.show(context, R.string.comm_downloading);
        }
    }

    /**
     * @param context 执行上下文
     */
    private void download(final Context context) {
        try {
            // Set before the request is built; the catch below does not reset it.
            started = true;
            httpUtils = new HttpUtils();
            // 允许的线程数
            httpUtils.configRequestThreadPoolSize(getThreadPoolSize());
            // Arguments: the temp path as target, true to continue from an existing partial file,
            // and false to keep the given name instead of the server's file name.
            httpHandler = httpUtils.download(url, getTempPath(), true, false,
                    new RequestCallBack<File>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            if (null != callback) {
                                // A failure whose message contains "completely" is treated as an
                                // already finished file, so the temp file is moved into place and
                                // reported as finished.
                                if (msg != null && msg.contains("completely")) {
                                    if (finalizeFile()) {
                                        callback.onFinished(url, getFilePath());
                                    }
                                } else {
                                    // Other failures are reported as errors unless the auto-resume
                                    // setting is on, in which case resume() retries through the
                                    // old handler or a new request. With no callback, nothing is
                                    // retried or reported.
                                    if (!Setting.isAutoResumeEnabled(context)) {
                                        callback.onError(url, getFilePath(),
                                                "");
                                    } else {
                                        resume();
                                    }
                                }
                            }
                            finished = true;
                        }

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {
                            // Percent is computed in float and truncated, e.g. 512 KB of 1024 KB
                            // gives 50.
                            int progress = (int) ((float) current / total * 100);
                            if (null != callback) {
                                callback.onProgress(url,
                                        formatSize(current),
                                        formatSize(total), progress);
                            }
                            // Completion is detected here rather than in onSuccess. If the temp
                            // file was already renamed, finalizeFile returns false, so a repeated
                            // 100 does not report twice. With no callback, the && stops early and
                            // the temp file stays unrenamed.
                            if (progress == 100) {
                                if (null != callback && finalizeFile()) {
                                    callback.onFinished(url, getFilePath());
                                }
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> arg0) {

                        }
                    });
        } catch (Exception ignored) {

        }
    }

    /**
     * 恢复下载
     */
    public void resume() {
        // Resumes the existing handler when xUtils allows it. Otherwise it issues a fresh request
        // to the same temp path, which continues from the partial file because resuming is
        // requested.
        try {
            if (httpHandler != null && httpHandler.supportResume()) {
                httpHandler.resume();
            } else {
                httpUtils = new HttpUtils();
                httpUtils.configRequestThreadPoolSize(getThreadPoolSize());
                httpHandler = httpUtils.download(url, getTempPath(), true,
                        false, new RequestCallBack<File>() {
                            @Override
                            public void onLoading(long total, long current,
                                                  boolean isUploading) {
                                int progress = (int) ((float) current / total * 100);
                                if (null != callback) {
                                    callback.onProgress(url,
                                            formatSize(current),
                                            formatSize(total), progress);
                                }
                                if (progress == 100) {
                                    if (null != callback && finalizeFile()) {
                                        callback.onFinished(url, getFilePath());
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> arg0) {
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // Here finished is set before branching, and with auto-resume on,
                                // this callback can call resume() again, building yet another
                                // request.
                                finished = true;
                                if (null != callback) {
                                    if (msg != null
                                            && msg.contains("completely")) {
                                        if (finalizeFile()) {
                                            callback.onFinished(url, getFilePath());
                                        }
                                    } else {
                                        if (!Setting.isAutoResumeEnabled(context)) {
                                            callback.onError(url, getFilePath(),
                                                    "");
                                        } else {
                                            resume();
                                        }
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError o) {
        }
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // Does nothing before any request exists. The handler is kept afterwards, so isStopped can
        // report a non-pausable one as cancelled.
        try {
            if (httpHandler != null) {
                httpHandler.cancel();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * 切换状态
     */
    public void togglePause() {
        // A running pausable handler is paused, an already paused one is left alone, and one that
        // cannot pause is cancelled; nothing here un-pauses.
        try {
            if (httpHandler != null) {
                if (httpHandler.supportPause()) {
                    if (httpHandler != null && !httpHandler.isPaused()) {
                        httpHandler.pause();
                    }
                } else {
                    httpHandler.cancel();
                }
            } else {
                httpUtils = new HttpUtils();
                httpUtils.configRequestThreadPoolSize(getThreadPoolSize());
                // This callback reports every failure that is not "completely" as an error and
                // ignores the auto-resume setting.
                httpHandler = httpUtils.download(url, getTempPath(), true,
                        false, new RequestCallBack<File>() {
                            @Override
                            public void onFailure(HttpException error, String msg) {
                                if (null != callback) {
                                    if (msg != null
                                            && msg.contains("completely")) {
                                        if (finalizeFile()) {
                                            callback.onFinished(url, getFilePath());
                                        }
                                    } else {
                                        callback.onError(url, getFilePath(), "");
                                    }
                                }
                                finished = true;
                            }

                            @Override
                            public void onLoading(long total, long current,
                                                  boolean isUploading) {
                                int progress = (int) ((float) current / total * 100);
                                if (null != callback) {
                                    callback.onProgress(url,
                                            formatSize(current),
                                            formatSize(total), progress);
                                }
                                if (progress == 100) {
                                    if (null != callback && finalizeFile()) {
                                        callback.onFinished(url, getFilePath());
                                    }
                                }
                            }

                            public void onSuccess(ResponseInfo<File> arg0) {
                            }

                        });
                // The freshly created request goes straight through the same pause-or-cancel
                // check, so the call leaves a handler in place rather than a running download.
                if (httpHandler != null) {
                    if (httpHandler.supportPause()) {
                        if (httpHandler != null && !httpHandler.isPaused()) {
                            httpHandler.pause();
                        }
                    } else {
                        httpHandler.cancel();
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * @return 判断是已暂停；尚无下载请求时开始下载并返回true
     */
    public boolean isStopped() {
        try {
            // With no handler, this calls resume(), which builds and starts a request, and then
            // reports true.
            if (httpHandler == null) {
                resume();
                return true;
            }

            // Pausable handlers answer with their paused state, others with whether they were
            // cancelled; any exception gives false.
            if (httpHandler.supportPause()) {
                if (httpHandler != null) {
                    return httpHandler.isPaused();
                }
            } else {
                return httpHandler.isCancelled();
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * finalize file: moves the temp file into place. Returns false, and moves nothing, when there
     * is no temp file.
     */
    private boolean finalizeFile() {
        File save = new File(getTempPath());
        if (!save.exists()) {
            return false;
        }
        File target = new File(getFilePath());
        // An existing target is deleted so the rename can replace it; true means a temp file
        // existed and a rename was attempted.
        if (target.exists()) {
            target.delete();
        }
        save.renameTo(target);
        return true;
    }

    /**
     * @return 获取标示
     */
    public String getTag() {
        return tag;
    }

    /**
     * @param tag 标示
     */
    public void setTagValue(String tag) {
        this.tag = tag;
    }

    /**
     * @return 获取url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param bSize 字节数
     * @return 返回格式化数据
     */
    public static String formatSize(long bSize) {
        String Size = "";
        BigDecimal bit = new BigDecimal(bSize);
        // Divides with two decimals and rounding mode 0 (ROUND_UP), e.g. 1536000 bytes is
        // 1.46484375 MB, rounded up to 1.47.
        float MSize = bit.divide(new BigDecimal(1024 * 1024), 2, 0).floatValue();

        DecimalFormat df2 = new DecimalFormat("0.00");

        // Strictly above 1 MB prints megabytes. Exactly 1048576 bytes gives 1.00, so it prints
        // 1024.00KB instead.
        if (MSize > 1.0f) {
            Size = df2.format(MSize) + "MB";
        } else {
            float KSize = bit.divide(new BigDecimal(1024), 2, 0).floatValue();
            Size = df2.format(KSize) + "KB";
        }
        return Size;
    }

    /**
     * @param started 是否开始
     */
    public void setStartedValue(boolean started) {
        // Lets callers clear or set the flag that download() raises.
        this.started = started;
    }

    /**
     * 下载回掉接口
     */
    public interface DownloadCallback {

        /**
         * @param currentSize  下载大小
         * @param totalSize    总大小
         * @param progress     百分比
         * @param fileResouces 下载路径
         */
        void onProgress(String fileResouces, String currentSize,
                        String totalSize, int progress);

        /**
         * @param fileResouces 路径
         * @param saveDir      保存路径
         * @param description  类型
         */
        void onError(String fileResouces, String saveDir, String description);

        /**
         * @param fileResouces 下载路径
         * @param saveDir      保存路径
         */
        void onFinished(String fileResouces, String saveDir);
    }

}
