/*
 * Tracks Wi-Fi and mobile connection state in two static flags and sends HTTP requests through
 * AQuery, reporting back through NetworkCallback. updateNetworkState must run to refresh the
 * flags: both start as true, and the request methods consult only mobileConnected. Each request
 * merges the common parameters from addCommonParams into the caller's map and calls onRequestSent
 * after the ajax call returns. The AQuery callback then calls onResponse, followed by onSuccess or
 * onFailure. When the connectivity check fails, onResponse and onFailure are called and nothing is
 * sent.
 */
package com.sollanix.mobiletool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

public class NetworkUtils {
    /**
     * Both flags are set by updateNetworkState. mobileConnected is also true whenever Wi-Fi is
     * connected, so for the request guards it means "some network".
     */
    public static boolean mobileConnected = true;
    public static boolean wifiConnected = true;

    /**
     * Check if there is any connectivity
     * 运行需要权限 android.permission.ACCESS_NETWORK_STATE
     */
    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Checks the Wi-Fi state first, then the mobile state, and falls back to the active network.
     */
    public static void updateNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state1 = null;
        if (wifiNetwork != null) {
            state1 = wifiNetwork.getState();
        }
        NetworkInfo.State state2 = null;
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null) {
            state2 = mobileNetwork.getState();
        }
        // Wi-Fi reported but not connected while mobile is connected: mobile only.
        if (state1 != null && state2 != null && NetworkInfo.State.CONNECTED != state1 && NetworkInfo.State.CONNECTED == state2) {
            mobileConnected = true;
            wifiConnected = false;
        } else if (state1 != null && state2 != null && NetworkInfo.State.CONNECTED != state1 && NetworkInfo.State.CONNECTED != state2) {
            // Both types reported and neither is connected: no connection.
            mobileConnected = false;
            wifiConnected = false;
        } else if (state1 != null && NetworkInfo.State.CONNECTED == state1) {
            // Connected Wi-Fi sets both flags true, whatever the mobile state.
            wifiConnected = true;
            mobileConnected = true;
        } else {
            // Reached when a type is missing, e.g. TYPE_MOBILE info is null, and Wi-Fi is not
            // connected; the active network then decides. An active network of any other type
            // leaves both flags unchanged.
            NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    wifiConnected = true;
                    mobileConnected = true;
                } else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    wifiConnected = false;
                    mobileConnected = true;
                }
            } else {
                wifiConnected = false;
                mobileConnected = false;
            }
        }

    }

    /**
     * 是否有数据连接
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo2(context);
        // Uses the live active network rather than the cached flags.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    /**
     * Returns the cached flag: the context is ignored and updateNetworkState is not called here.
     */
    public static boolean isMobileConnected(Context context) {
        return mobileConnected;
    }

    public static boolean isWifiConnected(Context context) {
        return wifiConnected;
    }

    /**
     * 发送ajax请求
     */
    public static synchronized <K> void request(final Context context, final String url, final Map<String, ?> params,
                                                    final Class<K> classR, final boolean flag, final NetworkCallback<K> listener) {
        // Only the cached flag gates the request, and a Wi-Fi-connected update also leaves it
        // true.
        if (!isMobileConnected(context)) {
            listener.onResponse(url);
            listener.onFailure(NetworkFialEnum.DATA_NULL, null,url);
            return;
        }

        AQuery aq = new AQuery(context.getApplicationContext());
        AjaxCallback<K> customAjaxCallback = new AjaxCallback<K>() {
            @Override
            public void callback(String url, K object, AjaxStatus status) {
                super.callback(url, object, status);
                listener.onResponse(url);
                int code = status.getCode();
                // Code 200 succeeds only with a non-null object, while -103 reaches onSuccess even
                // with a null object, so listeners must accept null there. Every other case
                // reports DATA_NULL with a null message.
                if (code == 200 || code == -103) {
                    if (object != null) {
                        listener.onSuccess(object,url);
                    } else if (code == -103) {
                        listener.onSuccess(object,url);
                    } else {
                        listener.onFailure(NetworkFialEnum.DATA_NULL, null,url);
                    }
                } else {
                    listener.onFailure(NetworkFialEnum.DATA_NULL, null,url);
                }
            }
        };
        Map<String, Object> requestParams = addCommonParams(params, context);
        if (requestParams != null)
            aq.ajax(url, requestParams, classR, customAjaxCallback);
        else
            aq.ajax(url, classR, -1, customAjaxCallback);
        // Runs after the ajax call returns; the offline path above returns before this, so
        // onRequestSent is not called there.
        listener.onRequestSent(url);
    }

    /**
     * Fills in five keys only where the caller has not set them, so caller values win. A non-null
     * map is cast and changed in place, so it must be mutable and the caller sees the added keys.
     * A null map gets a new HashMap. Example: {"id":5} gains version, package, EnglishFlag, Imei
     * and qudao beside id.
     */
    public static Map<String, Object> addCommonParams(Map<String, ?> from, Context c) {
        Map<String, Object> param = null;
        if (from == null) {
            param = new HashMap<>();
        } else {
            param = (Map<String, Object>) from;
        }
        if (!param.containsKey("version")) {
            param.put("version", Setting.versionCode);
        }
        if (!param.containsKey("package")) {
            param.put("package", Setting.appPackageName);
        }
        if (!param.containsKey("EnglishFlag")) {
            param.put("EnglishFlag", Setting.isForeignLocale);
        }
        if (!param.containsKey("Imei")) {
            // Comes from com.bramenex.Setting, not this package's Setting.
            param.put("Imei", com.bramenex.Setting.imei);
        }
        if (!param.containsKey("qudao")) {
            param.put("qudao", Setting.getChannel(c));
        }
        return param;

    }

    /**
     * Null or empty params return the url unchanged, with no common params added. Otherwise every
     * entry is appended as its toString text in the map's iteration order, the first after "?" and
     * the rest after "&", and a null value gives "key=". Example: url "x" with {a=1} gives
     * x?a=1&version=… in map order.
     */
    public static String buildUrl(Context c, String url, Map<String, ?> params) {
        if (params == null || params.size() == 0) {
            return url;
        }
        Map<String, Object> param = null;
        param = addCommonParams(params, c);
        StringBuffer buffer = new StringBuffer();
        buffer.append(url);
        Object obj = null;
        int index = 0;
        for (Object key : param.keySet()) {
            obj = param.get(key);
            if (index == 0) {
                buffer.append("?" + key + "=" + (obj == null ? "" : obj.toString()));
            } else {
                buffer.append("&" + key + "=" + (obj == null ? "" : obj.toString()));
            }
            index++;
        }
        return buffer.toString();
    }

    /**
     * Stricter than the six-argument request: only code 200 with a non-null object reaches onSuccess.
     */
    public static synchronized <K> void request(final Context context, final String url,
                                                            final Map<String, ?> params, final Class<K> classR, final boolean flag, boolean ispost, final NetworkCallback<K> listener) {
        if (!isMobileConnected(context)) {
            listener.onResponse(url);
            listener.onFailure(NetworkFialEnum.DATA_NULL, null,url);
            return;
        }
        AQuery aq = new AQuery(context.getApplicationContext());
        AjaxCallback<K> customAjaxCallback = new AjaxCallback<K>() {
            @Override
            public void callback(String url, K object, AjaxStatus status) {
                super.callback(url, object, status);
                listener.onResponse(url);
                int code = status.getCode();
                // Only code 200 with a non-null object reaches onSuccess; any other outcome
                // reports DATA_NULL.
                if (code == 200) {
                    if (object != null) {
                        listener.onSuccess(object,url);
                    } else {
                        listener.onFailure(NetworkFialEnum.DATA_NULL, null,url);
                    }
                } else {
                    listener.onFailure(NetworkFialEnum.DATA_NULL, null,url);
                }
            }
        };
        Map<String, Object> requestParams = addCommonParams(params, context);
        if (ispost) {
            aq.ajax(url, requestParams, classR, customAjaxCallback);
        } else {
            // For GET, buildUrl calls addCommonParams again, but the common keys are already
            // present, so it adds nothing new.
            aq.ajax(buildUrl(context, url, requestParams), classR, -1, customAjaxCallback);
        }
        listener.onRequestSent(url);
    }

    /**
     * For each sent request: onRequestSent, then onResponse and one of onSuccess or onFailure. On
     * the offline path only onResponse and onFailure are called.
     */
    public interface NetworkCallback<T> {
        /**
         * 发生请求
         *
         * @param url
         */
        public void onRequestSent(String url);

        /**
         * 服务器回应后
         */
        public void onResponse(String url);

        /**
         * 请求服务器成功
         */
        public void onSuccess(T object, String url);

        /**
         * 请求服务器失败
         */
        public void onFailure(NetworkFialEnum status, String promptMsg, String url);
    }

    /**
     * The request methods here produce only DATA_NULL, and always with a null promptMsg.
     */
    public enum NetworkFialEnum {
        /**
         * 网络开小差，稍后再试吧。
         */
        NETWORK_ERROR,
        /**
         * 未取到数据
         */
        DATA_NULL,
        /**
         * 网络未连接
         */
        NO_NETWORK
    }
}
