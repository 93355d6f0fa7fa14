/*
 * Name and last-modified time of one image file, collected and sorted when a folder is listed.
 */
package com.bramenex.mobilecircle.imageloader;

public class FileItem {
    public String name;
    public long lastModified;
}
