// Stand-in for MD5Util of the WeChat Pay sample code (net.sourceforge.simcpux, not served by any
// registry): the MD5 of a string as lower-case hex, done by java.security.MessageDigest.
package net.sourceforge.simcpux;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Util {
    /**
     * @param origin 原文
     * @param charsetname 原文的编码；为空时用平台默认编码
     * @return 32 位小写十六进制摘要；出错时为 null
     */
    public static String MD5Encode(String origin, String charsetname) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = (charsetname == null || charsetname.isEmpty()) ? origin.getBytes() : origin.getBytes(charsetname);
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
