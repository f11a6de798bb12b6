/*
 * Sends the two PC scan-login requests through OkHttpAsyncTask, passing the caller's listener
 * straight to the task so the caller handles start, result and error. verifyQrCode sends the
 * scanned code with game and SDK extras and is flagged cancelable; getPcLoginCode sends only the
 * game extra and is not.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.GetPcLoginCodeResponse;
import com.valrovan.sdk.dto.VerifyQrCodeResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

import org.json.JSONObject;

/**
 * PC端扫码登录：获取登录码、校验扫到的二维码
 */
public class QrManager {

    private static QrManager INSTANCE;

    private QrManager() {

    }

    /**
     * context is not kept; one instance serves all callers.
     */
    public static synchronized QrManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new QrManager();
        }
        return INSTANCE;
    }

    /**
     * User-facing: a loading dialog shows while the code is checked.
     */
    public void verifyQrCode(Activity activity, String code, String gameExt, JSONObject sdkExt,
                             IResponse<VerifyQrCodeResponse> listener) {
        OkHttpAsyncTask<VerifyQrCodeResponse> task = new OkHttpAsyncTask<VerifyQrCodeResponse>(listener,
                VerifyQrCodeResponse.class, activity, false);
        // The only request in this class flagged cancelable.
        task.setCancelAble(true);
        task.execute(NetMsgHandler.createVerifyQrCodeRequest(code, gameExt, sdkExt));
    }

    public void getPcLoginCode(Activity activity, String gameExt, IResponse<GetPcLoginCodeResponse> listener) {
        OkHttpAsyncTask<GetPcLoginCodeResponse> task = new OkHttpAsyncTask<GetPcLoginCodeResponse>(listener,
                GetPcLoginCodeResponse.class, activity, false);
        // Not cancelable; both requests pass false for showing network errors, so error handling
        // is left to the listener.
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createPcLoginCodeRequest(gameExt));
    }
}
