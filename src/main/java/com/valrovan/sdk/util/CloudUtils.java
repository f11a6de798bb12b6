/*
 * Detects a cloud-phone host and reads the values it publishes as Android system properties. Every
 * getter goes through getProperty, which calls android.os.SystemProperties.get by reflection and
 * turns any failure into an empty string.
 */
package com.valrovan.sdk.util;

import java.lang.reflect.Method;

/**
 * 云手机判断：云手机宿主会写入以下系统属性
 */
public class CloudUtils {

    private static final String TAG = CloudUtils.class.getSimpleName();

    /** 云手机标记，非空且不为 0/false 即为云手机 */
    public static final String PROP_CLOUD_PHONE = "ro.valrovan.cloud_phone";
    /** 云手机提供的 OAID */
    public static final String PROP_CLOUD_OAID = "ro.valrovan.cloud_oaid";
    /** 云手机提供的渠道 */
    public static final String PROP_CLOUD_HUME_CHANNEL = "ro.valrovan.cloud_hume_channel";

    public static boolean isCloudPhone() {
        // Empty, "0" and "false" in any letter case mean not a cloud phone. Any other value, such
        // as "1", means it is one.
        String value = getProperty(PROP_CLOUD_PHONE).trim();
        return value.length() > 0 && !"0".equals(value) && !"false".equalsIgnoreCase(value);
    }

    /**
     * 通过反射读取 android.os.SystemProperties，读不到返回 ""
     */
    static String getProperty(String key) {
        try {
            // Uses reflection because SystemProperties is not in the public SDK. The two-argument
            // get supplies "" as the default for a missing key.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "getProperty " + key + ": " + e);
            return "";
        }
    }
}
