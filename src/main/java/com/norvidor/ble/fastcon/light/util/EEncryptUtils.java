/*
 * Computes MD5 and SHA-1 digests through MessageDigest and Base64-encodes UTF-8 text with
 * Android's Base64. md5 returns the raw digest bytes, while SHA1 turns its digest into a string
 * through EConvertUtils.
 */
package com.norvidor.ble.fastcon.light.util;

import cn.com.broadlink.blelight.util.EConvertUtils;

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
        return EConvertUtils.bytes2HexStr(digest("SHA-1", text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String base64Encode(String text) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            // MD5 and SHA-1 are algorithms every Java platform must provide, so the checked
            // exception is rethrown unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
    }
}
