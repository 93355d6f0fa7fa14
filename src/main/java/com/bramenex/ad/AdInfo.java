/*
 * Holds one feed entry's ad type, ad slot id, title and image link. The class exposes them only
 * through getters.
 */
package com.bramenex.ad;

/**
 * 消息流中的信息
 */
public class AdInfo {
    private int adType;
    private String codeId;
    private String title;
    private String imageUrl;

    /**
     * 类型
     */
    public int getAdType() {
        // Returned as stored, with no mapping to named kinds.
        return adType;
    }
    /**
     * 广告位id
     */
    public String getCodeId() {
        return codeId;
    }

    /**
     * 标题显示
     */
    public String getTitle() {
        return title;
    }

    /**
     * 图片链接
     */
    public String getImageUrl() {
        return imageUrl;
    }

}
