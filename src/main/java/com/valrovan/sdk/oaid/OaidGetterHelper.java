/*
 * Adapter that asks LNDeviceInfoSDK for the OAID and forwards the result to an OaidGetterListener
 * unchanged; the context argument is not used.
 */
package com.valrovan.sdk.oaid;

import android.content.Context;

import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;

/**
 * 获取 OAID（交给 LNDeviceInfoSDK），回调在主线程
 */
public class OaidGetterHelper {

    public interface OaidGetterListener {
        void callback(String oaid);
    }

    public static void getOaid(Context context, final OaidGetterListener listener) {
        LNDeviceInfoSDK.oaid(new LNDeviceInfoSDK.OAIDGetterListener() {
            @Override
            public void onOAIDResult(String oaid) {
                listener.callback(oaid);
            }
        });
    }
}
