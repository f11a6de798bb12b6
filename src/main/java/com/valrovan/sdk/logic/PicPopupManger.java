/*
 * Handles a single picture popup that the server decides on. It requests the popup data, shows a
 * PicPopupDialog after push_node seconds when the response asks for one, and reports exposure,
 * jump and close behaviour. register must be called first to create mHandler; without it,
 * getPicInfo still sends the request but never shows anything. unRegisterOrStop removes popups
 * still waiting for their delay. The mJumped flag links the dialog's jump and close callbacks, so
 * a close after a jump is reported differently.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.os.Handler;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.PicPopupBehaviorResponse;
import com.valrovan.sdk.dto.PicPopupResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.view.PicPopupDialog;

public class PicPopupManger {

    private static final String TAG = PicPopupManger.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call.
     */
    private static PicPopupManger mInstance;
    /**
     * Created by register with the no-argument Handler constructor, so it binds to the Looper of
     * the calling thread, which must have one.
     */
    private Handler mHandler;
    /**
     * Set by a jump and cleared by the close that follows; shared by every dialog this instance
     * shows.
     */
    private boolean mJumped;

    public static PicPopupManger getInstance() {
        if (mInstance == null) {
            mInstance = new PicPopupManger();
        }
        return mInstance;
    }


    public void register() {
        mHandler = new Handler();
    }

    /**
     * (逻辑:接口返回是否弹窗)
     */
    @Deprecated
    public void getPicInfo(final Activity activity, ShowCallback callback) {
        OkHttpAsyncTask<PicPopupResponse> picPopupTask = new OkHttpAsyncTask<>(new IResponse<PicPopupResponse>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(final PicPopupResponse response) {
                LogUtil.d(TAG, "getPicInfo.onComplete");
                // A popup is shown only when is_popup is 1 and pic_url is non-empty; otherwise the
                // response is ignored.
                if (response.data.getIs_popup() == 1 && !response.data.getPic_url().isEmpty()) {
                    if (mHandler != null) {
                        // The delay is push_node seconds, so a push_node of 3 gives 3000 ms.
                        // The exposure is reported before the dialog is built.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reportBehavior(activity,PicPopupManager.Behavior.TYPE_EXPOSURE,response.data.getRule_id());
                                PicPopupDialog dialog = new PicPopupDialog(activity, response, new PicPopupDialog.BehaviorCallback() {
                                    @Override
                                    public void close(String pushCloseType, String ruleId, boolean userClick) {
                                        // mJumped means the jump callback already reported a click.
                                        // After a jump, only a user close is reported and the flag
                                        // is reset. Without a jump, a non-user close reports
                                        // TYPE_CLOSE_POPUP.
                                        if (mJumped){
                                            if (userClick){
                                                reportBehavior(activity,pushCloseType,ruleId);
                                            }
                                            mJumped = false;
                                        }else{
                                            if (userClick){
                                                reportBehavior(activity,pushCloseType,ruleId);
                                            }else{
                                                reportBehavior(activity,PicPopupManager.Behavior.TYPE_CLOSE_POPUP,ruleId);
                                            }
                                        }
                                    }

                                    @Override
                                    public void jump(String pushCloseType, String ruleId) {
                                        // The flag is set before the click is reported, so the
                                        // close that follows sees it.
                                        mJumped = true;
                                        reportBehavior(activity,PicPopupManager.Behavior.TYPE_CLICKED,ruleId);
                                    }
                                });
                                dialog.show();
                            }
                        }, response.data.getPush_node() * 1000);

                        // Logs the computed delay in milliseconds under the pipa tag.
                        LogUtil.d("pipa", "延迟:" + response.data.getPush_node() * 1000);
                    }


                }
            }

            @Override
            public void onError(ValroVanFusionException exception) {
                LogUtil.d(TAG, "getPicInfo.onError");
            }
        }, PicPopupResponse.class, activity, false);
        picPopupTask.setCancelAble(false);
        picPopupTask.execute(NetMsgHandler.createPicPopupRequest());
    }

    public void reportBehavior(final Activity activity, String pushCloseType, final String ruleId) {
        OkHttpAsyncTask<PicPopupBehaviorResponse> task = new OkHttpAsyncTask<>(new IResponse<PicPopupBehaviorResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(PicPopupBehaviorResponse data) {
            }

            @Override
            public void onError(ValroVanFusionException exception) {
                LogUtil.d(TAG, "reportBehavior.onError");
            }
        }, PicPopupBehaviorResponse.class, activity, false);
        task.setCancelAble(false);
        // Fire-and-forget report: pushCloseType is sent as the behaviour type, either a
        // PicPopupManager.Behavior code or a close type from the server.
        task.execute(NetMsgHandler.createPicPopupBehaviorRequest(pushCloseType, ruleId));

    }

    public void unRegisterOrStop() {
        // Removes every pending runnable, so a dialog whose delay has not elapsed is never shown
        // and its exposure is never reported.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    public interface ShowCallback {
        void close();

    }
}
