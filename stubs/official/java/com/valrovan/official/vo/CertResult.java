/*
 * Stand-in for the official ValroVan sign-in/billing SDK (com.valrovan.official), which is not part
 * of this repository. The real-name certification state and the callback of CertActivity.
 */
package com.valrovan.official.vo;

public class CertResult {

    public interface CertCallback {
        /**
         * 实名认证界面关闭
         */
        void onClose(boolean isSuccess, boolean isAdult, boolean isCancel, String msg);
    }

    private static CertCallback sCertCallback;

    // 0: 要求实名; 1: 不要求强制实名
    private final int force_cert_status;

    public CertResult(int force_cert_status) {
        this.force_cert_status = force_cert_status;
    }

    public int getForce_cert_status() {
        return force_cert_status;
    }

    public static void setCertCallback(CertCallback certCallback) {
        sCertCallback = certCallback;
    }

    public static CertCallback getCertCallback() {
        return sCertCallback;
    }
}
