// Stand-in for aFreeRDP, the FreeRDP remote-desktop client library (com.freerdp.afreerdp, not
// served by any registry). A bookmark that the user made by hand: a host and a port.
package com.freerdp.afreerdp.domain;

/**
 * 手动添加的远程桌面书签
 */
public class ManualBookmark extends BookmarkBase {
    private String hostname = "";
    private int port = 3389;

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
