/*
 * Runs one blocking GET or POST over HttpURLConnection and wraps the outcome in an HttpResponse.
 * Both methods open the connection with shared defaults, apply caller headers, connect and hand
 * back the open streams. Any exception instead yields a response with only exception set and
 * statusCode left at 0. Callers must run these off the main thread and close the returned streams,
 * as AsyncCallback.readStream does.
 */
package com.bramenex.network;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Performs GET and POST requests over HttpURLConnection.
 */
class HttpClient {
    static {
        UUID.randomUUID().toString();
    }


    HttpResponse get(String url, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = openConnection2(url, "GET");
            conn.setDoInput(true);
            if (headers != null) {
                applyHeaders(conn, headers);
            }
            conn.connect();
            return readResponse(conn);
        } catch(Exception e) {
            return buildErrorResponse(conn, e);
        }
    }

    HttpResponse post(String url, String body, String contentType, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = openConnection2(url, "POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // Content-Type is set before the caller headers, so a Content-Type entry in headers
            // replaces it.
            if (!TextUtils.isEmpty(contentType)) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            if (headers != null) {
                applyHeaders(conn, headers);
            }
            conn.connect();
            // The body is written after connect and only when non-empty, so an empty form, which
            // encodes to "", sends no body.
            if (!TextUtils.isEmpty(body)) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                writer.write(body);
                writer.close();
            }
            return readResponse(conn);
        } catch(Exception e) {
            return buildErrorResponse(conn, e);
        }
    }

    private HttpURLConnection openConnection2(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

        conn.setRequestProperty("accept", "*/*");
        conn.setRequestProperty("connection", "Keep-Alive");
        conn.setRequestProperty("user-agent",
                "Mozilla/5.0 (Linux; Android 6.0; ZTE BA520 Build/MRA58K; wv)  AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/55.0.2883.77 Mobile Safari/537.36");

        // Both timeouts are in milliseconds, so connecting and each read may wait up to 15
        // seconds.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod(method);
        return conn;
    }


    private void applyHeaders(HttpURLConnection conn, Map<String, String> headers) {
        if (headers != null) {
            for(String name : headers.keySet()) {
                conn.setRequestProperty(name, headers.get(name));
            }
        }
    }

    private HttpResponse readResponse(HttpURLConnection conn) throws IOException {
        HttpResponse pr = new HttpResponse();
        pr.statusCode = conn.getResponseCode();
        int contentLength = conn.getContentLength();
        // Only statuses below 400 get the input stream, since getInputStream throws on an error
        // status. The error stream is requested every time and is null when the server sent none.
        if (pr.statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
            pr.inputStream = conn.getInputStream();
        }
        pr.errorStream = conn.getErrorStream();
        return pr;
    }

    private HttpResponse buildErrorResponse(HttpURLConnection conn, Exception e) {
        if (conn != null) {
            conn.disconnect();
        }
        e.printStackTrace();
        HttpResponse pr = new HttpResponse();
        pr.exception = e;
        return pr;
    }

}
