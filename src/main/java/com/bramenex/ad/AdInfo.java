package com.bramenex.ad;

/**
 * 消息流中的信息
 */
public class AdInfo {

    /**
     * 类型
     */
    public int getAdType() {
        throw null;
    }
    /**
     * 广告位id
     */
    public String getCodeId() {
        throw null;
    }

    /**
     * 标题显示
     */
    public String getTitle() {
        throw null;
    }

    /**
     * 图片链接
     */
    public String getImageUrl() {
        throw null;
    }

}
