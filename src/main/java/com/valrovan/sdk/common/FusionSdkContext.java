package com.valrovan.sdk.common;

import android.app.Activity;

import com.valrovan.sdk.vo.InitResult;

/**
 * SDK运行时的全局数据
 */
public class FusionSdkContext {

    public static Activity initContext;

    public static String host;
    public static String language;
    public static String channel;
    public static String source;
    public static String fusionAppKey;
    public static String fusionAppId;
    public static String lnAppId;
    public static String fusionVer;
    public static String fusionAdVer;
    public static String gameId;
    public static String serverId;
    public static String lnVerGame;
    public static String lnVerFusion;
    public static String lnVerOfficial;
    public static String lnVerPush;
    public static String lnVerChannel;
    public static String lnVerPackageTime;
    public static String lnVerPatchTime;
    public static String lnSourceMd5;
    public static String clound_game;

    // 当前登录用户
    public static String curUserId;
    public static String curAccount;
    public static String curToken;
    public static String fuUid;
    public static boolean isLoginning;

    public static String ipInfo;
    public static String rebate_tk;
    public static boolean is_show_yf;

    // 防沉迷
    public static String certMsg;
    public static long expireTime;

    public static boolean forceDefaultPlatformPay;

    /**
     * 服务端初始化结果，初始化成功前为 null
     */
    public static InitResult initResult;

    public static boolean isInitSucc() {
        return initResult != null;
    }

    public static void onCreate(Activity activity) {
        initContext = activity;
    }

    public static void onDestroy(Activity activity) {
        if (initContext == activity) {
            initContext = null;
        }
    }
}
