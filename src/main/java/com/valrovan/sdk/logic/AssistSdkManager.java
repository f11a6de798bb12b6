/*
 * Loads third-party assist platform classes named in the app's manifest meta-data, keeps one
 * instance per tag, and passes each game event on to all of them. The singleton is built on the
 * first getInstance call, whose constructor runs load once; after that the map changes only
 * through setWrapper. Each dispatch method first records a trace entry with LNTraceCheckSDK and
 * then calls the matching method on every registered platform, so with no platforms registered
 * only the trace is written. Platforms are held in a HashMap, so the order in which they receive a
 * given event is not fixed.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThirdAssistPlatform;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.util.LogUtil;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 游戏跟第三方SDK关联
 */
public class AssistSdkManager {

    /**
     * Prefix a meta-data key must start with for load to read its value as a platform class name;
     * keys with any other start are ignored.
     */
    private static final String ASSIST_PACKAGE = "ln_assist_sdk.";

    private static final String TAG = "AssistSdkManager";

    private static AssistSdkManager sInstance;
    /**
     * Platforms keyed by their own getTag value; a later platform or wrapper with the same tag
     * replaces the earlier one, so each tag holds at most one platform.
     */
    private Map<String,ThirdAssistPlatform> mPlatforms = new HashMap<String,ThirdAssistPlatform>();

    /**
     * The context is used only when the singleton is first created; later calls return the
     * existing instance and ignore the argument.
     */
    public static AssistSdkManager getInstance(Context context) {
        LogUtil.e(TAG , "getInstance");
        if(sInstance == null) {
            sInstance = new AssistSdkManager(context);
        }
        return sInstance;
    }

    /**
     * Creates an instance with an empty platform map and no meta-data scan, distinct from the one
     * getInstance returns.
     */
    public AssistSdkManager(){}

    /**
     * Scans meta-data at once; this instance is stored in sInstance only when getInstance is the
     * caller.
     */
    public AssistSdkManager(Context context) {
        load(context);
    }

    public ThirdAssistPlatform getPlatform(String tag){
        return mPlatforms.get(tag);
    }

    public boolean containsPlatform(String tag){
        return mPlatforms.containsKey(tag);
    }

    /**
     * Stores the wrapper under tag, replacing any platform already loaded for that tag, so every
     * later dispatch reaches the wrapper instead of the original.
     */
    public void setWrapper(String tag, ThirdAssistPlatformWrapper wrapper) {
        mPlatforms.put(tag,wrapper);
    }

    /**
     * 初始化第三方平台
     */
    public void init(Activity activity , Properties game) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "init", "初始化");
        // Passes the game Properties unchanged to each platform; an exception from one platform
        // propagates out and the platforms not yet reached are skipped, which holds for every
        // dispatch method in this class.
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.init(activity, game);
        }
    }

    /**
     * 登录回调
     */
    public void onLogin(Activity activity , String... params) {
        // The params array is logged with Arrays.toString, so a call with no params records
        // 登录成功：[] and each platform receives an empty array.
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onLogin", "登录成功："+Arrays.toString(params));
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.onLogin(activity, params);
        }
    }

    /**
     * 退出登录
     */
    public void onLogout(Activity activity , String... params) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onLogout", "退出账号："+Arrays.toString(params));
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.onLogout(activity, params);
        }
    }

    /**
     * 收集用户游戏角色信息
     */
    public void onCollectData(Activity activity , JSONObject data) {
        // data.toString() runs before any platform is reached, so data must be non-null here and
        // in onPay.
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onCollectData", "收集游戏角色信息："+data.toString());
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.onCollectData(activity, data);
        }
    }

    /**
     * 退出游戏
     */
    public void onExit(Activity activity){
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onExit", "退出游戏");
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.onExit(activity);
        }
    }
    /**
     * 支付成功回调
     */
    public void onPay(Activity activity , JSONObject data) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onPay", "支付成功："+data.toString());
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.onPay(activity, data);
        }
    }

    /**
     * The lifecycle methods from here through onRestart log an empty description and forward the
     * same activity to every platform.
     */
    public void onCreate(Activity activity){
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onCreate", "");
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.onCreate(activity);
        }
    }

    public void onStop(Activity activity){
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onStop", "");
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.onStop(activity);
        }
    }

    public void onDestroy(Activity activity){
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onDestroy", "");
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.onDestroy(activity);
        }
    }
    public void onResume(Activity activity){
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onResume", "");
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.onResume(activity);
        }
    }
    public void onPause(Activity activity){
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onPause", "");
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.onPause(activity);
        }
    }

    public void onStart(Activity activity){
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onStart", "");
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.onStart(activity);
        }
    }

    public void onRestart(Activity activity){
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "onRestart", "");
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.onRestart(activity);
        }
    }

    public void onNewIntent(Intent intent){
        // No activity is passed in, so the trace uses FusionSdkContext.initContext;
        // onActivityResult and onRequestPermissionsResult do the same.
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.STAT_SDK_LOG, "onNewIntent", "");
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.STAT_SDK_LOG, "onActivityResult", "");
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.STAT_SDK_LOG, "onRequestPermissionsResult", "");
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void invokeMethod(Activity activity,String method,String params) {
        // The method name and params string go unchanged to every platform with no filtering by
        // name here, so each call reaches all registered platforms.
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "invokeMethod", "执行第三方SDK方法-->method:"+method+",params:"+params);
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.invokeMethod(activity, method, params);
        }
    }

    public void reportMethod(Activity activity,String method,String params) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.STAT_SDK_LOG, "reportMethod", "乐牛事件上报统计SDK-->method:"+method+",params:"+params);
        for(ThirdAssistPlatform assist : mPlatforms.values()) {
            assist.reportMethod(activity, method, params);
        }
    }

    /**
     * 从 meta-data 中以 ln_assist_sdk. 开头的键加载第三方平台实现类
     */
    private void load(Context context) {
        // Each matching meta-data value must be a fully qualified class name whose class has an
        // accessible no-argument constructor, or that entry is skipped. No meta-data loads nothing.
        try {
            // GET_META_DATA is needed for metaData to be filled in; a NameNotFoundException is
            // only printed and leaves the map empty.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return;
            }
            for (String key : info.metaData.keySet()) {
                // Only prefixed keys reach Class.forName, so unrelated meta-data entries in the
                // manifest are never loaded as classes.
                if (key.startsWith(ASSIST_PACKAGE)) {
                    try {
                        Class clazz = Class.forName(info.metaData.getString(key));
                        LogUtil.e(TAG , info.metaData.getString(key));
                        // A class that isn't a ThirdAssistPlatform is skipped, with only its name
                        // logged above.
                        if (ThirdAssistPlatform.class.isAssignableFrom(clazz)) {
                            ThirdAssistPlatform platform = (ThirdAssistPlatform) clazz.newInstance();
                            // The map key comes from getTag, not from the meta-data key, so two
                            // entries whose platforms return the same tag leave only the one
                            // iterated last.
                            mPlatforms.put(platform.getTag() , platform);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private List<Class<?>> getAssistClasses(Context context) throws IOException {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        DexFile dexfile = new DexFile(context.getPackageCodePath());
        Enumeration<String> names = dexfile.entries();
        while (names.hasMoreElements()) {
            String entry = names.nextElement();
            try {
                if (!entry.startsWith(ASSIST_PACKAGE)) {
                    continue;
                }
                Class clazz = Class.forName(entry);
                if (ThirdAssistPlatform.class.isAssignableFrom(clazz)) {
                    classes.add(clazz);
                }
            } catch (Exception e) {
                continue;
            }
        }
        return classes;
    }

}
