package com.bramenex.mobilecircle.tool;

/**
 * 通用结果回调: 一次操作完成 (选图、网络请求、时钟滴答、列表项点击...) 后把结果交给调用方。
 */
public interface ResultCallback {
    /**
     * @param result 操作的结果, 没有结果时为 null
     */
    void onResult(Object result);
}
