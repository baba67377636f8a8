// Stand-in for the telematics SDK's digest helper (com.mivaren.util.Digest), written from the app's calls.
package com.mivaren.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {
    /** True for 64 hex digits, either case. */
    public static boolean ValidSha256(String s) {
        return s != null && s.matches("[0-9a-fA-F]{64}");
    }

    /** Lowercase hex SHA-256 of the UTF-8 bytes. */
    public static String Sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
