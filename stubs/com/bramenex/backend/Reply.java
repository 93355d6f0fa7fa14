// Stand-in for the app's own server (see Backend): one answer. Endpoints return a String (XML,
// JSON or text, told apart by its first character), an Xml, or a Reply for files, pages and
// images; JSON is written by Gson from maps and lists whose keys are the caller's field names.
package com.bramenex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 一个应答：状态码、类型、内容
 */
final class Reply {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final int status;
    final String type;
    final byte[] body;

    Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    static Reply of(Object answer) {
        if (answer instanceof Reply) {
            return (Reply) answer;
        }
        String text = answer == null ? "" : answer.toString();
        String trimmed = text.trim();
        String type = trimmed.startsWith("<?xml") ? "text/xml" : trimmed.startsWith("<") ? "text/html"
                : trimmed.startsWith("{") || trimmed.startsWith("[") ? "application/json" : "text/plain";
        return new Reply(200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply notFound(String path) {
        return new Reply(404, "text/plain; charset=utf-8", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
    }

    /** 成对的 名字, 值 组成的 JSON 对象（保持顺序） */
    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return map;
    }

    /** Gson 写出的 JSON 文字 */
    static String json(Object value) {
        return GSON.toJson(value);
    }

    /** {"success":s,"Message":m}，即调用方的 Common / MessgaeData */
    static String common(int success, String message) {
        return json(obj("success", success, "Message", message));
    }

    /** 一页 HTML，说明它是什么 */
    static Reply page(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Xml.escape(title)
                + "</title></head><body><h3>" + Xml.escape(title) + "</h3><p>" + Xml.escape(text) + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** 一个文件的内容 */
    static Reply file(File file) throws IOException {
        if (!file.isFile()) {
            return notFound(file.getName());
        }
        return new Reply(200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    /** 一张纯色的占位图（颜色由名字定，同名同色） */
    static Reply png(String name) throws IOException {
        return new Reply(200, "image/png", pngBytes(name, 96, 96));
    }

    /** 纯色占位图 PNG 的字节，width x height，颜色由名字定 */
    static byte[] pngBytes(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int hash = name.hashCode();
        int rgb = new Color(80 + ((hash >> 16) & 0x7f), 80 + ((hash >> 8) & 0x7f), 80 + (hash & 0x7f)).getRGB();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".mp4")) {
            return "video/mp4";
        } else if (lower.endsWith(".amr") || lower.endsWith(".mp3")) {
            return "audio/" + lower.substring(lower.lastIndexOf('.') + 1);
        } else if (lower.endsWith(".zip")) {
            return "application/zip";
        } else if (lower.endsWith(".ttf")) {
            return "font/ttf";
        }
        return "application/octet-stream";
    }
}
