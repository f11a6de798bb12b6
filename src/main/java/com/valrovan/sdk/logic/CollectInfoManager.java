/*
 * Sends two reports through OkHttpAsyncTask: the game role with the platform's advertising and
 * channel extras, and the trace text LNTraceCheckSDK keeps. Both only log their outcome, are
 * flagged not cancelable and pass false for showing network errors, so neither result reaches the
 * caller. The singleton keeps no state between calls.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.vo.GameRoleBean;

/**
 * 信息收集：角色上报、SDK追踪记录上报
 */
public class CollectInfoManager {

    private static final String TAG = CollectInfoManager.class.getSimpleName();

    private static CollectInfoManager INSTANCE;

    private CollectInfoManager() {

    }

    /**
     * synchronized so concurrent first calls create only one instance.
     */
    public static synchronized CollectInfoManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CollectInfoManager();
        }
        return INSTANCE;
    }

    /**
     * Reports the role to the server; the listener is not used.
     */
    public void collectGameRoleInfo(Context context, GameRoleBean role, String adverExt, String channelExt,
                                    IResponse<BaseResponse> listener) {
        // Replaces the caller's listener with one that only logs completion or the error message.
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(BaseResponse response) {
                LogUtil.d(TAG, "collectGameRoleInfo.onComplete");
            }

            @Override
            public void onError(ValroVanFusionException e) {
                LogUtil.d(TAG, "collectGameRoleInfo.onError:" + e.getMessage());
            }
        }, BaseResponse.class, context, false);
        // Flagged not cancelable, the same choice uploadBugInfo makes.
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createRoleReportRequest(role, adverExt, channelExt));
    }

    /**
     * Sends the trace LNTraceCheckSDK keeps; nothing is sent when it keeps none.
     */
    public void uploadBugInfo(Context context) {
        String trace = LNTraceCheckSDK.getTraceInfo();
        // isBlank also skips whitespace-only text, so no empty report is sent.
        if (StringUtils.isBlank(trace)) {
            return;
        }
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(BaseResponse response) {
                LogUtil.d(TAG, "uploadBugInfo.onComplete");
            }

            @Override
            public void onError(ValroVanFusionException e) {
                LogUtil.d(TAG, "uploadBugInfo.onError:" + e.getMessage());
            }
        }, BaseResponse.class, context, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createBugInfoRequest(trace));
    }
}
