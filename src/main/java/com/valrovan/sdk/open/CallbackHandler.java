/*
 * Defines the listener interfaces that the SDK reports results through. It also provides static
 * entry points that pass login, logout and compat events on to CallbackAgent. A login failure can
 * first show a blocking dialog, controlled by an isShowToast flag in the app's manifest meta-data,
 * before the failure is passed on. setOnUserListener wraps the caller's listener so that each
 * login, failure and logout notice is posted to the UI thread of FusionSdkContext.initContext.
 * That context must therefore be set before any of these calls. setCompatListener wraps a compat
 * listener so that a missing listener yields null results.
 */
package com.valrovan.sdk.open;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.valrovan.sdk.agent.CallbackAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

/**
 * Sdk接口回调
 *
 */
public class CallbackHandler {

    /**
     * 初始化的结果回调
     *
     */
    public interface OnInitListener {
        /**
         * 初始化成功
         */
        void onSuccess();

        /**
         * 初始化失败
         *
         * @param errorCode 错误码
         * @param message   错误描述
         */
        void onFailure(int errorCode, String message);
    }

    /**
     * 支付的结果回调
     *
     */
    public interface OnChargeListener {
        /**
         * 成功
         *
         * @param t 支付凭证
         */
        void onSuccess(PayResult t);

        /**
         * 失败
         *
         * @param errorCode 错误码
         * @param message   错误描述
         */
        void onFailure(int errorCode, String message);
    }

    /**
     * 登录和登出的结果回调
     *
     */
    public interface OnUserListener {
        /**
         * 登录成功
         *
         * @param channelUid channelUid
         * @param unionUid   unionUid
         * @param loginToken loginToken
         */
        void onLoginSuccess(String channelUid, String unionUid, String loginToken);

        /**
         * 登录失败
         *
         * @param errorCode 错误码
         * @param message   错误描述
         */
        void onLoginFailure(int errorCode, String message);

        /**
         * 登出的通知
         */
        void onLogout();
    }

    /**
     * Result of a mobile verification step: onSuccess carries no data, and onFailure carries an
     * error code and a message.
     */
    public interface OnVerifiMobileListener {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * On success it delivers protocol content together with an isDefault flag; on failure it
     * delivers an error code and a message.
     */
    public interface OnProtocolListener {
        void onGetSuccess(boolean isDefault, String content);

        void onGetFailure(int errorCode, String errorMsg);
    }

    /**
     * 退出游戏
     *
     */
    public interface OnExitListener {
        void onGameExit();

        void onChannelExit();
    }

    /**
     * 登录成功，回调函数
     *
     * @param channelUid 渠道唯一ID
     * @param unionUid   unionUid
     * @param loginToken 登录传回的token
     */
    public static void onLoginSuccess(String channelUid, String unionUid, String loginToken) {
        // No thread switch happens here; the wrapper registered by setOnUserListener is what posts
        // events to the UI thread.
        CallbackAgent.onLoginSuccess(channelUid, unionUid, loginToken);
    }

    /**
     * 登录失败，回调函数
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    public static void onLoginFailure(int code, String msg) {
        // The dialog is off by default; only an explicit boolean true under the meta-data key
        // isShowToast turns it on.
        boolean isShowToast = false;
        try {
            ApplicationInfo appInfo;
            // Reads this application's own manifest meta-data; without the GET_META_DATA flag,
            // metaData is not filled in.
            appInfo = FusionSdkContext.initContext
                    .getPackageManager().getApplicationInfo(FusionSdkContext.initContext.getPackageName(), PackageManager.GET_META_DATA);
            isShowToast = appInfo.metaData.getBoolean("isShowToast", false);
            LogUtil.e("lnsdk", "存在配置isShowToast: " + isShowToast);
        } catch (Exception e) {
            // Any failure in the lookup falls back to no dialog, so the failure callback below
            // still runs. Examples are an absent meta-data bundle (the NullPointerException is
            // caught by the broad catch) or an unset context.
            isShowToast = false;
            LogUtil.e("lnsdk", "isShowToast获取错误: " + isShowToast);
            e.printStackTrace();
        }

        // meta-data 中 isShowToast 为 true 时弹出登录失败提示框
        if (isShowToast) {
            // The layout, style and view ids are resolved by name through ResourcesUtil, so the
            // host app must ship resources with exactly these names.
            View contentView = View.inflate(FusionSdkContext.initContext, ResourcesUtil.get().getLayout("ln_login_failure_layout"), null);
            // The dialog is non-cancelable, so a back press or an outside tap does not close it;
            // only the close button wired below dismisses it.
            AlertDialog loginFailureDialog = new AlertDialog.Builder(FusionSdkContext.initContext, ResourcesUtil.get().getStyle("Lnfusion_Theme_Transparent")).setView(contentView).
                    setCancelable(false).create();
            contentView.findViewById(ResourcesUtil.get().getId("ln_login_failure_close_btn")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginFailureDialog.dismiss();
                }
            });


            TextView tv_login_failure = contentView.findViewById(ResourcesUtil.get().getId("ln_login_failure_text"));
            // Example: code 1002 with msg "timeout" displays 登录失败-timeout-1002.
            tv_login_failure.setText("登录失败-" + msg + "-" + code);
            loginFailureDialog.show();
        }


        // This runs whether or not the dialog was shown, and show() does not block, so the game is
        // notified while the dialog is still visible.
        CallbackAgent.onLoginFailure(code, msg);
    }

    /**
     * 登出成功，调用函数
     */
    public static void onLogoutSuccess() {
        CallbackAgent.onLogoutSuccess();
    }

    public static Object compatCallback(final String channel, final String module, final String api, final JSONObject ext) {
        // Passes channel, module, api and the JSON extras through to CallbackAgent and returns its
        // result unchanged; ValroVanPlatform uses it to deliver the PC login code.
        return CallbackAgent.compatCallback(channel, module, api, ext);
    }

    /**
     * Registers a wrapper rather than the caller's listener. With a null listener every event
     * becomes a no-op. Otherwise each event is re-posted with runOnUiThread, so the game's code
     * runs on the main thread whichever thread raised the event.
     */
    public static void setOnUserListener(final OnUserListener onUserListener) {
        CallbackAgent.setOnUserListener(new OnUserListener() {
            @Override
            public void onLoginSuccess(final String channelUId, final String unionUid, final String loginToken) {
                if (onUserListener != null) {
                    // The arguments are final parameters, so the posted Runnable sees exactly the
                    // values of this call even though it runs later.
                    FusionSdkContext.initContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUserListener.onLoginSuccess(channelUId, unionUid, loginToken);
                        }
                    });
                }
            }

            @Override
            public void onLoginFailure(final int errorCode, final String message) {
                if (onUserListener != null) {
                    FusionSdkContext.initContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUserListener.onLoginFailure(errorCode, message);
                        }
                    });
                }

            }

            @Override
            public void onLogout() {
                if (onUserListener != null) {
                    FusionSdkContext.initContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUserListener.onLogout();
                        }
                    });
                }
            }
        });
    }

    /**
     * Wraps the compat listener so that a null listener answers every func with null instead of
     * throwing a NullPointerException.
     */
    public static void setCompatListener(final ValroVanCompatListener valroVanCompatListener) {
        CallbackAgent.setCompatListener(new ValroVanCompatListener() {
            @Override
            public Object callback(String func) {
                if (valroVanCompatListener != null) {
                    return valroVanCompatListener.callback(func);
                } else {
                    return null;
                }
            }
        });
    }

    public interface ValroVanCompatListener {
        Object callback(String func);
    }
}
