/*
 * Asks the server whether a newer game package exists and reports the answer through
 * UpdateCallback. One lazily created instance serves checkUpdate. The package-level request method
 * is the shared send path: it turns an UpdateResponse, or an error, into the callback's four
 * values. Both the completion path and the error path answer the callback.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.UpdateResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.LogUtil;

/**
 * 游戏版本更新检查
 */
public class UpdateManger {

    private static final String TAG = UpdateManger.class.getSimpleName();

    /**
     * Single shared instance, created on the first getInstance call; getInstance is synchronized
     * so that two threads cannot create two instances.
     */
    private static UpdateManger INSTANCE;

    public interface UpdateCallback {
        void callback(boolean isHasUpdate, String url, String version, String desc);
    }

    private UpdateManger() {

    }

    public static synchronized UpdateManger getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UpdateManger();
        }
        return INSTANCE;
    }

    /**
     * Asks whether the game's version (lnVerGame) has a newer package. A failed check answers
     * "no update" so that login goes on.
     */
    public void checkUpdate(Activity activity, UpdateCallback callback) {
        // The version sent is FusionSdkContext.lnVerGame as read at call time, so it must be set
        // before the check runs.
        request(activity, NetMsgHandler.createUpdateRequest(FusionSdkContext.lnVerGame), callback);
    }

    /**
     * Sends an update request (this one or AppCompatUpdateManager's) and answers the callback; a
     * failed request answers "no update".
     */
    static void request(Context context, BaseRequest request, final UpdateCallback callback) {
        OkHttpAsyncTask<UpdateResponse> task = new OkHttpAsyncTask<UpdateResponse>(new IResponse<UpdateResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(UpdateResponse response) {
                // Only is_update equal to 1 counts as an update; 0 or any other value takes the
                // no-update branch.
                boolean hasUpdate = response.data.getIs_update() == 1;
                LogUtil.i(TAG, "checkUpdate.onComplete, hasUpdate = " + hasUpdate);
                if (hasUpdate) {
                    callback.callback(true, response.data.getUrl(), response.data.getVersion(), response.data.getDesc());
                } else {
                    // No update is reported with empty strings rather than null, so callers can
                    // use the three strings without null checks.
                    callback.callback(false, "", "", "");
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
                LogUtil.i(TAG, "checkUpdate.onError:" + e.getMessage());
                callback.callback(false, "", "", "");
            }
        }, UpdateResponse.class, context, false);
        task.setCancelAble(false);
        task.execute(request);
    }
}
