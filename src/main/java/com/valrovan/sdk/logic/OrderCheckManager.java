/*
 * Queries an order's pay and delivery status, either once or repeatedly through RetryManager under
 * a tag the caller chooses. Both results reach an OrderStatusListener as booleans.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.OrderStatusResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.zhitou.common.RetryManager;

public class OrderCheckManager {
	public static final int ORDER_STATUS_SUCCESS = 1;
	private static final String TAG = OrderCheckManager.class.getSimpleName();
	private static OrderCheckManager sInstance = null;
	private static int[] mDefaultRetryTimes = { 180000, 300000 };

	private OrderCheckManager() {
	}

	/**
	 * Lazily creates the single instance; the method is synchronized, so concurrent first calls
	 * share one object.
	 */
	public static synchronized OrderCheckManager getInstance() {
		if (sInstance == null) {
			sInstance = new OrderCheckManager();
		}
		return sInstance;
	}

	public void checkOrderStatus(final Activity activity, String orderId, final OrderStatusListener listener) {
		// Each call builds a new request task that carries the order id and the current time in
		// milliseconds as a string.
		OkHttpAsyncTask<OrderStatusResponse> checkOrderTask = new OkHttpAsyncTask<>(new IResponse<OrderStatusResponse>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(OrderStatusResponse data) {
				LogUtil.d(TAG, "checkOrderStatus.onComplete");
				// Only a status of exactly ORDER_STATUS_SUCCESS counts as success; for example,
				// pay_status 1 and send_status 0 give onStatus(true, false).
				boolean isPaySuccess = data.data.getPay_status() == ORDER_STATUS_SUCCESS;
				boolean isSendSuccess = data.data.getSend_status() == ORDER_STATUS_SUCCESS;
				listener.onStatus(isPaySuccess, isSendSuccess);
			}

			@Override
			public void onError(ValroVanFusionException exception) {
				LogUtil.d(TAG, "checkOrderStatus.onError");
				listener.onError(exception);
			}
		}, OrderStatusResponse.class, activity, false);
		checkOrderTask.setCancelAble(false);
		checkOrderTask.execute(NetMsgHandler.createOrderStatusRequest(orderId, System.currentTimeMillis() + ""));
	}

	public interface OrderStatusListener {
		void onStatus(boolean isPaySuccess, boolean isSendSuccess);

		void onError(ValroVanFusionException exception);

	}

	/**
	 * Retries are keyed by tag in RetryManager. Pass the same tag used in
	 * checkOrderStatusRetry.
	 */
	public void cancel(String tag) {
		RetryManager.getInstance().cancel(tag);
	}

	public void checkOrderStatusRetry(final Activity activity, String tag, final String orderId, int intervalSecond, final OrderStatusListener listener) {
		// Each time RetryManager invokes schedule, a fresh one-shot checkOrderStatus request is
		// sent with the same listener. The value 1000*60*3 evaluates to 180000, and intervalSecond
		// is passed through unchanged.
		RetryManager.getInstance().start(tag, 1000*60*3,intervalSecond , new RetryManager.Scheduler() {

			@Override
			public void schedule() {
				checkOrderStatus(activity, orderId, listener);
			}
		});
	}
}
