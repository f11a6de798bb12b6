/*
 * Sends the device's collected information to the server in a single check-emulator request.
 * reportDeviceInfo builds a JSON string with DeviceInfoUtil, wraps it with
 * NetMsgHandler.createCheckEmulatorRequest and runs it on an OkHttpAsyncTask. The callbacks only
 * log, so the response is neither kept nor passed back to the caller.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.os.AsyncTask;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.CheckEmulatorResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.DeviceInfoUtil;
import com.valrovan.sdk.util.LogUtil;

public class EmulatorManager {

    private static final String TAG = EmulatorManager.class.getSimpleName();

    private static EmulatorManager INSTANCE;

    private EmulatorManager() {

    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized EmulatorManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EmulatorManager();
        }
        return INSTANCE;
    }

    /**
     * 上报设备信息
     */
    public void reportDeviceInfo(final Context context) {
        // Device info is gathered on the calling thread before the task is created, so that work
        // is not part of the background request.
        String deviceInfoJsonStr = DeviceInfoUtil.getAllInfoToJsonStr(context);
        OkHttpAsyncTask<CheckEmulatorResponse> task = new OkHttpAsyncTask<CheckEmulatorResponse>(new IResponse<CheckEmulatorResponse>() {
            @Override
            public void onStart() {
                LogUtil.d(TAG, "reportDeviceInfo.onStart");
            }

            @Override
            public void onComplete(CheckEmulatorResponse ret) {
                LogUtil.d(TAG, "reportDeviceInfo.onComplete");

            }

            @Override
            public void onError(ValroVanFusionException e) {
                LogUtil.d(TAG, "reportDeviceInfo.onError");
            }
        }, CheckEmulatorResponse.class, context, false);
        task.setCancelAble(false);
        if (task.getStatus() != AsyncTask.Status.RUNNING) {
            task.execute(NetMsgHandler.createCheckEmulatorRequest(context, deviceInfoJsonStr));
        }
    }

}
