package com.bramenex.mobilecircle.tool;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名：用商户的 RSA 私钥 (PKCS8, Base64) 对参数串签名
 */
public class RsaSignUtil {

    /**
     * @param isRSA2 true 用 SHA256WithRSA (RSA2)，否则 SHA1WithRSA
     * @return Base64 的签名，私钥不能用时为 ""
     */
    public static String sign(String content, String privateKey, boolean isRSA2) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance(isRSA2 ? "SHA256WithRSA" : "SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
