package com.sollanix.mobiletool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把文件和文件夹压缩成 zip (解压见 ArchiveExtractor)。
 */
public class ZipUtil {

    /**
     * @param zipFile 生成的 zip 文件, 已有的被替换
     * @param root    压缩包里的顶层文件夹名, "" 时各文件直接放在顶层
     * @param files   要压缩的文件或文件夹 (文件夹连同其中的内容)
     */
    public static void zip(File zipFile, String root, File[] files) throws IOException {
        String prefix = root == null || root.equals("") ? "" : root + "/";
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (File file : files) {
                addEntry(out, file, prefix + file.getName());
            }
        } finally {
            out.close();
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
