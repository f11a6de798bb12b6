/*
 * Decides once whether trace checking is on and passes the answer to LNTraceCheckSDK. It is on for
 * a debuggable build; otherwise it is on only when the app's meta-data under META_KEY reads true.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.util.LogUtil;

/**
 * 追踪检测开关：可调试包或 meta-data "LNTraceCheckSDK" 为 true 时打开
 */
public class TraceCheckManager {

    private static final String TAG = "TraceCheckManager";

    public static final String META_KEY = "LNTraceCheckSDK";

    public static void init(Context context) {
        boolean on = false;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            on = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (!on && info.metaData != null) {
                // A boolean meta-data value true and a string "TRUE" both match here; an absent
                // key gives the text "null" and leaves checking off.
                on = "true".equalsIgnoreCase(String.valueOf(info.metaData.get(META_KEY)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "trace check on: " + on);
        LNTraceCheckSDK.setOn(on);
    }
}
