// Stand-in for aFreeRDP, the FreeRDP remote-desktop client library (com.freerdp.afreerdp, not
// served by any registry). A saved remote-desktop connection; kept for real by ManualBookmarkGateway.
package com.freerdp.afreerdp.domain;

/**
 * 远程桌面书签
 */
public class BookmarkBase {
    private long id = -1;
    private String label = "";
    private String username = "";
    private String password = "";

    /** 数据库里的编号；未保存时为 -1 */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** 书签本身（手动书签时可转为 ManualBookmark） */
    public BookmarkBase get() {
        return this;
    }
}
