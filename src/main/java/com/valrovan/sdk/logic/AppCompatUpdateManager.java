package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;

import com.valrovan.activity.ValroVanUpdateActivity;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.UpdateResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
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
        OkHttpAsyncTask<UpdateResponse> task = new OkHttpAsyncTask<UpdateResponse>(new IResponse<UpdateResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(UpdateResponse response) {
                if (response.data.getIs_update() == 1) {
                    mUrl = response.data.getUrl();
                    mVersion = response.data.getVersion();
                    mDesc = response.data.getDesc();
                    mMustReplace = true;
                } else {
                    mMustReplace = false;
                }
                LogUtil.i(TAG, "checkUpdate.onComplete, mustReplace = " + mMustReplace);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                LogUtil.i(TAG, "checkUpdate.onError:" + e.getMessage());
            }
        }, UpdateResponse.class, context, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createAppCompatUpdateRequest(FusionSdkContext.lnSourceMd5));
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
