/*
 * Runs one request on TaskExecutor's pool and routes its result to an AsyncCallback. The
 * constructor picks runGet or runPost by method name and does nothing for any other name. GET
 * appends params as a query string, and POST sends them as a form body. Only status 200 reaches
 * dispatchParsed; every other status goes to dispatchText, including 0 after an exception.
 */
package com.bramenex.network;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpTask {

    HttpTask(String method, String url, Map<String, String> params, Map<String, String> headers, final AsyncCallback cb) {
        switch (method) {
            case "GET":
                runGet(url, params, headers, cb);
                break;
            case "POST":
                // bodyText is always null from here, so the POST body can only come from params.
                runPost(url, params, null, headers, cb);
                break;
        }
    }

    /*
     * Form params leave the content type unset; a non-empty bodyText
     * is sent as JSON.
     */
    private String selectContentType(Map<String, String> params, String bodyText) {
        String contentType = null;
        if (params != null) {
            contentType = null;
        } else if (!TextUtils.isEmpty(bodyText)) {
            contentType = "application/json;charset=utf-8";
        }
        return contentType;
    }

    private void runGet(final String url, final Map<String, String> params, final Map<String, String> headers, final AsyncCallback cb) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                String requestUrl = appendQuery(url, params);
                HttpClient c = new HttpClient();
                HttpResponse pr = c.get(requestUrl, headers);
                if (pr.statusCode == 200) {
                    cb.dispatchParsed(pr);
                } else {
                    cb.dispatchText(pr);
                }
            }
        });
    }

    /*
     * Form params take precedence over bodyText.
     */
    private void runPost(String url, final Map<String, String> forms, final String bodyText, final Map<String, String> headers, final AsyncCallback cb) {
        final String requestUrl = url;
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                HttpResponse opResult = new HttpClient().post(requestUrl, selectBody(forms, bodyText), selectContentType(forms, bodyText), headers);
                if (opResult.statusCode == 200) {
                    cb.dispatchParsed(opResult);
                } else {
                    cb.dispatchText(opResult);
                }
            }
        });
    }

    private String appendQuery(String url, Map<String, String> params) {
        String result = url;
        if (params != null) {
            // With an empty map the loop adds nothing, and the substring below drops the "?"
            // again, leaving url unchanged.
            result += "?";
            for (String key : params.keySet()) {
                // Uri.encode writes a space as %20: url "a/b" with k="v w" becomes "a/b?k=v%20w&",
                // and then the last "&" is trimmed.
                result += Uri.encode(key) + "=" + Uri.encode(params.get(key)) + "&";
            }
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private String selectBody(Map<String, String> params, String bodyText) {
        String requestBody = null;
        // A non-null params map wins even when it is empty, giving an empty body.
        if (params != null) {
            requestBody = encodeForm(params);
        } else if (!TextUtils.isEmpty(bodyText)) {
            requestBody = bodyText;
        }
        return requestBody;
    }

    /**
     * Joins the entries as key=value pairs separated by "&", in map iteration order. URLEncoder
     * writes a space as "+", so name="a b" gives "name=a+b". Any exception, such as one from a
     * null value, makes the whole result null, which post then treats as no body.
     */
    private String encodeForm(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            boolean first = true;
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch(Exception e) {
            return null;
        }
        return sb.toString();
    }

}
