/*
 * Places a payment order by one of two routes. In cloud-game mode it hands all order fields to a
 * host app through a broadcast. Otherwise it sends an order request over the network and forwards
 * that request's lifecycle to the caller's IResponse. On the network route, an optional pay notice
 * dialog is shown first, and the request is sent only once that dialog is closed.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
	private static PayManager sInstance;

	private PayManager() {
	}

	/**
	 * The context argument is not used, and every call returns the same instance.
	 */
	public static synchronized PayManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PayManager();
		}
		return sInstance;
	}

	/**
	 * @param amount          - 充值金额
	 * @param ext             - 透传数据
	 * @param level           - 用户等级
	 * @param orderId         - 游戏生成的平台订单号
	 * @param goodsName       - 道具名称
	 * @param roleId          - 角色 ID
	 * @param roleName        - 角色名字
	 * @param serverNo        - 服务器序号
	 * @param notifyUrl       - 充值通知地址
	 * @param flag            - 支付渠道标记
	 * @param responseListener - 回调
	 * @param valroVanOrder      - true valrovan 订单 false client 订单
	 * @param channel_adver   - 广告渠道
	 */
	public void order(final Context context, final long amount, final String ext, final String level, final String orderId, final String goodsName, final String roleId, final String roleName, final String serverNo,
	                             final String notifyUrl, final String flag, final IResponse<OrderResponse> responseListener, final boolean valroVanOrder, final String channel_adver, final String json_info) {
		//处理云游戏平台支付
		if(FusionSdkContext.clound_game.equalsIgnoreCase("1")){
			
			// Cloud mode is chosen when FusionSdkContext.clound_game equals "1", ignoring case.
			// All order arguments, plus the access token, version and app key from the SDK
			// context, go into one JSON object.
			JSONObject paymentData = new JSONObject();
			try {
				paymentData.put("amount", amount);
				paymentData.put("ext", ext);
				paymentData.put("level", level);
				paymentData.put("orderId", orderId);
				paymentData.put("goodsName", goodsName);
				paymentData.put("roleId", roleId);
				paymentData.put("roleName", roleName);
				paymentData.put("serverNo", serverNo);
				paymentData.put("notifyUrl", notifyUrl);
				paymentData.put("flag", flag);
				paymentData.put("valroVanOrder", valroVanOrder);
				paymentData.put("channel_adver", channel_adver);
				paymentData.put("json_info", json_info);
				
				paymentData.put("access_token", FusionSdkContext.initResult.getAccessToken());
				paymentData.put("ver", FusionSdkContext.fusionVer);
				paymentData.put("app_key", FusionSdkContext.fusionAppKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			LogUtil.i(PayManager.class.getSimpleName(), "clound game, order: " + orderId);

			Uri uri=Uri.parse("package://com.sqtech.sqcloud");

			// The JSON travels as the payment_url extra of a broadcast aimed at one package. The
			// method then returns without starting a network task or calling responseListener.
			Intent intent = new Intent("com.sqtech.sqcloud.game.PAYMENT_URL");
			intent.putExtra("payment_url", paymentData.toString());
			intent.setData(uri);
			intent.setPackage("com.sqtech.sqcloud");
			context.sendBroadcast(intent);
			
			return;
		}
		
		final OkHttpAsyncTask<OrderResponse> orderTask = new OkHttpAsyncTask<>(new IResponse<OrderResponse>() {
			@Override
			public void onStart() {
				if (responseListener != null) {
					responseListener.onStart();
				}
			}

			@Override
			public void onComplete(OrderResponse data) {
				if (responseListener != null) {
					responseListener.onComplete(data);
				}
			}

			// The exception message is shown as a short toast first, so the user sees it even when
			// responseListener is null.
			@Override
			public void onError(ValroVanFusionException exception) {
				// 提示错误信息
				Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
				if (responseListener != null) {
					responseListener.onError(exception);
				}
			}
		}, OrderResponse.class, context, true);
		orderTask.setCancelAble(true);

		// When init returned a non-empty pay notice, the order request waits until the notice
		// dialog is closed; if it is never closed, no order is sent.
		if (!StringUtils.isEmpty(FusionSdkContext.initResult.getPayNotice())) {
			FusionNoticeDialogActivity.showNoticeDialog(context, Constant.Message.GLOBAL_NOTICE, FusionSdkContext.initResult.getPayNotice(),
					new FusionNoticeDialogActivity.OnNoticeListener() {
						@Override
						public void onClose() {
							// orderTask is executed once, either here or in the else branch, never
							// both. The amount is sent as its decimal string, so 600 becomes
							// "600". channel_adver comes before notifyUrl in createOrderRequest's
							// argument list.
							orderTask.execute(
									NetMsgHandler.createOrderRequest(String.valueOf(amount), ext, level, orderId, goodsName, roleId, roleName, serverNo,channel_adver,notifyUrl, flag,json_info));
						}
					});
		} else {
				orderTask.execute(NetMsgHandler.createOrderRequest(String.valueOf(amount),ext, level, orderId, goodsName, roleId, roleName, serverNo,channel_adver,notifyUrl, flag,json_info));
				LogUtil.e("充值调用", "paymanager-PayManager1-end");
		}
	}
}
