package com.norvidor.ble.fastcon.light.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash and Base64 helpers.
 */
public class EEncryptUtils {

    private EEncryptUtils() {
    }

    public static byte[] md5(byte[] data) {
        return digest("MD5", data);
    }

    /**
     * Lowercase hex SHA-1 of the UTF-8 bytes.
     */
    public static String SHA1(String text) {
        byte[] hash = digest("SHA-1", text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String base64Encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
