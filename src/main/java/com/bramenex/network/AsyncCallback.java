/*
 * Turns an HttpResponse into callbacks on the main thread. HttpTask calls dispatchParsed for
 * status 200 and dispatchText for any other status, both from its worker thread. Stream reading
 * and parseResponse therefore run off the main thread, and only onError or onSuccess is posted
 * through mainHandler.
 */
package com.bramenex.network;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class AsyncCallback<T> {
    /**
     * Static and bound to the main looper, so every instance delivers its callbacks on the UI
     * thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    void dispatchText(final HttpResponse response) {
        final String result;
        // The body stream is tried first because HttpClient sets it for any status below 400, so a
        // 201 still reports its body to onError.
        if (response.inputStream != null)
            result = readStream(response.inputStream);
        else if (response.errorStream != null)
            result = readStream(response.errorStream);
        else
            result = (response.exception != null) ? response.exception.getMessage() : "";

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(response.statusCode, result);
            }
        });
    }

    void dispatchParsed(HttpResponse response) {
        final T result = parseResponse(response);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
            }
        });
    }

    public static String readStream(InputStream inputStream) {
        try {
            BufferedReader br = new BufferedReader( new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String retLine = null;
            while ((retLine = br.readLine()) != null) {
                // Every line, the last included, gets a trailing newline, so a body of "a" then
                // "b" comes back as "a\nb\n".
                sb.append(retLine + "\n");
            }
            return sb.toString();
        } catch (Exception e) {
        } finally {
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }


    public abstract void onError(int statusCode, String result);
    public abstract void onSuccess(T result);

    public abstract T parseResponse(HttpResponse response);
}
