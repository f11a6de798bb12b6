package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Intent;

import java.util.Properties;

import org.json.JSONObject;

/**
 * 辅助平台（统计、广告等第三方SDK），由 AssistSdkManager 转发游戏的各项调用
 */
public interface ThirdAssistPlatform {

    /**
     * 平台标识，AssistSdkManager 以它区分平台
     */
    String getTag();

    void init(Activity activity, Properties properties);

    void onLogin(Activity activity, String... params);

    void onLogout(Activity activity, String... params);

    void onCollectData(Activity activity, JSONObject data);

    void onPay(Activity activity, JSONObject data);

    void onExit(Activity activity);

    void onCreate(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void invokeMethod(Activity activity, String method, String params);

    void reportMethod(Activity activity, String method, String params);
}
