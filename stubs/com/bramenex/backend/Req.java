// Stand-in for the app's own server (see Backend): one request as an endpoint reads it. The
// parameters of the query and of a form or multipart body, by name regardless of case (the
// original server's way), and the files of a multipart body.
package com.bramenex.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 一个请求：参数（不分大小写）和上传的文件
 */
final class Req {
    /** 上传的一个文件 */
    static final class Upload {
        final String field;
        final String fileName;
        final byte[] data;

        Upload(String field, String fileName, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.data = data;
        }
    }

    final String path;
    /** 原样的路径（区分大小写，已解码），文件名要用它 */
    String rawPath = "";
    final String method;
    final String rawQuery;
    private final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final List<Upload> files = new ArrayList<>();
    byte[] body = new byte[0];

    private Req(String path, String method, String rawQuery) {
        this.path = path;
        this.method = method;
        this.rawQuery = rawQuery == null ? "" : rawQuery;
    }

    static Req read(HttpExchange exchange, String path) throws IOException {
        Req req = new Req(path, exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery());
        req.rawPath = decode(rawPath(exchange).replace("+", "%2B")).replaceAll("/+", "/").replaceAll("^/", "");
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            req.headers.put(header.getKey(), header.getValue().get(0));
        }
        req.parseForm(req.rawQuery);
        try (InputStream in = exchange.getRequestBody()) {
            req.body = readAll(in);
        }
        String type = req.header("Content-Type");
        if (type.toLowerCase().startsWith("multipart/")) {
            req.parseMultipart(type);
        } else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")
                || (type.isEmpty() && req.body.length > 0)) {
            req.parseForm(new String(req.body, StandardCharsets.ISO_8859_1));
        }
        return req;
    }

    /** 请求行里的路径，去掉基地址那一段 "/s"（若有） */
    static String rawPath(HttpExchange exchange) {
        return exchange.getRequestURI().getRawPath().replaceFirst("^/s/", "/");
    }

    /** 参数值；没有时为 "" */
    String get(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    boolean has(String name) {
        return params.containsKey(name);
    }

    /** 整数参数；没有或不是数时为 def */
    int num(String name, int def) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(get(name).trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    String header(String name) {
        String value = headers.get(name);
        return value == null ? "" : value;
    }

    /** 名为 field 的上传文件；没有时为 null */
    Upload file(String field) {
        for (Upload upload : files) {
            if (upload.field.equalsIgnoreCase(field)) {
                return upload;
            }
        }
        return null;
    }

    /** 第 page 页的起始下标；first 是第一页的页码（0 或 1） */
    int pageStart(String pageName, int first, String sizeName, int defSize) {
        int page = Math.max(first, num(pageName, first));
        return (page - first) * pageSize(sizeName, defSize);
    }

    /** list 的一页（页码从 first 起） */
    <T> java.util.List<T> page(java.util.List<T> list, String pageName, int first, String sizeName, int defSize) {
        int start = pageStart(pageName, first, sizeName, defSize);
        int end = Math.min(list.size(), start + pageSize(sizeName, defSize));
        return start >= end ? new java.util.ArrayList<T>() : new java.util.ArrayList<>(list.subList(start, end));
    }

    int pageSize(String sizeName, int defSize) {
        int size = num(sizeName, defSize);
        return size <= 0 ? defSize : size;
    }

    @Override
    public String toString() {
        return method + " " + path + " " + params;
    }

    private void parseForm(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(name, value);
        }
    }

    /**
     * 百分号解码；请求行里未编码的非 ASCII 字节（调用方有的直接拼 URL）按 UTF-8 还原
     */
    static String decode(String raw) {
        byte[] in = raw.getBytes(StandardCharsets.ISO_8859_1);
        if (raw.chars().anyMatch(c -> c > 255)) {
            in = raw.getBytes(StandardCharsets.UTF_8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            byte b = in[i];
            if (b == '+') {
                out.write(' ');
            } else if (b == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
                out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
                i += 2;
            } else {
                out.write(b);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        return Character.digit((char) b, 16);
    }

    private void parseMultipart(String type) {
        int at = type.toLowerCase().indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = type.substring(at + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2);
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attribute(partHeaders, "name");
            String fileName = attribute(partHeaders, "filename");
            if (fileName != null) {
                files.add(new Upload(name, fileName, data));
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String partHeaders, String key) {
        for (String line : partHeaders.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.toLowerCase().startsWith(key + "=")) {
                    return piece.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
