package com.valrovan.sdk.deviceinfo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valrovan.sdk.util.LogUtil;

/**
 * 设备信息：OAID 来自厂商的设备标识服务。本机没有该服务，OAID 为 ""。
 */
public class LNDeviceInfoSDK {

    private static final String TAG = "LNDeviceInfoSDK";

    public interface OAIDGetterListener {
        void onOAIDResult(String oaid);
    }

    private static boolean sLogOn = false;

    private static volatile String sOaid;

    public static void setLogOn(boolean logOn) {
        sLogOn = logOn;
    }

    /**
     * Starts the lookup early so later oaid() calls answer from the kept value.
     */
    public static void onActivityCreate(Activity activity) {
        resolve();
    }

    /**
     * Each listener is answered once, on the main thread.
     */
    public static void oaid(final OAIDGetterListener listener) {
        final String oaid = resolve();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onOAIDResult(oaid);
                }
            }
        });
    }

    private static String resolve() {
        if (sOaid == null) {
            // No maker ID service is bound on this host, so there is no OAID to read.
            sOaid = "";
            if (sLogOn) {
                LogUtil.d(TAG, "no device ID service, oaid is empty");
            }
        }
        return sOaid;
    }
}
