/*
 * Fetches a list of picture popups from the server and schedules each eligible one on the main
 * thread after its push_node delay. It then reports exposure, click and close behaviour back to
 * the server. init must run before a popup is scheduled, because showPicPopup posts through
 * mHandler, and destroy drops any popups still waiting. Only one PicPopup is kept in mPicPopup,
 * and showing a new one dismisses the previous.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.PicPopupBehaviorResponse;
import com.valrovan.sdk.dto.PicPopupResponse2;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.view.PicPopup;

import java.util.List;

public class PicPopupManager {
    private static final String TAG = PicPopupManager.class.getSimpleName();

    private static PicPopupManager INSTANCE;
    private PicPopup mPicPopup;
    /**
     * Bound to the main looper by init, so scheduled popups are built and shown on the UI thread.
     */
    private Handler mHandler;


    public static PicPopupManager getInstance() {
        if (INSTANCE == null) {
            synchronized (PicPopupManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PicPopupManager();
                }
            }
        }
        return INSTANCE;
    }

    private PicPopupManager() {

    }

    public void init() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void requestPicPopup(final Activity activity) {
        OkHttpAsyncTask<PicPopupResponse2> picPopupTask = new OkHttpAsyncTask<>(new IResponse<PicPopupResponse2>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(PicPopupResponse2 data) {
                List<PicPopupResponse2.Data.PicPopupInfo> list = data.data.pic_popup_list;
                // Every entry with is_popup 1 and a non-empty pic_url is scheduled. Several
                // entries therefore give several delayed popups, each replacing the one before
                // when it appears.
                for (PicPopupResponse2.Data.PicPopupInfo picPopupInfo : list){
                    int isPopup = picPopupInfo.getIs_popup();
                    String picUrl = picPopupInfo.getPic_url();
                    if (isPopup == 1 && !TextUtils.isEmpty(picUrl)){
                        showPicPopup(activity,picPopupInfo);
                    }
                }
            }

            @Override
            public void onError(ValroVanFusionException exception) {
                LogUtil.d(TAG, "requestPicPopup.ValroVanFusionException:" + exception.getStackTraceMsg());
            }
        }, PicPopupResponse2.class, activity, false);
        picPopupTask.setCancelAble(false);
        picPopupTask.execute(NetMsgHandler.createPicPopupRequest());
    }

    private void showPicPopup(final Activity activity, final PicPopupResponse2.Data.PicPopupInfo picPopupInfo) {
        final String closeType = picPopupInfo.getPush_close_type();
        final int isJump = picPopupInfo.getIs_jump();
        final String picUrl = picPopupInfo.getPic_url();
        final String ruleId = picPopupInfo.getRule_id();
        final int pushNode = picPopupInfo.getPush_node();
        // The delay is push_node seconds, so 5 gives 5000 ms; the 1000L multiplier keeps the
        // product in long arithmetic.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Exposure is reported when the delay elapses, before the popup is built.
                reportBehavior(activity, Behavior.TYPE_EXPOSURE, ruleId);
                if (mPicPopup != null && mPicPopup.isShowing()) {
                    mPicPopup.dismiss();
                }
                mPicPopup = new PicPopup(activity, closeType, picUrl, new PicPopup.BehaviorCallback() {
                    @Override
                    public void close(boolean isUserClose, boolean isOutOfTime) {
                        // A close by the user or by timeout reports the entry's own
                        // push_close_type; any other close reports TYPE_CLOSE_POPUP.
                        if (isUserClose || isOutOfTime){
                            reportBehavior(activity,closeType,ruleId);
                        }else{
                            reportBehavior(activity,Behavior.TYPE_CLOSE_POPUP,ruleId);
                        }
                    }

                    @Override
                    public void click() {
                        // A click does nothing unless is_jump is 1, in which case the entry's URL
                        // is opened with a VIEW intent.
                        if (isJump == 1){
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(picPopupInfo.getUrl()));
                            activity.startActivity(intent);
                            // The click report is skipped when closeType is already TYPE_CLICKED,
                            // the value the close callback sends for a user or timeout close.
                            if (!closeType.equals(Behavior.TYPE_CLICKED)){
                                reportBehavior(activity,Behavior.TYPE_CLICKED,ruleId);
                            }
                        }
                    }
                });
                mPicPopup.show();
            }
        }, pushNode * 1000L);
    }

    public void reportBehavior(final Activity activity, String type, String ruleId) {
        OkHttpAsyncTask<PicPopupBehaviorResponse> task = new OkHttpAsyncTask<>(new IResponse<PicPopupBehaviorResponse>() {
            @Override
            public void onStart() {
                LogUtil.d(TAG, "reportBehavior.onStart");
            }

            @Override
            public void onComplete(PicPopupBehaviorResponse data) {
                LogUtil.d(TAG, "reportBehavior.onComplete");
            }

            @Override
            public void onError(ValroVanFusionException exception) {
                LogUtil.d(TAG, "reportBehavior.onError");
            }
        }, PicPopupBehaviorResponse.class, activity, false);
        task.setCancelAble(false);
        // Fire-and-forget: every outcome is only logged. type is one of the Behavior codes or a
        // close type supplied by the server.
        task.execute(NetMsgHandler.createPicPopupBehaviorRequest(type, ruleId));

    }

    public void destroy() {
        if (mHandler != null) {
            // Removes all pending runnables, so popups whose delay has not elapsed are never shown
            // or reported; a popup already showing is left as it is.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * String codes sent as the type field of createPicPopupBehaviorRequest, also used by
     * PicPopupManger.
     */
    static class Behavior {
        public static final String TYPE_CLICKED = "0";
        public static final String TYPE_TODAY_NO = "1";
        public static final String TYPE_ONCE_NO = "2";
        public static final String TYPE_CLOSE_POPUP = "3";
        public static final String TYPE_EXPOSURE = "4";
    }
}
