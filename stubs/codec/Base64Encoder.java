// Stand-in for a Base64 helper library (package codec, not served by any registry): standard
// Base64 of bytes, done by java.util.Base64.
package codec;

import java.util.Base64;

/**
 * Base64 编码
 */
public class Base64Encoder {
    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
