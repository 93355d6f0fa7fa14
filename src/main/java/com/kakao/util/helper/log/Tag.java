package com.kakao.util.helper.log;

/**
 * Log tags of the logger; getText() is the tag text written with each line.
 */
public enum Tag {
    DEFAULT("KakaoSDK");

    private final String tag;

    Tag(String tag) {
        this.tag = tag;
    }

    public String getText() {
        return tag;
    }
}
