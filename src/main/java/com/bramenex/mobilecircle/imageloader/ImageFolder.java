/*
 * Holds one image folder's path, cover image path, display name and image count.
 */
package com.bramenex.mobilecircle.imageloader;

public class ImageFolder {
    private String dirPath;
    private String coverPath;
    private String dirName;
    private int imageCount;

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
        // dirName is cut from the last slash onward, so it keeps the slash: "/sdcard/DCIM" gives
        // index 7 and dirName "/DCIM". dirPath must be non-null.
        int lastIndexOf = this.dirPath.lastIndexOf("/");
        this.dirName = this.dirPath.substring(lastIndexOf);
    }

    public String getDirPath() {
        return this.dirPath;
    }

    public String getCoverPath() {
        return this.coverPath;
    }

    public String getDirName() {
        return this.dirName;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getImageCount() {
        return this.imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

}
