package com.valrovan.sdk.agent;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存游戏设置的回调，并把SDK的结果交给它们
 */
public class CallbackAgent {

	private static final String TAG = "CallbackAgent";

	private static CallbackHandler.OnUserListener sOnUserListener;

	private static CallbackHandler.ValroVanCompatListener sCompatListener;

	public static void setOnUserListener(CallbackHandler.OnUserListener onUserListener) {
		sOnUserListener = onUserListener;
	}

	public static void setCompatListener(CallbackHandler.ValroVanCompatListener compatListener) {
		sCompatListener = compatListener;
	}

	public static void onLoginSuccess(String channelUid, String unionUid, String loginToken) {
		LogUtil.Info.i(TAG, "onLoginSuccess, channelUid = " + channelUid + ", unionUid = " + unionUid);
		if (sOnUserListener != null) {
			sOnUserListener.onLoginSuccess(channelUid, unionUid, loginToken);
		}
	}

	public static void onLoginFailure(int code, String msg) {
		LogUtil.Info.i(TAG, "onLoginFailure, code = " + code + ", msg = " + msg);
		if (sOnUserListener != null) {
			sOnUserListener.onLoginFailure(code, msg);
		}
	}

	/**
	 * 登出：通知游戏和辅助平台
	 */
	public static void onLogoutSuccess() {
		LogUtil.Info.i(TAG, "onLogoutSuccess");
		if (sOnUserListener != null) {
			sOnUserListener.onLogout();
		}
		AssistSdkManager.getInstance(FusionSdkContext.initContext).onLogout(FusionSdkContext.initContext);
	}

	/**
	 * 兼容回调：把 channel、module、api、ext 合成一个JSON字符串交给游戏，返回游戏的应答
	 */
	public static Object compatCallback(String channel, String module, String api, JSONObject ext) {
		if (sCompatListener == null) {
			LogUtil.i(TAG, "compatCallback without listener, api = " + api);
			return null;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("channel", channel);
			json.put("module", module);
			json.put("api", api);
			json.put("ext", ext == null ? new JSONObject() : ext);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.Data.i(TAG, "compatCallback: " + json);
		return sCompatListener.callback(json.toString());
	}
}
