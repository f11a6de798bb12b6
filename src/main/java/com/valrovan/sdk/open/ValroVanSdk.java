/*
 * Public singleton entry point for games, built on SdkAgent; later getInstance calls ignore the
 * Activity they pass and get the first instance.
 */
package com.valrovan.sdk.open;

import android.app.Activity;

import com.valrovan.sdk.agent.SdkAgent;

/**
 * 游戏接入SDK的入口
 */
public class ValroVanSdk extends SdkAgent {

    private static ValroVanSdk sInstance;

    private ValroVanSdk(Activity activity) {
        super(activity);
    }

    /**
     * 第一次调用时以传入的 Activity 创建实例，之后返回同一个实例
     */
    public static synchronized ValroVanSdk getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new ValroVanSdk(activity);
        }
        return sInstance;
    }
}
