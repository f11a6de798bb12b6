/*
 * Sends one analytics event for an order to the /api/stat/eventNew endpoint. reportEventLog
 * creates the network task first, then asks OaidGetterHelper for the OAID. It builds and runs the
 * request only inside that callback, so nothing is sent until an OAID value arrives.
 * createReportEventRequest fills an EventRequest with app credentials from FusionSdkContext, the
 * order and event values, and device ids from AndroidUtil. The outcome is only logged: success
 * writes a debug line, failure prints the stack trace, and nothing is retried.
 */
package com.valrovan.sdk.zhitou.event;

import android.content.Context;
import android.os.AsyncTask;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oaid.OaidGetterHelper;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.AndroidUtil;

public class ReportEventModel {
    private static final String TAG = ReportEventModel.class.getSimpleName();
    private static final String REPORT_URL = "/api/stat/eventNew";

    /**
     * Every number is sent as a string, so money 600 becomes "600". The time field is in Unix
     * seconds, so 1234567 milliseconds becomes "1234". campaign_id takes
     * FusionSdkContext.fusionVer, and caid and idfa are always empty strings.
     */
    private static BaseRequest createReportEventRequest(Context context, String orderId, int money, String virtualOrderId, int virtual_money, String is_judge_upload_by_zhi_tou, int eventType, String oaid, String adv_ext) {
        EventRequest data = new EventRequest();
        data.setAppid(FusionSdkContext.fusionAppId);
        data.setApiUrl(REPORT_URL);
        data.setAppsecret(FusionSdkContext.fusionAppKey);
        data.setAdv_ext(adv_ext);
        data.setCampaign_id(FusionSdkContext.fusionVer);
        data.setCaid("");
        data.setIdfa("");
        data.setOaid(oaid);
        data.setOrderId(orderId);
        data.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        data.setEvent_type("" + eventType);
        data.setMoney("" + money);
        data.setVirtually_money("" + virtual_money);
        data.setVirtually_order_id(virtualOrderId);
        data.setIs_judge_upload_by_zhi_tou(is_judge_upload_by_zhi_tou);
        data.setUuid(AndroidUtil.getUniqueID(context));
        data.setImei(AndroidUtil.getIMEI(context));
        return data;
    }

    /**
     * 上报事件打点
     *
     * @param context         上下文
     * @param serverOrderId   服务端订单号
     * @param money           订单金额
     * @param virtualOrderId  模拟订单号
     * @param virtualMoney    模拟订单金额
     * @param isZhiTou        是否接入智投
     * @param eventType       事件类型
     * @param advExt          广告扩展参数
     */
    public static void reportEventLog(final Context context, final String serverOrderId, final int money, final String virtualOrderId, final int virtualMoney, final String isZhiTou, final int eventType, final String advExt) {
        final OkHttpAsyncTask<EventResponse> eventTask = new OkHttpAsyncTask<>(new IResponse<EventResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(EventResponse response) {
                LogUtil.d(TAG, "report success.");
            }

            @Override
            public void onError(ValroVanFusionException e) {
                e.printStackTrace();
            }
        }, EventResponse.class, context, false);
        eventTask.setCancelAble(false);
        OaidGetterHelper.getOaid(context, new OaidGetterHelper.OaidGetterListener() {
            @Override
            public void callback(String oaid) {
                // An AsyncTask can be executed once. This status check keeps a second OAID
                // callback from calling execute while the task is running.
                if (eventTask.getStatus() != AsyncTask.Status.RUNNING) {
                    eventTask.execute(createReportEventRequest(context, serverOrderId, money, virtualOrderId, virtualMoney, isZhiTou, eventType, oaid, advExt));
                }
            }
        });
    }

}
