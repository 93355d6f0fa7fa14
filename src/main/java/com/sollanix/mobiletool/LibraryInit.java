package com.sollanix.mobiletool;

import android.content.Context;
import android.os.StrictMode;

/**
 * 程序启动时的系统设置: 程序用 file:// 地址把文件交给其他程序 (安装包、分享图片、打开文件),
 * 默认的虚拟机策略在新系统上会拒绝这样的地址, 这里换成不检查的策略。
 */
public class LibraryInit {

    public static void init(Context context) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
