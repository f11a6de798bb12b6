package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;

import com.valrovan.activity.ValroVanUpdateActivity;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.StringUtils;

/**
 * 包体兼容更新：按安装包的MD5询问本包是否必须替换，替换前拦住登录
 */
public class AppCompatUpdateManager {

    private static final String TAG = AppCompatUpdateManager.class.getSimpleName();

    private static AppCompatUpdateManager INSTANCE;

    private volatile boolean mMustReplace = false;
    private String mUrl = "";
    private String mVersion = "";
    private String mDesc = "";

    private AppCompatUpdateManager() {

    }

    public static synchronized AppCompatUpdateManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppCompatUpdateManager();
        }
        return INSTANCE;
    }

    /**
     * Runs after init, once FusionSdkContext.lnSourceMd5 holds the APK's MD5; the answer is kept
     * for checkState. Without an MD5 there is nothing to ask.
     */
    public void checkUpdate(Context context) {
        if (StringUtils.isEmpty(FusionSdkContext.lnSourceMd5)) {
            LogUtil.i(TAG, "checkUpdate: no source md5");
            return;
        }
        UpdateManger.request(context, NetMsgHandler.createAppCompatUpdateRequest(FusionSdkContext.lnSourceMd5), new UpdateManger.UpdateCallback() {
            @Override
            public void callback(boolean isHasUpdate, String url, String version, String desc) {
                mUrl = url;
                mVersion = version;
                mDesc = desc;
                mMustReplace = isHasUpdate;
            }
        });
    }

    /**
     * false, with the update screen shown, while this package must be replaced; else true.
     */
    public boolean checkState(Activity activity) {
        if (mMustReplace) {
            ValroVanUpdateActivity.showUpdate(activity, mUrl, mVersion, mDesc);
            return false;
        }
        return true;
    }
}
