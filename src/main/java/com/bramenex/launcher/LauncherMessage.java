package com.bramenex.launcher;

/**
 * 推送到桌面的一条新闻消息（标题、内容、图片、链接），等待 NewsPopupView 弹出。
 */
public class LauncherMessage {
    private String title;
    private String content;
    private String imageUrl;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
