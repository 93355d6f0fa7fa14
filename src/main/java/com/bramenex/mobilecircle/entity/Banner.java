package com.bramenex.mobilecircle.entity;

public class Banner {
    /**
     * Public fields set only by the constructor. Either one may be null, since nothing checks
     * them.
     */
    public String imgUrl;
    public String url;

    /**
     * @param imgUrl 图片
     * @param url    链接
     */
    public Banner(String imgUrl, String url) {
        this.imgUrl = imgUrl;
        this.url = url;
    }

}
