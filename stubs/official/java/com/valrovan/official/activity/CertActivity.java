/*
 * Stand-in for the official ValroVan sign-in/billing SDK (com.valrovan.official), which is not part
 * of this repository. The real-name screen: nothing is shown, and the CertCallback is answered as not certified.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valrovan.official.vo.CertResult;

public class CertActivity {

    public static void showCertUI(Activity activity, final String msg, long now, long expireTime, boolean isForce, boolean isShowClose) {
        final CertResult.CertCallback callback = CertResult.getCertCallback();
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onClose(false, false, false, msg);
            }
        });
    }
}
