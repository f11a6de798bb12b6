/*
 * Checks an order's payment and delivery status with the server and reports it through
 * OrderStatusListener. checkOrderStatus sends one status request on an OkHttpAsyncTask and turns
 * the two status codes into booleans. checkOrderStatusRetry gives RetryManager a job that repeats
 * checkOrderStatus every INTERVAL milliseconds, up to runTimes times. cancel stops that job by the
 * same key, so it must get the orderId given to the retry call, not the id sent to the server.
 */
package com.valrovan.sdk.zhitou.common;

import android.app.Activity;
import android.os.AsyncTask;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.OrderStatusResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.LogUtil;

public class OrderCheckManager {
    private static OrderCheckManager INSTANCE;
    private static final String TAG = OrderCheckManager.class.getSimpleName();
    //轮询两次间隔30秒
    private static final long INTERVAL = 30 * 1000;
    /**
     * Code that means done for both pay_status and send_status; every other value maps to false.
     */
    public static final int ORDER_STATUS_SUCCESS = 1;

    private OrderCheckManager() {
    }

    public static OrderCheckManager getInstance() {
        if (INSTANCE == null) {
            synchronized (OrderCheckManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OrderCheckManager();
                }
            }
        }
        return INSTANCE;
    }

    public void checkOrderStatus(final Activity activity, final String orderId, final OrderStatusListener listener) {
        OkHttpAsyncTask<OrderStatusResponse> orderStatusTask = new OkHttpAsyncTask<>(new IResponse<OrderStatusResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(OrderStatusResponse response) {
                LogUtil.d(TAG, "checkOrderStatus.onComplete");
                // Each field is compared with ORDER_STATUS_SUCCESS, so a pay_status of 1 gives
                // true and 0 or 2 gives false. The listener gets both flags in one call per
                // request.
                boolean pay_status = response.data.getPay_status() == ORDER_STATUS_SUCCESS;
                boolean send_status = response.data.getSend_status() == ORDER_STATUS_SUCCESS;
                listener.onStatus(pay_status, send_status);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                LogUtil.d(TAG, "checkOrderStatus.onError");
                listener.onError(e);
            }
        }, OrderStatusResponse.class, activity, false);
        orderStatusTask.setCancelAble(false);
        if (orderStatusTask.getStatus() != AsyncTask.Status.RUNNING) {
            // The request carries the order id and the current time in milliseconds as a decimal
            // string.
            orderStatusTask.execute(NetMsgHandler.createOrderStatusRequest(orderId, System.currentTimeMillis() + ""));
        }
    }

    public void cancel(String orderId) {
        RetryManager.getInstance().cancel(orderId);
    }

    /**
     * orderId only names the job in RetryManager, while camppayOrderId is what each poll sends.
     * The listener hears every poll result, and nothing here stops polling on success, so the
     * caller must call cancel.
     */
    public void checkOrderStatusRetry(final Activity activity, String orderId, final String camppayOrderId, int runTimes, final OrderStatusListener listener) {
        RetryManager.getInstance().start(orderId, INTERVAL, runTimes, new RetryManager.Scheduler() {
            @Override
            public void schedule() {
                checkOrderStatus(activity, camppayOrderId, listener);
            }
        });
    }


    public interface OrderStatusListener {
        void onStatus(boolean payStatus, boolean sendStatus);

        void onError(ValroVanFusionException e);
    }
}
