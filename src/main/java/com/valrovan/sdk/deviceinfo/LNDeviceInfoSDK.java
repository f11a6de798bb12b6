/*
 * Exposes device-info hooks for the rest of the SDK: setLogOn and onActivityCreate keep no state
 * and do nothing, and oaid hands its result back asynchronously.
 */
package com.valrovan.sdk.deviceinfo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 设备信息：OAID 为 ""。
 */
public class LNDeviceInfoSDK {

    public interface OAIDGetterListener {
        void onOAIDResult(String oaid);
    }

    public static void setLogOn(boolean logOn) {

    }

    public static void onActivityCreate(Activity activity) {

    }

    /**
     * Each listener is answered once, on the main thread.
     */
    public static void oaid(final OAIDGetterListener listener) {
        // Posting, even when already on the main thread, makes the answer arrive after oaid has
        // returned, never inside the call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null listener is accepted and simply receives nothing.
                if (listener != null) {
                    listener.onOAIDResult("");
                }
            }
        });
    }
}
