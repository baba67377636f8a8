/*
 * Converts bytes to Base64 text without line breaks and back, using the Android Base64 codec.
 * decodeString builds on decodeBytes and reads the bytes as UTF-8, so text that is not Base64
 * gives null from either decoder.
 */
package codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text form of the byte values that Account keeps in its credentials file (Base64, no line
 * breaks). The decoders return null for text that is not Base64.
 */
public class StringCodec {

    public static String encodeBytes(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decodeBytes(String str) {
        try {
            return Base64.decode(str, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Android's decoder throws IllegalArgumentException on a bad character or bad padding;
            // that becomes null here rather than propagating.
            return null;
        }
    }

    public static String decodeString(String str) {
        byte[] bytes = decodeBytes(str);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
