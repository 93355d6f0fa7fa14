/*
 * Builds the parameter map for an Alipay app payment order and turns it into two strings.
 * buildAlipayParams fills fixed fields, a biz_content JSON built by hand with a fresh
 * out_trade_no, a timestamp, and a notify URL that falls back to a server default when it is
 * empty. buildQueryString URL-encodes every value in the map's iteration order. buildSignParam
 * instead joins the raw values in sorted key order, signs that text through RsaSignUtil and
 * returns only the encoded "sign=" pair. Both builders share buildParam, and each
 * buildAlipayParams call yields a new order number and timestamp, so the map from one call is what
 * both joiners read.
 */
package com.bramenex.mobilecircle.tool;

import android.text.TextUtils;

import com.sollanix.mobiletool.Setting;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * @Description: 支付对应的签名功能工具类
 */
public class AlipaySignUtil {

    /**
     * 构建参数部分的数据
     *
     * @param appID       支付宝账户对应的appID
     * @param subject     商品标题
     * @param price       商品价格
     * @param description 商品描述
     * @param isRSA2      签名使用
     * @return 返回构建的基础参数信息
     */
    public static Map<String, String> buildAlipayParams(String appID, String subject,
                                                        String price, String description, boolean isRSA2, String notifyUrl) {
        Map<String, String> params = new HashMap<String, String>();
        // An empty or null notifyUrl is replaced by the notify endpoint built from
        // Setting.updateServerUrl.
        if (TextUtils.isEmpty(notifyUrl))
            notifyUrl = Setting.updateServerUrl + "api/alipay/alipay_notify_url_MobileCoins.aspx";
        //商户id
        params.put("app_id", appID);

        StringBuilder b = new StringBuilder();
        // Values are inserted between quotes exactly as given, e.g. price "9.90" yields
        // "total_amount":"9.90" inside the JSON text.
        b.append("{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\"")
                .append(price).append("\",\"subject\":\"").append(subject).append("\",\"body\":\"")
                .append(description).append("\",\"out_trade_no\":\"").append(generateOutTradeNo()).append("\"}");

        params.put("biz_content", b.toString());

        params.put("charset", "utf-8");

        //根据情况选择支付渠道
        params.put("method", "alipay.trade.app.pay");

        //根据情况选择签名算法
        if (isRSA2) {
            // The same isRSA2 flag also goes to RsaSignUtil.sign in buildSignParam, so this label
            // and the signing algorithm agree only when both calls get equal values.
            params.put("sign_type", "RSA2");
        } else {
            params.put("sign_type", "RSA");
        }

        //时间
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        params.put("timestamp", formatter.format(currentDate));
        params.put("version", "1.0");
        params.put("notify_url", notifyUrl);
        return params;
    }

    /**
     * 对参数进行编码操作
     *
     * @param params 参数
     * @return 返回编码结果
     */
    public static String buildQueryString(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        StringBuilder content = new StringBuilder();
        // All keys but the last are followed by "&" and the last is appended separately, so there
        // is no trailing separator. The map must hold at least one key, because for an empty map
        // keys.get(-1) throws. Order follows HashMap iteration, not sorting.
        for (int index = 0; index < keys.size() - 1; index++) {
            String key = keys.get(index);
            content.append(buildParam(key, params.get(key), true));
            content.append("&");
        }
        String key = keys.get(keys.size() - 1);
        content.append(buildParam(key, params.get(key), true));
        return content.toString();
    }

    /**
     * 构建每个参数
     *
     * @param key     健
     * @param value   值
     * @param isEncode 是否为编码
     * @return 获取每个参数的值
     */
    private static String buildParam(String key, String value, boolean isEncode) {
        StringBuilder content = new StringBuilder();
        content.append(key);
        content.append("=");
        if (isEncode) {
            try {
                // UTF-8 is a charset every Java platform must support, so the raw-value fallback
                // below is not reached in practice.
                content.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                content.append(value);
            }
        } else {
            content.append(value);
        }
        return content.toString();
    }

    public static String buildSignParam(Map<String, String> params, String rsaKey, boolean isRSA2) {
        List<String> keys = new ArrayList<String>(params.keySet());
        // Sorting gives a signed string that does not depend on HashMap order; for the map from
        // buildAlipayParams the order is app_id, biz_content, charset, method, notify_url,
        // sign_type, timestamp, version.
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (int index = 0; index < keys.size() - 1; index++) {
            String key = keys.get(index);
            // The signature covers the unencoded values; only the signature itself is URL-encoded
            // afterwards.
            content.append(buildParam(key, params.get(key), false));
            content.append("&");
        }
        String key = keys.get(keys.size() - 1);
        content.append(buildParam(key, params.get(key), false));
        String signString = RsaSignUtil.sign(content.toString(), rsaKey, isRSA2);
        try {
            signString = URLEncoder.encode(signString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding fails, the result degrades to "sign=" with an empty value.
            signString = "";
        }
        return "sign=" + signString;
    }

    /**
     * 根据时间生成对应的标识
     */
    private static String generateOutTradeNo() {
        StringBuilder builder = new StringBuilder();
        SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        builder.append(formatter.format(new Date()));
        builder.append(new Random().nextInt());
        // The date part is 10 digits, so substring(0, 15) keeps it plus the first five characters
        // of the random int, which may start with a minus sign; e.g. "0312153045" + "-918273645"
        // gives "zm_0312153045-9182".
        return "zm_" + builder.substring(0, 15);
    }
}
