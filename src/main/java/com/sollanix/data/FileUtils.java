package com.sollanix.data;

import com.sollanix.mobiletool.Setting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * File helpers: saved objects (in Setting.decorConfigDir, by name), text files, copies and
 * deletion of folder trees.
 */
public class FileUtils {

    /** The object saved under name, or null when there is none or it can't be read. */
    public static Object readObjectData(String name) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(Setting.decorConfigDir + name));
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** Saves the object under name; a failure is swallowed. */
    public static void writeObjectData(String name, Serializable data) {
        ObjectOutputStream out = null;
        try {
            new File(Setting.decorConfigDir).mkdirs();
            out = new ObjectOutputStream(new FileOutputStream(Setting.decorConfigDir + name));
            out.writeObject(data);
        } catch (Exception e) {
        } finally {
            close(out);
        }
    }

    /** The text of the file at path (UTF-8), or "" when it can't be read. */
    public static String readSDcard(String path) {
        FileInputStream in = null;
        try {
            File file = new File(path);
            in = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(buffer, 0, read, "UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            close(in);
        }
    }

    /** Writes text to the file at path (UTF-8), replacing it; a failure is swallowed. */
    public static void writeFile(String path, String text) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
        } finally {
            close(out);
        }
    }

    public static void copyFile(File from, File to) throws IOException {
        // 复制到它自己上会先把它清空
        if (from.getCanonicalFile().equals(to.getCanonicalFile())) throw new IOException("same file: " + to);
        if (to.getParentFile() != null) to.getParentFile().mkdirs();
        InputStream in = new FileInputStream(from);
        OutputStream out = null;
        try {
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            close(in);
            close(out);
        }
    }

    /** Copies the folder tree from into to, replacing files of the same name. */
    public static void copyDirectory(File from, File to) throws IOException {
        to.mkdirs();
        File[] files = from.listFiles();
        if (files == null) return;
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copyDirectory(file, target);
            } else {
                copyFile(file, target);
            }
        }
    }

    /** Deletes the file or folder tree at path. */
    public static void deleteDir(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteDir(child.getAbsolutePath());
            }
        }
        file.delete();
    }

    private static void close(java.io.Closeable stream) {
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
        }
    }
}
