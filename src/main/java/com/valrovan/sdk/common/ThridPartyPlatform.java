/*
 * Defines how a login and payment platform plugs into the SDK. Subclasses supply init, login,
 * logout, exit, the login-parameter conversion and the payment launch, while this class runs the
 * shared fusion login and gives default answers for real-name checks, mobile verification,
 * extension data and lifecycle hooks. A subclass calls doFusionSdkLogin after its own platform
 * login; that method turns the platform result into request parameters through getLoginParam,
 * posts them with OkHttpAsyncTask and, on success, fills the static FusionSdkContext fields before
 * telling CallbackHandler, AssistSdkManager and the listener. FusionSdkContext.isLoginning is
 * raised at the start and cleared on success, error, cancellation and parameter failure.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录、支付平台（官方或渠道）的基类，SdkAgent 通过它调用平台
 */
public abstract class ThridPartyPlatform {

    private static final String TAG = "ThridPartyPlatform";

    /**
     * 实名认证结果：能否充值
     */
    public interface ICanCharge {
        void isRealNameAndCanCharge(boolean canCharge);
    }

    public abstract void init(Activity activity, Properties properties, CallbackHandler.OnInitListener initListener);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity, CallbackHandler.OnExitListener onExitListener);

    /**
     * 平台登录结果转换为融合登录的参数
     */
    protected abstract JSONObject getLoginParam(String... params) throws JSONException;

    /**
     * 用服务端下单结果调起平台支付
     */
    public abstract void parseOrderAndPay(Context context, JsonObject orderResponse, CallbackHandler.OnChargeListener onChargeListener);

    /**
     * Only delegates to parseOrderAndPay with the same three arguments.
     */
    public void orderAndPay(Context context, JsonObject orderResponse, CallbackHandler.OnChargeListener onChargeListener) {
        parseOrderAndPay(context, orderResponse, onChargeListener);
    }

    /**
     * 融合登录：平台登录成功后到服务端换取 union uid 和 token。
     * params 为平台登录结果（账号、渠道uid、登录token），params[1]（没有时为 params[0]）作为渠道uid回调给游戏。
     */
    protected void doFusionSdkLogin(final Activity activity, boolean showNetworkError, final IResponse<LoginResponse> listener, final String... params) {
        // Raised before getLoginParam runs, so the flag is up even if that step fails; the failure
        // path below clears it again through onFusionLoginError.
        FusionSdkContext.isLoginning = true;
        JSONObject loginParam;
        try {
            loginParam = getLoginParam(params);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parameter error never reaches the network: code -105 goes to CallbackHandler and
            // the listener through onFusionLoginError, which also clears isLoginning.
            onFusionLoginError(listener, new ValroVanFusionException(-105, "登录参数错误: " + e.getMessage()));
            return;
        }
        // Takes the second param when there are two or more, else the first, else an empty string:
        // (acct, uid123, tok) gives uid123, (uid123) gives uid123, and no params gives "".
        final String channelUid = params.length > 1 ? params[1] : (params.length > 0 ? params[0] : "");
        new OkHttpAsyncTask<LoginResponse>(new IResponse<LoginResponse>() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onComplete(LoginResponse t) {
                // The reply is copied into the static FusionSdkContext fields before any callback
                // runs, so CallbackHandler, AssistSdkManager and the listener can all read the new
                // user from there.
                FusionSdkContext.curUserId = t.data.getUnion_uid();
                FusionSdkContext.fuUid = t.data.getFu_uid();
                FusionSdkContext.curAccount = t.data.getAccount();
                FusionSdkContext.curToken = t.data.getToken();
                FusionSdkContext.isLoginning = false;
                LogUtil.Info.i(TAG, "fusion login success, union_uid = " + FusionSdkContext.curUserId);
                CallbackHandler.onLoginSuccess(channelUid, FusionSdkContext.curUserId, FusionSdkContext.curToken);
                // Order of notice: the game through CallbackHandler first, then the assist
                // platforms, then the caller's listener last.
                AssistSdkManager.getInstance(activity).onLogin(activity, FusionSdkContext.curUserId, channelUid, FusionSdkContext.curToken);
                listener.onComplete(t);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                onFusionLoginError(listener, e);
            }
        }, LoginResponse.class, activity, showNetworkError) {
            @Override
            protected void onCancelled() {
                // super.onCancelled keeps the base task's own cancel handling before the login is
                // ended as a failure.
                super.onCancelled();
                // 登录请求被取消（如 onStop）时按登录失败结束，下次登录不再被拦截
                onFusionLoginError(listener, new ValroVanFusionException(-102, Constant.Message.HTTP_CANCEL));
            }
        }.execute(NetMsgHandler.createLoginRequest(loginParam));
    }

    /**
     * Shared by the parameter, network and cancel failures: it clears the flag, logs, then tells
     * the game through CallbackHandler and finally the caller's listener, in that order.
     */
    private void onFusionLoginError(IResponse<LoginResponse> listener, ValroVanFusionException e) {
        FusionSdkContext.isLoginning = false;
        LogUtil.Info.e(TAG, "fusion login failure: " + e.getErrorCode() + ", " + e.getMessage());
        CallbackHandler.onLoginFailure(e.getErrorCode(), e.getMessage());
        listener.onError(e);
    }

    /**
     * 实名认证检查，没有实名要求的平台直接允许充值
     */
    public void isRealNameAndCanCharge(ICanCharge listener) {
        // Answers true synchronously on the calling thread, before this method returns.
        listener.isRealNameAndCanCharge(true);
    }

    /**
     * 手机号验证，没有验证的平台直接成功
     */
    public void verifiMobile(Context context, CallbackHandler.OnVerifiMobileListener listener) {
        // Calls onSuccess synchronously; the context is not used.
        listener.onSuccess();
    }

    public void setRoleData(Context context, GameRoleBean gameRoleBean) {
    }

    /**
     * Returns null for every api unless a subclass overrides it.
     */
    public Object invokeMethod(Activity activity, String api, String arg) {
        return null;
    }

    // 渠道扩展数据，渠道平台覆盖
    public String getAdverExt() {
        // These extension getters return "" rather than null, so callers can concatenate or send
        // them without a null check.
        return "";
    }

    public String channelExtData(Context context) {
        return "";
    }

    public String getChannelAdver() {
        return "";
    }

    public String getJsonInfo() {
        return "";
    }

    // 生命周期
    public void onCreate(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
