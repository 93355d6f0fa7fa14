/*
 * Converts between byte arrays and standard Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet
 * with '=' padding. The static initializer fills both lookup tables once: ENCODE_TABLE maps a
 * 6-bit value to its character, and DECODE_TABLE maps an ASCII character back, with -1 marking
 * characters outside the alphabet. encode walks the input three bytes at a time and pads the last
 * group. decode strips spaces, tabs, CR and LF, requires a multiple of four characters, and
 * returns null for malformed input.
 */
package com.ixvaria.codec;

/**
 * Base64 编解码工具
 */
public final class Base64Codec {
    // ---------------------------------------------------------------------------------------------
    // static constants
    private static final byte[] DECODE_TABLE = new byte[128];
    private static final char[] ENCODE_TABLE = new char[64];
    static {

        for (int i = 0; i < 128; i++) {
            DECODE_TABLE[i] = -1;
        }
        // A-Z
        int i;
        for (i = 90; i >= 65; i--) {
            DECODE_TABLE[i] = (byte) (i - 65);
        }
        // a-z
        for (i = 122; i >= 97; i--) {
            DECODE_TABLE[i] = (byte) (i - 97 + 26);
        }
        // 0-9
        for (i = 57; i >= 48; i--) {
            DECODE_TABLE[i] = (byte) (i - 48 + 52);
        }
        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;
        for (i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i - 0);
        }
        int j;
        for (i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j - 0);
        }
        for (i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j - 0);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    private static boolean isBase64Char(char c) {

        // The c < 128 test comes first so that a non-ASCII character never indexes past the
        // 128-entry table.
        return c < 128 && DECODE_TABLE[c] != -1;
    }

    public static String encode(byte[] data) {

        if (data == null) {
            return null;
        } else {
            int bits = data.length * 8;
            if (bits == 0) {
                return "";
            }
            int remainder = bits % 24;
            int i = 0;
            int n = 0;
            int outIndex = 0;
            // Allocates four characters per full 3-byte group, plus one padded group for any
            // remainder; for example, 4 bytes give 32 bits, which is one full group with remainder
            // 8, so 8 characters.
            char[] out = new char[((bits / 24) * 4) + (remainder != 0 ? 4 : 0)];
            for (int j = bits / 24; i < j; i++) {
                int byte0 = data[n++];
                int byte1 = data[n++];
                int byte2 = data[n++];
                byte k = (byte) (byte1 & 0x0F);
                byte l = (byte) (byte0 & 0x03);
                // Bytes are signed and >> sign-extends, so for a negative byte the XOR clears the
                // copied sign bits: 0xFF gives -1 >> 2 = -1, and (byte)(-1 ^ 0xC0) is 0x3F = 63.
                byte i1 = (byte0 & 0x80) != 0 ? (byte) ((byte0 >> 2) ^ 0xC0) : (byte) (byte0 >> 2);
                byte j1 = (byte1 & 0x80) != 0 ? (byte) ((byte1 >> 4) ^ 0xF0) : (byte) (byte1 >> 4);
                byte k1 = (byte2 & 0x80) != 0 ? (byte) ((byte2 >> 6) ^ 0xFC) : (byte) (byte2 >> 6);
                out[outIndex++] = ENCODE_TABLE[i1];
                // For "Man" (77, 97, 110): i1 = 19 gives 'T', 6 | (1 << 4) = 22 gives 'W', (1 <<
                // 2) | 1 = 5 gives 'F', and 110 & 0x3F = 46 gives 'u', so the output is "TWFu".
                out[outIndex++] = ENCODE_TABLE[j1 | (l << 4)];
                out[outIndex++] = ENCODE_TABLE[(k << 2) | k1];
                out[outIndex++] = ENCODE_TABLE[byte2 & 0x3F];
            }

            // One leftover byte yields two characters followed by "=="; two leftover bytes yield
            // three characters followed by "=".
            if (remainder == 8) {
                int byte0 = data[n++];
                byte l = (byte) (byte0 & 0x03);
                byte i1 = (byte0 & 0x80) != 0 ? (byte) ((byte0 >> 2) ^ 0xC0) : (byte) (byte0 >> 2);
                out[outIndex++] = ENCODE_TABLE[i1];
                out[outIndex++] = ENCODE_TABLE[l << 4];
                out[outIndex++] = '=';
                out[outIndex++] = '=';
            } else if (remainder == 16) {
                int byte0 = data[n++];
                int byte1 = data[n++];
                byte l = (byte) (byte1 & 0xF);
                byte l2 = (byte) (byte0 & 3);
                byte i1 = (byte0 & 0x80) != 0 ? (byte) ((byte0 >> 2) ^ 0xC0) : (byte) (byte0 >> 2);
                byte j1 = (byte1 & 0x80) != 0 ? (byte) ((byte1 >> 4) ^ 0xF0) : (byte) (byte1 >> 4);
                out[outIndex++] = ENCODE_TABLE[i1];
                out[outIndex++] = ENCODE_TABLE[j1 | (l2 << 4)];
                out[outIndex++] = ENCODE_TABLE[l << 2];
                out[outIndex++] = '=';
            }
            return new String(out);
        }
    }

    public static byte[] decode(String str) {
        if (str == null) {
            return null;
        }
        char data[] = str.toCharArray();
        // After whitespace removal, only the first len characters of data are valid.
        int len = removeWhitespace(data);
        if ((len % 4) != 0) {
            return null;
        }
        int len2 = len / 4;
        // Empty or whitespace-only input returns an empty array rather than null.
        if (len2 == 0) {
            return new byte[0];
        }
        byte out[] = new byte[len2 * 3];
        int i = 0;
        int n = 0;
        // Every group except the last decodes to three bytes. Only the last group may carry
        // padding, so an '=' in an earlier group fails isBase64Char and the method returns null.
        for (int j = 0; j < len2 - 1; j++) {
            int c = data[i++];
            int d = data[i++];
            int e = data[i++];
            int f = data[i++];
            if (!isBase64Char((char) c) || !isBase64Char((char) d) || !isBase64Char((char) e)
                    || !isBase64Char((char) f)) {
                return null;
            }
            byte b0 = DECODE_TABLE[c];
            byte b1 = DECODE_TABLE[d];
            byte b2 = DECODE_TABLE[e];
            byte b3 = DECODE_TABLE[f];
            // Table values are 0..63, so no sign masking is needed, and the cast keeps only the
            // low eight bits.
            out[n++] = (byte) ((b0 << 2) | (b1 >> 4));
            out[n++] = (byte) (((b1 & 0x0F) << 4) | ((b2 >> 2) & 0x0F));
            out[n++] = (byte) ((b2 << 6) | b3);
        }

        int c = data[i++];
        int d = data[i++];
        if (isBase64Char((char) c) && isBase64Char((char) d)) {
            byte b0 = DECODE_TABLE[c];
            byte b1 = DECODE_TABLE[d];
            char c3 = data[i++];
            char c4 = data[i++];
            if (isBase64Char(c3) && isBase64Char(c4)) {
                byte b2 = DECODE_TABLE[c3];
                byte b3 = DECODE_TABLE[c4];
                out[n++] = (byte) ((b0 << 2) | (b1 >> 4));
                out[n++] = (byte) (((b1 & 0x0F) << 4) | ((b2 >> 2) & 0x0F));
                out[n++] = (byte) (b3 | (b2 << 6));
                return out;
            } else if (isPadding(c3) && isPadding(c4)) {
                if ((b1 & 0xF) != 0) {
                    return null;
                }
                byte result[] = new byte[len2 * 3 - 2];
                System.arraycopy(out, 0, result, 0, len2 * 3 - 2);
                result[n] = (byte) ((b0 << 2) | (b1 >> 4));
                return result;
            }
            // One '=' leaves two bytes and requires the two low bits of the third character to be
            // zero. Any other mix, such as '=' followed by a letter, reaches the final null.
            if (isBase64Char(c3) && isPadding(c4)) {
                byte b2 = DECODE_TABLE[c3];
                if ((b2 & 0x3) != 0) {
                    return null;
                }
                byte result[] = new byte[len2 * 3 - 1];
                System.arraycopy(out, 0, result, 0, len2 * 3 - 1);
                result[n++] = (byte) ((b0 << 2) | (b1 >> 4));
                result[n] = (byte) (((b2 >> 2) & 0x0F) | ((b1 & 0xF) << 4));
                return result;
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Moves the non-whitespace characters to the front of the caller's array in place and returns
     * their count.
     */
    private static int removeWhitespace(char data[]) {
        if (data == null) {
            return 0;
        }
        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

    private static boolean isPadding(char c) {
        return c == '=';
    }

    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

}
