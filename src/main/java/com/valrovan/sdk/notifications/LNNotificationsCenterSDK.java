/*
 * Reports a game role's id, server and level to the server's push endpoint. init must run first:
 * it stores the Activity used as the request context and the enabled flag that uploadUserInfo
 * checks, so every upload before init is dropped. destroy forgets the Activity only when it is the
 * one that was given to init.
 */
package com.valrovan.sdk.notifications;

import android.app.Activity;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.notifications.open.model.LNRoleInfo;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.LogUtil;

/**
 * 推送中心：把角色信息报给服务端，供游戏推送使用
 */
public class LNNotificationsCenterSDK {

    private static final String TAG = "LNNotificationsCenterSDK";

    private static LNNotificationsCenterSDK INSTANCE;

    private Activity mActivity;

    /**
     * False until init sets it; while it is false, uploadUserInfo sends nothing.
     */
    private boolean mEnabled = false;

    public static synchronized LNNotificationsCenterSDK getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LNNotificationsCenterSDK();
        }
        return INSTANCE;
    }

    private LNNotificationsCenterSDK() {

    }

    public void init(Activity activity, boolean enabled) {
        mActivity = activity;
        mEnabled = enabled;
        LogUtil.i(TAG, "init, enabled = " + enabled);
    }

    public void onResume(Activity activity) {

    }

    public void destroy(Activity activity) {
        // Compared by identity, so destroying any other Activity leaves the stored one in place.
        if (mActivity == activity) {
            mActivity = null;
        }
    }

    public void uploadUserInfo(LNRoleInfo roleInfo) {
        if (!mEnabled) {
            return;
        }
        // Results are only logged: the caller never learns of success or failure, and nothing is
        // retried.
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(BaseResponse response) {
                LogUtil.d(TAG, "uploadUserInfo.onComplete");
            }

            @Override
            public void onError(ValroVanFusionException e) {
                LogUtil.d(TAG, "uploadUserInfo.onError:" + e.getMessage());
            }
        }, BaseResponse.class, mActivity, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createPushUserInfoRequest(roleInfo.getRoleId(), roleInfo.getServerId(), roleInfo.getRoleLevel()));
    }
}
