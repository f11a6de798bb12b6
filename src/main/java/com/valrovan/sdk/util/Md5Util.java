/*
 * MD5 helpers. digest() hands out a fresh MessageDigest on each call, and toHex renders each byte
 * as two lowercase hex digits, so a 16-byte digest becomes 32 characters. getMd5 applies both to a
 * string's UTF-8 bytes.
 */
package com.valrovan.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * 字符串的MD5，32位小写十六进制
     */
    public static String getMd5(String str) {
        return toHex(digest().digest(str.getBytes(StandardCharsets.UTF_8)));
    }

    public static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
