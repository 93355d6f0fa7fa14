/*
 * Holds a server's verdict on a request, an accepted flag plus an error description, both set only
 * by the constructor.
 */
package com.xiaomi.mimc.data;

/**
 * 服务器响应内容
 */
public class LaunchedResponse {
    private boolean accepted; // 服务器是否接受请求
    private String errMsg;  // 服务器响应错误描述

    public LaunchedResponse(boolean accepted, String errMsg) {
        this.accepted = accepted;
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
