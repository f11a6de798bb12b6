/*
 * Stand-in for the official ValroVan sign-in/billing SDK (com.valrovan.official), which is not part
 * of this repository: the listeners its Api answers.
 */
package com.valrovan.official.open;

import com.valrovan.official.vo.PayResult;

public class CallbackHelper {

    static OnUserListener sOnUserListener;

    public static void setOnUserListener(OnUserListener onUserListener) {
        sOnUserListener = onUserListener;
    }

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int errorCode, String message);
    }

    public interface OnUserListener {
        void onLoginSuccess(String account, String uid, String token);

        void onLoginFailure(int errorCode, String message);

        void onLogout();
    }

    public interface OnExitListener {
        void onGameExit();

        void onChannelExit();
    }

    public interface OnChargeListener {
        void onSuccess(PayResult t);

        void onFailure(int errorCode, String message);
    }
}
