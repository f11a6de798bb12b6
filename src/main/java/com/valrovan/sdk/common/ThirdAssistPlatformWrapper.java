/*
 * Gives each callback declared here an empty body, so a game subclass overrides only the callbacks
 * it needs and inherits no-ops for the rest. The only state is the tag passed to the constructor,
 * which getTag returns unchanged; no callback reads or changes it.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Intent;

import java.util.Properties;

import org.json.JSONObject;

/**
 * 辅助平台的适配器：游戏继承它，只覆盖需要的回调，再交给 AssistSdkManager.setWrapper
 */
public class ThirdAssistPlatformWrapper implements ThirdAssistPlatform {

    /**
     * Fixed at construction and never reassigned, so the tag a wrapper reports stays the same for
     * its whole life.
     */
    private final String mTag;

    public ThirdAssistPlatformWrapper(String tag) {
        mTag = tag;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    /**
     * Empty, so the Properties passed in are ignored unless a subclass overrides this method.
     */
    @Override
    public void init(Activity activity, Properties properties) {
    }

    @Override
    public void onLogin(Activity activity, String... params) {
    }

    @Override
    public void onLogout(Activity activity, String... params) {
    }

    @Override
    public void onCollectData(Activity activity, JSONObject data) {
    }

    @Override
    public void onPay(Activity activity, JSONObject data) {
    }

    @Override
    public void onExit(Activity activity) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Does nothing by default; method and params arrive as plain strings, so any parsing of params
     * is left to the overriding subclass.
     */
    @Override
    public void invokeMethod(Activity activity, String method, String params) {
    }

    @Override
    public void reportMethod(Activity activity, String method, String params) {
    }
}
