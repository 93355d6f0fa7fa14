package com.bramenex.mimc;

/**
 * 即时通讯 (MIMC) 的状态
 */
public class MimcStatus {
    /**
     * 是否已加入官方交流群 (无限大群); 加入或退出的回调里更新
     */
    public static boolean inUnlimitedGroup;
}
