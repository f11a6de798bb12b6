/*
 * Builds one JSON string describing the device for emulator-detection reporting. It includes build
 * identifiers, the real screen size and density, and the emulator and root flags from AndroidUtil.
 * If a JSONException occurs, filling stops at that key and the keys added so far are still
 * returned as a string.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息（模拟器检测上报用）
 */
public class DeviceInfoUtil {

    private static final String TAG = DeviceInfoUtil.class.getSimpleName();

    public static String getAllInfoToJsonStr(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", Build.BRAND);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("device", Build.DEVICE);
            json.put("product", Build.PRODUCT);
            json.put("board", Build.BOARD);
            json.put("hardware", Build.HARDWARE);
            json.put("fingerprint", Build.FINGERPRINT);
            json.put("tags", Build.TAGS);
            json.put("type", Build.TYPE);
            json.put("release", Build.VERSION.RELEASE);
            json.put("sdk_int", Build.VERSION.SDK_INT);

            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
            json.put("screen_width", dm.widthPixels);
            json.put("screen_height", dm.heightPixels);
            json.put("density", dm.density);
            json.put("density_dpi", dm.densityDpi);

            json.put("is_emulator", AndroidUtil.isEmulator(context));
            json.put("is_root", AndroidUtil.isDeviceRooted());
        } catch (JSONException e) {
            LogUtil.e(TAG, "getAllInfoToJsonStr: " + e);
        }
        return json.toString();
    }
}
