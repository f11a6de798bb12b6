/*
 * Decrypts Base64 protocol payloads with AES in CBC mode and PKCS5 padding. The key is the first
 * 16 hex characters of the MD5 of FusionSdkContext.fusionAppKey, and the IV is the last 16, both
 * as UTF-8 bytes. fusionAppKey must therefore be set first. Any failure, including an unset key or
 * bad Base64, returns the input unchanged.
 */
package com.valrovan.sdk.util;

import android.util.Base64;

import com.valrovan.sdk.common.FusionSdkContext;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 协议内容的AES解密（AES/CBC/PKCS5Padding，密钥与向量取自 AppKey 的MD5）
 */
public class MCrypt {

    public static String decrypt(String data) {
        try {
            String keyMd5 = Md5Util.getMd5(FusionSdkContext.fusionAppKey);
            SecretKeySpec key = new SecretKeySpec(keyMd5.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec iv = new IvParameterSpec(keyMd5.substring(16).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
    }
}
