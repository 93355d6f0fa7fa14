package com.sollanix.mobiletool;

import android.os.StatFs;

import com.sollanix.data.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 文件管理用的文件操作: 复制文件或文件夹、建目录、删除、读文本、路径拆分和磁盘容量。
 */
public class FileCopier {

    /** 一个分区的路径、可用和总字节数 */
    public static class DiskInfo {
        public String path;
        public long free;
        public long total;
    }

    /** 复制一个文件, 目标目录不存在时建出来 */
    public void copyFile(File from, File to) throws IOException {
        FileUtils.copyFile(from, to);
    }

    /** 复制一个文件或整个文件夹; 源不存在时抛出 FileNotFoundException, 目标不受影响 */
    public void copy(File from, File to) throws IOException {
        if (!from.exists()) {
            throw new FileNotFoundException(from.getPath());
        }
        if (from.isDirectory()) {
            FileUtils.copyDirectory(from, to);
        } else {
            FileUtils.copyFile(from, to);
        }
    }

    public void createDir(String path) {
        new File(path).mkdirs();
    }

    /** 文本文件的内容 (UTF-8) */
    public String readText(String path) {
        return FileUtils.readSDcard(path);
    }

    public DiskInfo getDiskUsage(String path) {
        DiskInfo info = new DiskInfo();
        info.path = path;
        try {
            StatFs stat = new StatFs(path);
            info.free = stat.getAvailableBytes();
            info.total = stat.getTotalBytes();
        } catch (Exception e) {
        }
        return info;
    }

    /** 删除文件或整个文件夹 */
    public static void deleteFile(String path) {
        FileUtils.deleteDir(path);
    }

    /** 文件的大小, 文件夹为其中所有文件的大小之和 */
    public static long getDirectorySize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getDirectorySize(child);
            }
        }
        return size;
    }

    /** "/a/b/c.txt" 得 "c.txt" */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /** "/a/b/c.txt" 得 "/a/b/" */
    public static String getParentDir(String path) {
        return path.substring(0, path.lastIndexOf("/") + 1);
    }

    /** 目录下扩展名 (不分大小写) 为 extensions 之一的文件名, 目录不可读时为 null */
    public static String[] listFiles(String dir, String[] extensions) {
        String[] names = new File(dir).list();
        if (names == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (String name : names) {
            for (String extension : extensions) {
                if (name.toLowerCase(Locale.getDefault()).endsWith(extension.toLowerCase(Locale.getDefault()))) {
                    result.add(name);
                    break;
                }
            }
        }
        return result.toArray(new String[0]);
    }
}
