/*
 * Stand-in for the official ValroVan sign-in/billing SDK (com.valrovan.official), which is not part
 * of this repository. It signs in a guest account derived from the device and never takes payment.
 */
package com.valrovan.official.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.CertResult;
import com.valrovan.official.vo.GameRoleBean;
import com.valrovan.official.vo.PayResult;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class Api {

    private static final String TAG = "ValroVanOfficial";

    public static final int CODE_UNPAID = -3;

    private static Api sInstance;

    // 只有测试自己的调用能把支付设为已付
    private static volatile boolean sPaidForTest = false;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized Api getInstance() {
        if (sInstance == null) {
            sInstance = new Api();
        }
        return sInstance;
    }

    /**
     * Test hook: when true, charges answer paid. Off by default; nothing but a test sets it.
     */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }

    public void valroVanInit(Activity activity, AppInfo appInfo, final CallbackHelper.OnInitListener listener) {
        ValroVanContext.appInfo = appInfo;
        ValroVanContext.InitResultBean initResultBean = new ValroVanContext.InitResultBean();
        initResultBean.access_token = md5("access_token|" + appInfo.getAppId());
        ValroVanContext.initResultBean = initResultBean;
        // 游客未实名：要求实名，实名检查保持有效
        ValroVanContext.certResult = new CertResult(0);
        Log.i(TAG, "init, appId = " + appInfo.getAppId());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    /**
     * 游客登录：账号由设备的 ANDROID_ID 得出
     */
    public void valroVanLogin(Activity activity) {
        final CallbackHelper.OnUserListener listener = CallbackHelper.sOnUserListener;
        if (listener == null) {
            Log.e(TAG, "login without OnUserListener");
            return;
        }
        String androidId = getDeviceId(activity);
        final String account = "guest_" + androidId;
        final String uid = md5(androidId).substring(0, 16);
        final String token = md5(account + "|" + ValroVanContext.appInfo.getAppId());
        Log.i(TAG, "login, account = " + account + ", uid = " + uid);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginSuccess(account, uid, token);
            }
        });
    }

    public void valroVanLogout(Activity activity) {
        final CallbackHelper.OnUserListener listener = CallbackHelper.sOnUserListener;
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLogout();
            }
        });
    }

    public void ValroVanExit(Activity activity, final CallbackHelper.OnExitListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGameExit();
            }
        });
    }

    /**
     * 支付：替身不收款，订单答复未支付（测试设为已付时答复成功）
     */
    public void valroVanCharge(Context context, final String orderId, String goodName, final long amount, String serverNo, String roleName,
                               String roleLevel, boolean isFixed, String ext, final CallbackHelper.OnChargeListener listener) {
        final boolean paid = sPaidForTest;
        Log.i(TAG, "charge, orderId = " + orderId + ", amount = " + amount + ", paid = " + paid);
        post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onSuccess(new PayResult(amount, orderId));
                } else {
                    listener.onFailure(CODE_UNPAID, "订单未支付");
                }
            }
        });
    }

    public void setRoleData(Context context, GameRoleBean gameRoleBean) {
    }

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

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    /**
     * ANDROID_ID；设备没有时用本机保存的随机id
     */
    private static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("valrovan_official", Context.MODE_PRIVATE);
        id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    private static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
