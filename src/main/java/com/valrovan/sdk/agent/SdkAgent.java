/*
 * Routes a game's SDK calls to one or two ThridPartyPlatform instances and to shared managers,
 * keeping process-wide settings in FusionSdkContext. The constructor copies asset properties into
 * those static fields and creates the platforms named in the manifest meta-data; the game then
 * calls valroVanInit, the lifecycle hooks, login, setRoleData and charge. On repackaged builds a
 * server init result decides, in OnInitResponseListener, which platforms to initialise and later
 * which one logs in, while OnOrderResponseListener picks the payer for each order. Non-repackaged
 * builds send everything to the default platform. valroVanInvokeMethod dispatches named extras and
 * forwards the names it does not return for to the platform.
 */
package com.valrovan.sdk.agent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.activity.ValroVanUpdateActivity;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;
import com.valrovan.sdk.dto.CheckReBateResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.dto.RediretUrlResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.logic.AppCompatUpdateManager;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.CollectInfoManager;
import com.valrovan.sdk.logic.EmulatorManager;
import com.valrovan.sdk.logic.InitialManager;
import com.valrovan.sdk.logic.OnlineTimeManager;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.logic.PayManager;
import com.valrovan.sdk.logic.PicPopupManager;
import com.valrovan.sdk.logic.PopupReportManager;
import com.valrovan.sdk.logic.ProtocolManager;
import com.valrovan.sdk.logic.RebateManger;
import com.valrovan.sdk.logic.TraceCheckManager;
import com.valrovan.sdk.logic.UpdateManger;
import com.valrovan.sdk.notifications.LNNotificationsCenterSDK;
import com.valrovan.sdk.notifications.open.model.LNRoleInfo;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.CallbackHandler.OnChargeListener;
import com.valrovan.sdk.open.CallbackHandler.OnExitListener;
import com.valrovan.sdk.open.CallbackHandler.OnInitListener;
import com.valrovan.sdk.open.CallbackHandler.OnVerifiMobileListener;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.permission.PermissionManager;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.CloudUtils;
import com.valrovan.sdk.util.IconSwitchUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.view.RedBateGetDialog;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.InitResult;
import com.valrovan.sdk.vo.PayResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * isRepackage is static while the platforms and flags belong to each instance, so a second
 * SdkAgent constructed later resets the repackaged mode seen by every instance.
 */
public class SdkAgent {

	/**
	 * Manifest meta-data key whose value is the fully qualified class name of the default
	 * platform. loadPlatformClass matches it case-insensitively and creates the class with
	 * newInstance, so the class needs a public no-argument constructor.
	 */
	private static final String PLATFORM_CODE_DEFAULT = "ln_platform_sdk.default_platform";
	
	/**
	 * Same form as the default key. When it is absent, loadPlatformClass reuses the default
	 * instance, and the lifecycle methods detect that case by reference comparison.
	 */
	private static final String PLATFORM_CODE_THIRD = "ln_platform_sdk.thirdparty_platform";
	
	private static final String TAG = "ValroVanSdk";

	
	/**
	 * Filled first from channel.properties and then from ln_version.properties, so a key present
	 * in both files takes the second file's value. initSdk and valroVanInitWithLoadingUi add the
	 * app id and key on non-repackaged builds, and getChannelParm reloads channel.properties into
	 * it. The same object is handed to every platform init call.
	 */
	Properties mParamProperties = new Properties();
	
	/**
	 * True only when both asset files open and load without an IOException. A missing
	 * ln_version.properties leaves channel.properties loaded but still sets this to false.
	 */
	private static boolean isRepackage;
	
	private ThridPartyPlatform mDefaultPlatform;//SDK接入平台
	
	/**
	 * Either a separate instance or the same reference as mDefaultPlatform. Several methods call
	 * this one on repackaged builds, and in the single-platform case they therefore reach the
	 * default implementation anyway.
	 */
	private ThridPartyPlatform mThridPartyPlatform;		
	
	/**
	 * The activity given to the constructor. valroVanLogout and the rebate and picture-popup
	 * requests in setRoleData use it instead of the activity passed to those calls.
	 */
	private Activity mActivity;
	
	/**
	 * Created in onCreate, so onActivityResult forwards file-chooser results only after onCreate
	 * has run.
	 */
	private ChooseFileManager mWebChooseFileManager;

	/**
	 * These four flags are written from init callbacks and read by valroVanLogin. Login proceeds once
	 * each side is either not needed or has succeeded.
	 */
	private volatile boolean mValroVanInitSucc = false;
	
	private volatile boolean mThridPartInitSucc = false;
	
	/**
	 * Both NeedInit flags start true and are cleared only in initThirdOrLnSdk, when the server
	 * result means that side is not initialised. Nothing in this class sets them back to true.
	 */
	private volatile boolean mValroVanNeedInit = true;
	
	private volatile boolean mThridPartyNeedInit = true;
	
	/**
	 * Set true when initThirdOrLnSdk starts and cleared by the first platform-init callback of
	 * either side, whether it reports success or failure.
	 */
	private volatile boolean mIniting = false;
	
	/**
	 * Server id from the last setRoleData. valroVanCharge prefers it over its serverNo argument
	 * unless it is null or blank.
	 */
	private String mServerId = "";
	/**
	 * mValrovanUid and mRoleId come from invokeMethod "sendValrovanUid". The uid is read first, so
	 * input that has a uid but no role_id updates the uid and keeps the old role id.
	 */
	private String mValrovanUid = "";

	/**
	 * Tracks the power-save receiver. mBatteryModeActivity keeps the activity it was registered
	 * on, so onDestroy can unregister it from that same activity.
	 */
	private boolean mIsRegBatteryReci = false;

	private BatteryModeReceiver mBatteryModeReceiver;

	private Activity mBatteryModeActivity;

	/**
	 * Last role passed to setRoleData, stored even when that call stops at the init check.
	 * valroVanCharge takes the role id from it and uses "" when no role has been set.
	 */
	private GameRoleBean mGameRole;
	
	private String mRoleId;
	
	public static boolean isRepackage(){
		return isRepackage;
	}


	/**
	 * 构造函数
	 * @param context
	 */
	public SdkAgent(Activity context) {
		//追踪检测功能初始化
		TraceCheckManager.init(context);
		// Created with the constructor activity before the context fields are filled. initSdk
		// later calls init on the same instance.
		AssistSdkManager.getInstance(context);
		// initSdk replaces this later. onNewIntent, onActivityResult and the other calls without
		// an activity argument use whichever activity was stored last.
		FusionSdkContext.initContext = context;
		this.mActivity = context;

		// Each stream is closed only when its load succeeds; an IOException skips the close and
		// goes straight to the catch.
		try {
			InputStream open = context.getAssets().open("channel.properties");
			mParamProperties.load(open);
			open.close();

			open = context.getAssets().open("ln_version.properties");
			mParamProperties.load(open);
			open.close();
			isRepackage = true;
		} catch (IOException e) {
			e.printStackTrace();
			isRepackage = false;
		}
		
		// Replaces ln_fusion_ver with the value FusionVerReader returns, passing the file value,
		// or "", as its second argument. This must run before fusionVer is copied below.
		// Properties rejects null values, so a null return would throw NullPointerException here.
		mParamProperties.put("ln_fusion_ver", FusionVerReader.getFusionVerFromComment(context, mParamProperties.getProperty("ln_fusion_ver", "")));

		// Fallbacks when a key is absent or no file loaded: host "cn", channel "valrovan",
		// clound_game "0", and "" for the rest.
		FusionSdkContext.host = mParamProperties.getProperty("ln_host", "cn");
		FusionSdkContext.language = mParamProperties.getProperty("ln_lang", "");
		FusionSdkContext.channel = mParamProperties.getProperty("ln_channel", "valrovan");
		FusionSdkContext.source = mParamProperties.getProperty("ln_source", "");
		FusionSdkContext.fusionAppKey = mParamProperties.getProperty("ln_fusion_appkey", "");
		FusionSdkContext.fusionAppId = mParamProperties.getProperty("ln_fusion_appid", "");
		FusionSdkContext.lnAppId = mParamProperties.getProperty("ln_appid", "");
		FusionSdkContext.fusionVer = mParamProperties.getProperty("ln_fusion_ver", "");
		FusionSdkContext.fusionAdVer = mParamProperties.getProperty("ln_fusion_ad_ver", "");
		FusionSdkContext.gameId = mParamProperties.getProperty("game_id", "");
		FusionSdkContext.serverId = mParamProperties.getProperty("serverId", "");
		FusionSdkContext.lnVerGame = mParamProperties.getProperty("ln_ver_game","");
		FusionSdkContext.lnVerFusion = mParamProperties.getProperty("ln_ver_fusion","");
		FusionSdkContext.lnVerOfficial = mParamProperties.getProperty("ln_ver_official","");
		FusionSdkContext.lnVerPush = mParamProperties.getProperty("ln_ver_push","");
		FusionSdkContext.lnVerChannel = mParamProperties.getProperty("ln_ver_channel","");
		// Both build strings are the date followed by the time with no separator. Only the patch
		// string is trimmed, so with patch date "" and time " x" it becomes "x", while the package
		// string keeps any spaces.
		FusionSdkContext.lnVerPackageTime = String.format("%s%s",mParamProperties.getProperty("ln_ver_package_date",""),mParamProperties.getProperty("ln_ver_package_time",""));
		FusionSdkContext.lnVerPatchTime = String.format("%s%s",mParamProperties.getProperty("ln_ver_patch_date",""),mParamProperties.getProperty("ln_ver_patch_time","")).trim();
		FusionSdkContext.lnSourceMd5 = mParamProperties.getProperty("ln_source_md5", "");
		FusionSdkContext.clound_game = mParamProperties.getProperty("clound_game", "0");

		Constant.Message.init();
		// Runs last, after the properties are loaded; the platform instances it creates are used
		// by nearly every later public method.
		loadPlatformClass(context);
	}

	/**
	 * Walks every meta-data key and creates an instance for each of the two recognised keys. The
	 * fallback to the default platform sits inside the try, so it runs only when the loop ends
	 * without one of the caught exceptions; after a caught failure the fields keep whatever was
	 * assigned before it.
	 */
	private void loadPlatformClass(Context context){
		
		String name = null;
		String packageName;
		ApplicationInfo appinfo = null;
		PackageManager pm;
		pm = context.getPackageManager();
		packageName = context.getPackageName();
		try{
			appinfo = pm.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			for(String key : appinfo.metaData.keySet()){
				if(key.equalsIgnoreCase(PLATFORM_CODE_DEFAULT)){
					name = appinfo.metaData.getString(key);
					// The class is loaded by name at runtime, so it has to be packaged in the app;
					// a class that cannot be found ends in ClassNotFoundException, which is
					// printed and otherwise ignored.
					Class<?> clazz = Class.forName(name);
					mDefaultPlatform = (ThridPartyPlatform) clazz.newInstance();
				}
				
				if(key.equalsIgnoreCase(PLATFORM_CODE_THIRD)){
					name = appinfo.metaData.getString(key);
					Class<?> clazz = Class.forName(name);
					mThridPartyPlatform = (ThridPartyPlatform) clazz.newInstance();
				}
				
			}
			if(mThridPartyPlatform == null){
				mThridPartyPlatform = mDefaultPlatform;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Public init entry: records a trace entry and delegates to initSdk with the same listener.
	 */
	public void valroVanInit(Activity activity, AppInfo appInfo, OnInitListener listener){
		LogUtil.Info.i(TAG, "valroVanInit");
		LNTraceCheckSDK.addTraceInfo(activity,TraceType.GAME_LOG,"valroVanInit","游戏调用leNiuInit");
		PreferencesHelper startstateChecker = new PreferencesHelper(activity, "deviceId");
		startstateChecker.getInt("permission_times", 0);
		initSdk(activity, appInfo, listener);
	}

	/**
	 * On repackaged builds this starts the server init through InitialManager, whose result
	 * reaches OnInitResponseListener and from there the platform inits; the game's listener is
	 * answered later. On non-repackaged builds it inits the default platform directly with the
	 * game's listener, so the SdkAgent init flags are not updated. appInfo is read only on the
	 * non-repackaged path, where it must not be null.
	 */
	private void initSdk(final Activity activity, AppInfo appInfo, final OnInitListener listener){
		// Replaces the constructor activity, so later callbacks without an activity argument use
		// this one.
		FusionSdkContext.initContext = activity;
		if(isRepackage){
			// On a cloud phone the ad-ext argument comes from AndroidUtil.getCloudHumeChannel
			// instead of the platform's getAdverExt; the channel ext data is the same in both
			// branches.
			if(CloudUtils.isCloudPhone()) {
				LogUtil.e(TAG, "云机状态-valroVanInit");
				InitialManager.getInstance(activity).init(activity,AndroidUtil.getCloudHumeChannel() , mThridPartyPlatform.channelExtData(activity), new OnInitResponseListener(activity, listener));
			}else{
				LogUtil.e(TAG, "非云机状态-valroVanInit");
				InitialManager.getInstance(activity).init(activity,mThridPartyPlatform.getAdverExt() , mThridPartyPlatform.channelExtData(activity), new OnInitResponseListener(activity, listener));
			}
		}else{
			mParamProperties.put("ln_appid", appInfo.getAppId());
			mParamProperties.put("ln_appkey", appInfo.getAppSeceret());
			// ln_fusion_ver is blanked on this path, overwriting the value the constructor set.
			mParamProperties.put("ln_fusion_ver", "");

			mDefaultPlatform.init(activity, mParamProperties, listener);
		}

		// Runs right after the init has been started, not after it completes, on both build types.
		LNNotificationsCenterSDK.getInstance().init(activity,true);

		// Placed after the put calls, so on non-repackaged builds the assist SDK sees the app id
		// and key taken from appInfo.
		AssistSdkManager.getInstance(activity).init(activity, mParamProperties);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uses the fusion app id read from channel.properties in the constructor.
				RebateManger.getInstance().getFakeRedBateAct(activity,FusionSdkContext.fusionAppId);
			}
		});
	}


	/**
	 * Exceptions from the assist SDK are printed and swallowed, so reporting never throws to the
	 * caller. Many invokeMethod branches and both init outcomes report through this method.
	 */
	public void valroVanReportMethod(Activity activity, String label,String data){
		LNTraceCheckSDK.addTraceInfo(activity,TraceType.GAME_LOG,"valroVanReportMethod","研发调用leNiuReportMethod-->method:"+label+",params:"+data);
		try {
			AssistSdkManager.getInstance(activity).reportMethod(activity,label,data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same split as initSdk, but without the cloud-phone branch, the notification init or the
	 * rebate fetch. Only valroVanLogin calls it, and only on the repackaged path.
	 */
	private void valroVanInitWithLoadingUi(Activity activity, AppInfo appInfo, OnInitListener listener){
		LogUtil.Info.i(TAG, "valroVanInitWithLoadingUi");
		if(isRepackage){
			// Unlike initSdk there is no cloud-phone branch here: the platform's getAdverExt is
			// passed even on a cloud phone.
			InitialManager.getInstance(activity).initWithLoadingUi(activity,mThridPartyPlatform.getAdverExt(), mThridPartyPlatform.channelExtData(activity), new OnInitResponseListener(activity, listener));
		}else{
			mParamProperties.put("ln_appid", appInfo.getAppId());
			mParamProperties.put("ln_appkey", appInfo.getAppSeceret());
			mParamProperties.put("ln_fusion_ver", "");
			mDefaultPlatform.init(activity, mParamProperties, listener);
		}

		AssistSdkManager.getInstance(activity).init(activity, mParamProperties);
	}



	/**
	 * Wires the web-view file chooser into RxUtil, sends onCreate to the platforms and managers,
	 * and on the first launch reports an "activate" event.
	 */
	public void onCreate(final Activity activity){

		LNTraceCheckSDK.addTraceInfo(activity,TraceType.GAME_LOG,"onCreate","研发调用onCreate");
		
		LNTraceCheckSDK.showFloatBallView(activity);

		LNDeviceInfoSDK.setLogOn(false);

		LNDeviceInfoSDK.onActivityCreate(activity);

		mWebChooseFileManager = new ChooseFileManager(activity);
		RxUtil.get().setChooseManager(mWebChooseFileManager);
		//初始化图片弹窗管理器
		PicPopupManager.getInstance().init();
		
		LogUtil.Info.i(TAG, "onCreate");
		// Dispatch rule repeated by the lifecycle methods: on a repackaged build with a separate
		// third-party instance, the default platform is called first and then the third-party one.
		// Otherwise only the default platform is called, including on non-repackaged builds that
		// declared both meta-data keys.
		if(isRepackage && mThridPartyPlatform != mDefaultPlatform){
			mDefaultPlatform.onCreate(activity);
			mThridPartyPlatform.onCreate(activity);
		}else{
			mDefaultPlatform.onCreate(activity);
		}

		AssistSdkManager.getInstance(activity).onCreate(activity);
		FusionSdkContext.onCreate(activity);

		PreferencesHelper isFirstOpenChecker = new PreferencesHelper(activity, "is_first_open");
		final String isFirstOpenKey = isFirstOpenChecker.getString("is_first_open_key", "");
		// An empty key is the first-launch marker. The key is written only inside the OAID
		// callback, after the activate report, so a launch whose callback never arrives reports
		// again on the next launch.
		if (isFirstOpenKey.isEmpty() || "".equals(isFirstOpenKey)) {


				try {
					LNDeviceInfoSDK.oaid(new LNDeviceInfoSDK.OAIDGetterListener() {
						@Override
						public void onOAIDResult(String oaid) {
							LogUtil.e(TAG, "首次启动，上报统计sdk激活接口");
							valroVanReportMethod(activity,"activate","");
							isFirstOpenChecker.setString("is_first_open_key", "1");
						}
					});
				}catch (Exception e){
					e.printStackTrace();
				}

		} else {
			LogUtil.e(TAG, "非首次启动，不上报统计sdk激活接口");
		}


	}

	public void onStop(Activity activity){
		LogUtil.Info.i(TAG, "onStop");
		LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "onStop", "研发调用onStop");
		if(isRepackage && mThridPartyPlatform != mDefaultPlatform){
			mDefaultPlatform.onStop(activity);
			mThridPartyPlatform.onStop(activity);
		}else{
			mDefaultPlatform.onStop(activity);
		}
		// OnlineTimeTask.pause here pairs with resume in onStart, and with exit in onDestroy and
		// valroVanLogout.
		OkHttpAsyncTask.stopAllHttpTask();
		OnlineTimeTask.pause();
		AssistSdkManager.getInstance(activity).onStop(activity);
	}



	/**
	 * Clears the current user id before the platforms see onDestroy. The trace entry is added
	 * before LNTraceCheckSDK.destroy, which is the last call.
	 */
	public void onDestroy(Activity activity){
		LogUtil.Info.i(TAG, "onDestroy");
		FusionSdkContext.curUserId = null;
		if(isRepackage && mThridPartyPlatform != mDefaultPlatform){
			mDefaultPlatform.onDestroy(activity);
			mThridPartyPlatform.onDestroy(activity);
		}else{
			mDefaultPlatform.onDestroy(activity);
		}

		LNNotificationsCenterSDK.getInstance().destroy(activity);
		if (mIsRegBatteryReci) {
			// Unregisters from the activity used at registration, which may differ from the one
			// passed in; resetting the flag lets a later isPowerSaveMode call register again.
			mBatteryModeActivity.unregisterReceiver(mBatteryModeReceiver);
			mBatteryModeActivity = null;
			mIsRegBatteryReci = false;
		}
		OnlineTimeTask.exit();
		AssistSdkManager.getInstance(activity).onDestroy(activity);
		// The assist SDK receives onDestroy and then onExit.
		AssistSdkManager.getInstance(activity).onExit(activity);
		FusionSdkContext.onDestroy(activity);
		RebateManger.getInstance().destroy(activity);
		PicPopupManager.getInstance().destroy();
		PermissionManager.getInstance().destroy();
		LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "onDestroy", "游戏调用onDestroy方法");
		LNTraceCheckSDK.destroy();
	}

	public void onResume(Activity activity){
		LogUtil.Info.i(TAG, "onResume");
		LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "onResume", "研发调用onResume");
		if(isRepackage && mThridPartyPlatform != mDefaultPlatform){
			mDefaultPlatform.onResume(activity);
			mThridPartyPlatform.onResume(activity);
		}else{
			mDefaultPlatform.onResume(activity);
		}
		// The notification center gets onResume after the platforms.
		LNNotificationsCenterSDK.getInstance().onResume(activity);

		AssistSdkManager.getInstance(activity).onResume(activity);
	}

	public void onPause(Activity activity){
		LogUtil.Info.i(TAG, "onPause");
		LNTraceCheckSDK.addTraceInfo(activity,TraceType.GAME_LOG,"onPause","研发调用onPause");
		if(isRepackage && mThridPartyPlatform != mDefaultPlatform){
			mDefaultPlatform.onPause(activity);
			mThridPartyPlatform.onPause(activity);
		}else{
			mDefaultPlatform.onPause(activity);
		}
		AssistSdkManager.getInstance(activity).onPause(activity);
	}
	
	public void onStart(Activity activity){
		LogUtil.Info.i(TAG, "onStart");
		LNTraceCheckSDK.addTraceInfo(activity,TraceType.GAME_LOG,"onStart","研发调用onStart");
		if(isRepackage && mThridPartyPlatform != mDefaultPlatform){
			mDefaultPlatform.onStart(activity);
			mThridPartyPlatform.onStart(activity);
		}else{
			mDefaultPlatform.onStart(activity);
		}
		// Resumes the online-time counting paused in onStop.
		OnlineTimeTask.resume();
		AssistSdkManager.getInstance(activity).onStart(activity);
	}
	
	public void onRestart(Activity activity){
		LogUtil.Info.i(TAG, "onRestart");
		LNTraceCheckSDK.addTraceInfo(activity,TraceType.GAME_LOG,"onRestart","研发调用onRestart");
		if(isRepackage && mThridPartyPlatform != mDefaultPlatform){
			mDefaultPlatform.onRestart(activity);
			mThridPartyPlatform.onRestart(activity);
		}else{
			mDefaultPlatform.onRestart(activity);
		}
		AssistSdkManager.getInstance(activity).onRestart(activity);
	}
	
	public void onNewIntent(Intent intent){
		LogUtil.Info.i(TAG, "onNewIntent");
		// There is no activity argument here, so the trace and the assist SDK use
		// FusionSdkContext.initContext, the activity last stored by the constructor or initSdk.
		LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext,TraceType.GAME_LOG,"onNewIntent","研发调用onNewIntent");
		if(isRepackage && mThridPartyPlatform != mDefaultPlatform){
			mDefaultPlatform.onNewIntent(intent);
			mThridPartyPlatform.onNewIntent(intent);
		}else{
			mDefaultPlatform.onNewIntent(intent);
		}
		AssistSdkManager.getInstance(FusionSdkContext.initContext).onNewIntent(intent);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		LogUtil.Info.i(TAG, "onActivityResult");
		LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext,TraceType.GAME_LOG,"onActivityResult","研发调用onActivityResult");
		if(isRepackage && mThridPartyPlatform != mDefaultPlatform){
			mDefaultPlatform.onActivityResult(requestCode, resultCode, data);
			mThridPartyPlatform.onActivityResult(requestCode, resultCode, data);
		}else{
			mDefaultPlatform.onActivityResult(requestCode, resultCode, data);
		}
		AssistSdkManager.getInstance(FusionSdkContext.initContext).onActivityResult(requestCode, resultCode, data);
		// Non-null once onCreate has run; the chooser sees the result after the platforms and the
		// assist SDK.
		if (mWebChooseFileManager != null) {
			mWebChooseFileManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults){
		LogUtil.Info.i(TAG, "onRequestPermissionsResult");
		LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext,TraceType.GAME_LOG,"onRequestPermissionsResult","研发调用onRequestPermissionsResult");
		if(isRepackage && mThridPartyPlatform != mDefaultPlatform){
			mDefaultPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
			mThridPartyPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}else{
			mDefaultPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		AssistSdkManager.getInstance(FusionSdkContext.initContext).onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.getInstance().handlePermissionsResult(requestCode, permissions, grantResults);
		// After the permission result has been handled, removes the explanation view shown through
		// invokeMethod "showPermissionDocs".
		PermissionManager.getInstance().removePermissionDocsView();
	}
	
	public void onConfigurationChanged(Configuration newConfig){
		LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext,TraceType.GAME_LOG,"onConfigurationChanged","研发调用onConfigurationChanged");
		// Only mThridPartyPlatform is told, which is the default instance when no separate one
		// exists; on non-repackaged builds no platform is notified. Errors from the rebate manager
		// are ignored.
		if(isRepackage){
			mThridPartyPlatform.onConfigurationChanged(newConfig);
		}
		try {
			RebateManger.getInstance().onConfigurationChanged();
		}catch (Exception e){

		}
	}
	
	public void onSaveInstanceState(Bundle outState){
		LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext,TraceType.GAME_LOG,"onSaveInstanceState","研发调用onSaveInstanceState");
		// Same platform choice as onConfigurationChanged: on non-repackaged builds nothing is
		// saved.
		if(isRepackage){
			mThridPartyPlatform.onSaveInstanceState(outState);
		}
	}
	
	/**
	 * Returns silently while a login is in progress. Otherwise it proceeds when the server init
	 * succeeded and each platform side is either not needed or initialised, or when the build is
	 * not repackaged, or while an init is running. For example, with openLogin and openPay both
	 * false the third side is marked not needed, so default success is enough. When none of these
	 * holds, it runs the loading-UI init and calls itself again on success.
	 */
	public void valroVanLogin(final Activity activity){
		LogUtil.Info.i(TAG, "valroVanLogin-mIniting");
		LNTraceCheckSDK.addTraceInfo(activity,TraceType.GAME_LOG,"valroVanLogin","研发调用leNiuLogin");
		
		if (FusionSdkContext.isLoginning) {
			return;
		}
	
		if ((FusionSdkContext.isInitSucc() && 
				(!mThridPartyNeedInit || mThridPartInitSucc)  && 
				(!mValroVanNeedInit || mValroVanInitSucc)) || 
				!isRepackage || mIniting) {
			if (isRepackage) {
				// Repackaged logins check for an app update first. With an update the update
				// screen opens and no login is made; without one, the login starts only when
				// AppCompatUpdateManager.checkState returns true.
				UpdateManger.getInstance().checkUpdate(activity, new UpdateManger.UpdateCallback() {
					
					@Override
					public void callback(boolean isHasUpdate, String url, String version, String desc) {
							if(isHasUpdate){
								ValroVanUpdateActivity.showUpdate(activity, url, version, desc);
							}else{
								if(AppCompatUpdateManager.getInstance().checkState(activity)){
									login(activity);
								}
							}
					}
				});
			}else{
				mDefaultPlatform.login(activity);
			}
			return;
			
		}
		
		// Passing a null appInfo works because this path is reached only on repackaged builds,
		// where appInfo is not read.
		valroVanInitWithLoadingUi(activity, null, new OnInitListener() {
			
			@Override
			public void onSuccess() {
				valroVanLogin(activity);
			}
			
			@Override
			public void onFailure(int code, String msg) {
				String error = Constant.Message.NOT_INIT + "(" + msg + ")";
				// An init failure is reported as a login failure with code -104 and the init
				// message appended in parentheses.
				CallbackHandler.onLoginFailure(-104, error);				
			}
		});
	}

	/**
	 * 登录
	 * @param activity
	 */
	private void login(Activity activity){
		// Needs FusionSdkContext.initResult to be set. A non-empty login notice is shown first and
		// the login starts when it closes; openLogin selects the third-party platform, otherwise
		// the default platform logs in.
		if(!StringUtils.isEmpty(FusionSdkContext.initResult.getLoginNotice())){
			FusionNoticeDialogActivity.showNoticeDialog(activity, Constant.Message.GLOBAL_NOTICE, FusionSdkContext.initResult.getLoginNotice(), new FusionNoticeDialogActivity.OnNoticeListener() {

				@Override
				public void onClose() {
					if(FusionSdkContext.initResult.isOpenLogin()){
						mThridPartyPlatform.login(activity);
					}else{
						mDefaultPlatform.login(activity);
					}
				}
			});
		}else{
			if(FusionSdkContext.initResult.isOpenLogin()){
				mThridPartyPlatform.login(activity);
			}else{
				mDefaultPlatform.login(activity);
			}
		}
	}

	public void valroVanLogout(Activity activity){
		LogUtil.Info.i(TAG, "valroVanLogout");
		LNTraceCheckSDK.addTraceInfo(activity,TraceType.GAME_LOG,"valroVanLogout","研发调用leNiuLogout");
		
		// A repackaged build whose init has not succeeded returns here without logging out or
		// clearing any state.
		if(isRepackage && !FusionSdkContext.isInitSucc()){
			return;
		}
		
		// Uses the constructor activity, not the one passed in.
		RebateManger.getInstance().removeRebateView(this.mActivity);
		if(isRepackage){
			if(FusionSdkContext.initResult.isOpenLogin()){
				mThridPartyPlatform.logout(activity);
			}else{
				mDefaultPlatform.logout(activity);
			}
		}else{
			mDefaultPlatform.logout(activity);
		}

		// Cleared after the platform logout; then the online timer and picture popups are stopped.
		// A later setRoleData with type "3" starts the timer again.
		FusionSdkContext.curUserId = null;
		
		OnlineTimeTask.exit();
		
		PicPopupManager.getInstance().destroy();
	}
	
	/**
	 * Role type "3" triggers the extra work: rebate and popup requests, the online timer, the
	 * notification profile and the popup-report role. Other types reach only the collector, the
	 * platform and the assist SDK. For type "3" the context must be an Activity, since
	 * onlineUpload casts it outside any try.
	 */
	public void setRoleData(Context context, GameRoleBean localGameRole){
		
		LogUtil.Info.i(TAG, "setRoleData, type = " + localGameRole.getType());
		LNTraceCheckSDK.addTraceInfo(context,TraceType.GAME_LOG,"setRoleData","游戏调用setRoleData方法:"+localGameRole.toString());
		
		if (localGameRole != null) {
			// The server id and role are stored before the init check, so valroVanCharge can still
			// use them after this call reports NOT_INIT.
			mServerId = localGameRole.getServer_id();
		}
		mGameRole = localGameRole;
		if(FusionSdkContext.initResult == null && isRepackage){
			// The init failure goes to the login callback with -104, because setRoleData has no
			// listener of its own.
			CallbackHandler.onLoginFailure(-104,Constant.Message.NOT_INIT);
			return;
		}
		// The role id must be non-null. The uid from sendValrovanUid is attached only to the role it
		// was sent for.
		if (localGameRole.getRoleid().equals(mRoleId)) {
			// The uid is attached only when this role id equals the one sent through
			// "sendValrovanUid"; any other role keeps its own uid.
			localGameRole.setuId(mValrovanUid);
		}

		if (isRepackage) {
			// The collector gets the role before the platform's own setRoleData below.
			CollectInfoManager.getInstance().collectGameRoleInfo(context, localGameRole, mThridPartyPlatform.getAdverExt(), mThridPartyPlatform.channelExtData(context),null);
			//登录上报时，拉取红包资格
			if ("3".equals(localGameRole.getType())) {
				try {
					// Each request has its own try, so a failing rebate fetch does not stop the
					// picture-popup request.
					RebateManger.getInstance().getRebateAct(mActivity, localGameRole);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					PicPopupManager.getInstance().requestPicPopup(mActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// On repackaged builds the third-party reference receives the role, which is the
			// default instance when no separate one was loaded.
			mThridPartyPlatform.setRoleData(context, localGameRole);
		}else{
			mDefaultPlatform.setRoleData(context, localGameRole);
		}

		//在线时长上报
		if("3".equals(localGameRole.getType())){
			onlineUpload((Activity) context, localGameRole);
		}

		if ("3".equals(localGameRole.getType())) {
			PopupReportManager.getInstance().setRoleBean(localGameRole);
			// uploadUserInfo parses the level as an integer, so a non-numeric level throws out of
			// setRoleData and skips the assist SDK report below.
			uploadUserInfo(localGameRole.getRoleid(),localGameRole.getServer_id(),localGameRole.getLevel());
		}

		try{
			JSONObject roleInfo = new JSONObject();
			roleInfo.put("event",localGameRole.getType());
			roleInfo.put("roleid",localGameRole.getRoleid());
			roleInfo.put("level",localGameRole.getLevel());
			roleInfo.put("server_id",localGameRole.getServer_id());
			roleInfo.put("roleCreateTime",localGameRole.getRoleCreateTime());
			roleInfo.put("ext",localGameRole.getExt());
			// Sent for every role type. This cast is inside the try, so a non-Activity context
			// only prints the error here.
			AssistSdkManager.getInstance(context).onCollectData((Activity)context,roleInfo);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * The upload interval comes from initResult.getAlive(). The user id is read from
	 * FusionSdkContext each time the callback fires, so uploads after a logout carry null, while
	 * the role and server ids stay fixed from the role given here.
	 */
	private void onlineUpload(final Activity activity, final GameRoleBean roleBean){
		OnlineTimeTask.start(activity, FusionSdkContext.initResult.getAlive(), new OnlineTimeTask.TimeoutListener() {
			@Override
			public void uploadTime(long duration) {
				OnlineTimeManager.getInstance().upload(activity,
						FusionSdkContext.curUserId,
						roleBean.getRoleid(),
						roleBean.getServer_id(),duration);
			}
		});
	}


	private void uploadUserInfo(String registerId,String userServerId,String userLevel){
		LNRoleInfo roleInfo = new LNRoleInfo();
		roleInfo.setRoleId(registerId);
		roleInfo.setServerId(userServerId);
		// Integer.parseInt throws NumberFormatException on values such as "" or "12a", and this
		// method does not catch it.
		roleInfo.setRoleLevel(Integer.parseInt(userLevel));
		LNNotificationsCenterSDK.getInstance().uploadUserInfo(roleInfo);
	}


	public void valroVanExit(final Activity activity, OnExitListener listener){
		LogUtil.Info.i(TAG, "ValroVanExit");
		LNTraceCheckSDK.addTraceInfo(activity,TraceType.GAME_LOG,"valroVanExit","研发调用leNiuExit");
		
		if(isRepackage){
			// The third-party reference is the default instance when no separate one exists, so
			// exit still reaches a platform.
			mThridPartyPlatform.exit(activity, listener);
		}else{
			mDefaultPlatform.exit(activity, listener);
		}
	}
	
	/**
	 * On repackaged builds a charge needs an init result and an Activity context. It then passes
	 * the real-name check, places an order through PayManager and lets OnOrderResponseListener
	 * pick the paying platform. Non-repackaged builds send a JSON of the arguments straight to the
	 * default platform. Failures before the order reach onChargeListener with -104 or -106, when
	 * it is non-null.
	 */
	public void valroVanCharge(final Context context, final String orderId, final String goodName, final long amount, final String serverNo, final String roleName, final String rolelevel, final boolean isFixed, final String extension, String flag, String notifyUrl, final CallbackHandler.OnChargeListener onChargeListener){
		LogUtil.Info.i(TAG, "valrovanCharge");
		Map<String,String> tag = new HashMap<String, String>();
		tag.put("orderId", orderId);
		tag.put("goodName", goodName);
		tag.put("amount", String.valueOf(amount));
		tag.put("serverNo", serverNo);
		tag.put("roleName", roleName);
		tag.put("roleLevel", rolelevel);
		tag.put("isFixed", String.valueOf(isFixed));
		tag.put("extension", extension);
		tag.put("notifyUrl", notifyUrl);
		tag.put("flag", flag);
		LogUtil.Data.iMap(TAG, "charge", tag);
		LogUtil.Info.i(TAG, tag.toString());
		LogUtil.Info.i(TAG, amount + "");

		LNTraceCheckSDK.addTraceInfo(context,TraceType.GAME_LOG,"valroVanCharge","游戏调用leNiuCharge方法:"+tag.toString());
		
		// Without an init result a repackaged charge ends here with -104.
		if(FusionSdkContext.initResult == null && isRepackage){
				if (onChargeListener != null) {
					onChargeListener.onFailure(-104, Constant.Message.NOT_INIT);
				}
				LogUtil.Info.i(TAG, "FusionSdkContext.initResult == null && mIsRepackage");
				return;
		}

		if(isRepackage){
			try{

				if(context instanceof Activity){
					final Activity act = (Activity)context;
					// mServerId from setRoleData wins unless it is null or blank: with mServerId
					// "" and serverNo "s1" the order uses "s1", with mServerId "7" it uses "7".
					// The listener below still receives serverNo for cp_serverNo.
					final String serverstr = mServerId == null ||  "".equals(mServerId.trim()) ? serverNo : mServerId;
					final String roleId = mGameRole == null ? "" : mGameRole.getRoleid();
					
					// Read before the real-name check, so the order uses the values present when
					// the charge was made, not when the check answers.
					String channel_adver = mThridPartyPlatform.getChannelAdver();
					String json_info = mThridPartyPlatform.getJsonInfo();
					// Asynchronous check; the order is placed only inside its callback, once
					// canCharge is true.
					mThridPartyPlatform.isRealNameAndCanCharge(new ThridPartyPlatform.ICanCharge() {
						
						@Override
						public void isRealNameAndCanCharge(boolean canCharge) {
							if (!canCharge) {
								if (onChargeListener != null) {
									onChargeListener.onFailure(-106, Constant.Message.PAY_REQUEST_FAIL);
								}
								return;
							}
							PayManager.getInstance(context).order(context, amount, extension, rolelevel, orderId, goodName, roleId, roleName, serverstr, notifyUrl, flag, new OnOrderResponseListener(act, orderId, goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, onChargeListener), FusionSdkContext.forceDefaultPlatformPay,channel_adver,json_info);
						}
					});
					
				}else if (onChargeListener != null) {
					onChargeListener.onFailure(-106, Constant.Message.PAY_REQUEST_FAIL);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// Only exceptions thrown synchronously inside the try land here; errors inside the
				// real-name callback or the order request do not reach this catch.
				ValroVanFusionException cause = new ValroVanFusionException(-106, Constant.Message.PAY_REQUEST_FAIL, 
						"valroVanCharge, orderId = " + orderId + ", goodName = " + goodName + ", amount = " + amount
								+ ", serverNo = " + serverNo + ", roleName = " + roleName + ", roleLevel = " + rolelevel 
								+ ", isFixed = " + isFixed + ", extendsion = " + extension + ", notifyUrl = " + notifyUrl, e);
				if (onChargeListener != null) {
					onChargeListener.onFailure(cause.getErrorCode(), cause.getMessage());
				}
			} 
		}else{
			// Null strings become ""; amount is written as both cp_amount and gold, order_id
			// repeats the game's order id, and the extension goes under "ext" here but under
			// cp_extension in OnOrderResponseListener. flag and notifyUrl are not sent on this
			// path.
			JsonObject data = new JsonObject();
			data.addProperty("cp_orderId", orderId == null ? "" : orderId);
			data.addProperty("cp_goodName", goodName == null ? "" : goodName);
			data.addProperty("cp_amount", amount);
			data.addProperty("cp_serverNo", serverNo == null ? "" : serverNo);
			data.addProperty("cp_roleName", roleName == null ? "" : roleName);
			data.addProperty("cp_rolelevel", rolelevel == null ? "" : rolelevel);
			data.addProperty("cp_isFixed", isFixed);
			data.addProperty("gold", amount);
			data.addProperty("ext", extension == null ? "" : extension);
			data.addProperty("order_id", orderId == null ? "" : orderId);
			mDefaultPlatform.orderAndPay(context, data, onChargeListener);
		}
		
		
		
		
	}
	
	/**
	 * Checks the name against a sequence of independent ifs. A branch that returns ends the call.
	 * Any other name, including names handled above without a return, then goes to the assist SDK
	 * and to the platform, whose result is returned, or null if either throws. For example,
	 * "bindPhone" opens the bind page and is still forwarded.
	 */
	public Object valroVanInvokeMethod(Activity activity, String methodName, String parameters){
		LogUtil.Info.i(TAG, "invokeMethod=" + methodName);
		LogUtil.Data.i(TAG, "invokeMethodParam=" + parameters);
		LNTraceCheckSDK.addTraceInfo(activity,TraceType.GAME_LOG,"valroVanInvokeMethod","游戏调用leNiuInvokeMethod方法-->methodName:"+methodName+",params:"+parameters);
		if ("sendValrovanUid".equals(methodName)) {
			LogUtil.Info.i(TAG, "params=" + parameters);
			try {
				JSONObject jsonObject = new JSONObject(parameters);
				mValrovanUid = String.valueOf(jsonObject.get("uid"));
				// A missing key throws JSONException, which is printed; the name is then forwarded
				// like any other.
				mRoleId = String.valueOf(jsonObject.get("role_id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		if ("getRecord".equals(methodName)) {
			JSONObject jsonObject = new JSONObject();
			try {
				// Without an init result this throws NullPointerException, which is caught below,
				// so no callback is sent.
				jsonObject.put("record_number",FusionSdkContext.initResult.getRecord_number());
				jsonObject.put("record_number_url",FusionSdkContext.initResult.getRecord_number_url());
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("getChannelLabel".equals(methodName)) {
			CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, null);
			return getChannelLabel(activity);
		}

		if ("getVertifyKey".equals(methodName)) {
			LogUtil.Data.i(TAG, "getVertifyKey=" + getVerifyKey());
			return getVerifyKey();
		}
		
		if ("isVertify".equals(methodName)) {
			LogUtil.Data.i(TAG, "isVertify=" + isVerify());
			return isVerify();
		}
		
		if ("getH5Url".equals(methodName)) {			
			return getH5Url();
		}
		
		if ("bindPhone".equals(methodName)) {
			valroVanBindPhone(activity);
		}
		if ("isNotchScreen".equals(methodName)) {
			return isNotchScreen(activity);
		}

		if ("isEmulator".equals(methodName)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("isEmulator",isEmulator(activity));
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isEmulator(activity);
		}

		if ("isEmulatorSpec".equals(methodName)) {
			return isEmulator(activity);
		}

		if ("getAdId".equals(methodName)) {
			JSONObject jsonObject = new JSONObject();
			try {
				// Returns FusionSdkContext.fusionVer under the key getAdId, both in the callback
				// and as the return value.
				jsonObject.put("getAdId", FusionSdkContext.fusionVer);
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return FusionSdkContext.fusionVer;
		}

		if ("setNotification".equals(methodName)) {
			LogUtil.Info.i(TAG, "本地消息推送---时间段定点推送");
			try {
				// startTime and endTime are parsed as yyyy-MM-dd. A missing key throws
				// JSONException, which is logged, and no notification is set.
				JSONObject jsonObject = new JSONObject(parameters);
				String title = String.valueOf(jsonObject.get("title"));//标题
				String content = String.valueOf(jsonObject.get("content"));//内容
				String startTime = String.valueOf(jsonObject.get("startTime"));//推送开始日期 yyyy-MM-dd
				String endTime = String.valueOf(jsonObject.get("endTime"));//推送结束日期 yyyy-MM-dd
				String pushTime = String.valueOf(jsonObject.get("pushTime"));//推送时间
				LogUtil.Info.i(TAG, "本地消息推送---json获取成功---title："+title
						+"/content："+content+"/startTime："+startTime
						+ "timeChange->"+ AndroidUtil.changeDataToMs(startTime,"yyyy-MM-dd")+"/endTime："+endTime
						+ "timeChange->"+ AndroidUtil.changeDataToMs(endTime,"yyyy-MM-dd")+"/pushTime："+pushTime
						+ "timeChange->"+AndroidUtil.changeTimeToMs(pushTime));

				AndroidUtil.setNotification(activity , title,content ,AndroidUtil.changeDataToMs(startTime,"yyyy-MM-dd"),AndroidUtil.changeDataToMs(endTime,"yyyy-MM-dd"),AndroidUtil.changeTimeToMs(pushTime));
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.Info.i(TAG, "本地消息推送---json转化错误---"+e.toString());
			}
		}

		if ("getPermissionState".equals(methodName)) {
			JSONObject jsonObject = new JSONObject();
			try {
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if("toSetting".equals(methodName)){
		}

		//获取ANDROID_ID
		if ("getAndroid_ID".equals(methodName)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("androidId",AndroidUtil.getAndroid_ID(activity));
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//是否支持扫码打开并登录
		if ("isSupportPc".equals(methodName)) {
			JSONObject jsonObject = new JSONObject();
			try {
				// Throws when there is no init result; the catch then skips the callback.
				jsonObject.put("isSupport", FusionSdkContext.initResult.getIsScan());
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("getChannelParm".equals(methodName)) {
			try {
				// Reloads channel.properties into the shared properties, so keys present in the
				// file replace values set since, such as the ln_fusion_ver from the constructor,
				// for all later platform inits. A key with no value yields null, which org.json's
				// put treats as removal, so ln_appkey is absent from the callback when nothing set
				// it.
				InputStream in = activity.getAssets().open("channel.properties");
				mParamProperties.load(in);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("ln_fusion_ad_ver", mParamProperties.getProperty("ln_fusion_ad_ver"));
					jsonObject.put("ln_appid", mParamProperties.getProperty("ln_appid"));
					jsonObject.put("ln_fusion_ver", mParamProperties.getProperty("ln_fusion_ver"));
					jsonObject.put("ln_fusion_appkey", mParamProperties.getProperty("ln_fusion_appkey"));
					jsonObject.put("ln_appkey", mParamProperties.getProperty("ln_appkey"));
					jsonObject.put("ln_fusion_appid", mParamProperties.getProperty("ln_fusion_appid"));
					jsonObject.put("ln_channel", mParamProperties.getProperty("ln_channel"));
					LogUtil.Info.i(TAG, "LogUtil.Info.i getChannelParm");
					CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}


		if ("getDeviceUUID".equals(methodName)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("uuid",AndroidUtil.getUniqueID(activity));
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Returns the id without a callback, unlike getDeviceUUID.
		if ("getDeviceUUIDSpec".equals(methodName)) {
			return AndroidUtil.getUniqueID(activity);
		}

		if ("isRoot".equals(methodName)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("is_root",AndroidUtil.isDeviceRooted());
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return AndroidUtil.isDeviceRooted();
		}

		if ("getAccessToken".equals(methodName)) {
			JSONObject jsonObject = new JSONObject();
			try {
				// Same null case as getRecord: no callback is sent, and the return below gives "".
				jsonObject.put("access_token",FusionSdkContext.initResult.getAccessToken());
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return FusionSdkContext.initResult != null ? FusionSdkContext.initResult.getAccessToken() : "";
		}

		// Below API 21 this reports "0". For two manufacturers matched by Build.MANUFACTURER the
		// mode is read from system settings, and a missing setting leaves "0"; other devices ask
		// PowerManager. The result is sent as a callback and also returned as "1" or "0".
		if ("isPowerSaveMode".equals(methodName)) {
			boolean isPowerSaving = false;
			PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			LogUtil.e(TAG, "当前设备--" + android.os.Build.MANUFACTURER);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
					LogUtil.e(TAG, "Xiaomi");
					try {
						int value = Settings.System.getInt(activity.getContentResolver(), "POWER_SAVE_MODE_OPEN");
						if (value == 1) {
							isPowerSaving = true;
						}
						LogUtil.e(TAG, "Xiaomi-----" + isPowerSaving + "");
					} catch (Settings.SettingNotFoundException e) {
						LogUtil.e(TAG, "Error");
					}
				} else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
					LogUtil.e(TAG, "Huawei");
					try {
						int value = Settings.System.getInt(activity.getContentResolver(), "SmartModeStatus");
						LogUtil.e(TAG, "Huawei--value:" + value);
						// For this manufacturer only the value 4 counts as power saving; for
						// example, a value of 1 still gives "0".
						if (value == 4) {
							isPowerSaving = true;
						}
						LogUtil.e(TAG, "Huawei-----" + isPowerSaving + "");
					} catch (Settings.SettingNotFoundException e) {
						LogUtil.e(TAG, "Error");
					}
				} else {
					isPowerSaving = powerManager.isPowerSaveMode();
					LogUtil.e(TAG, "isPowerSaving:"+isPowerSaving + "");
				}
			}
			String tfBuff = "0";
			if (isPowerSaving) {
				tfBuff = "1";
			}

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("saveMode",tfBuff);
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The receiver is registered only on the first isPowerSaveMode call of this SdkAgent
			// since onDestroy, on the activity passed to that call, and onDestroy unregisters it.
			// Later changes arrive through BatteryModeReceiver.
			if (!mIsRegBatteryReci) {
				LogUtil.e("SdkAgent", "register battery mode receiver");
				IntentFilter batteryModefilter = new IntentFilter();
				batteryModefilter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
				batteryModefilter.addAction("huawei.intent.action.POWER_MODE_CHANGED_ACTION");
				batteryModefilter.addAction("miui.intent.action.POWER_SAVE_MODE_CHANGED");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					batteryModefilter.addAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
				}
				mBatteryModeReceiver = new BatteryModeReceiver();
				mBatteryModeActivity = activity;
				// From API 33 the receiver is registered with RECEIVER_EXPORTED, which lets
				// broadcasts from outside the app reach it; older versions use the plain call.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					activity.registerReceiver(mBatteryModeReceiver, batteryModefilter, Context.RECEIVER_EXPORTED);
				} else {
					activity.registerReceiver(mBatteryModeReceiver, batteryModefilter);
				}
				mIsRegBatteryReci = true;
			}
			return tfBuff;
		}

		if("is_show_redbate".equals(methodName)){
			LogUtil.e(TAG,"is_show_redbate-is_show_yf:"+FusionSdkContext.is_show_yf);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("is_show_redbate",FusionSdkContext.is_show_yf);
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if("show_redbate".equals(methodName)){
			LogUtil.e(TAG,"研发调用-show_redbate-展开红包界面");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RebateManger.getInstance().showRedBate();
				}
			});
		}

		if ("checkRebateFinish".equals(methodName)) {
			LogUtil.e(TAG,"研发调用-checkRebateFinish-提供研发查询是否有可领取的奖励-"+parameters+"-"+System.currentTimeMillis());
			// Closes the dialogs left by an earlier check before a new request is sent.
			RedBateGetDialog.disRedBateDialogs();
			String ext = "";
			try {
				JSONObject jsonObject = new JSONObject(parameters);
				final String type = String.valueOf(jsonObject.get("type"));

				// Only types "1" and "2" send an ext value; every other type sends "".
				if(type.equals("1")||type.equals("2")){
					LogUtil.e(TAG,"当前上报类型需获取透传参数，为等级或累充");
					ext = String.valueOf(jsonObject.get("ext"));
				}else {
					LogUtil.e(TAG,"当前上报类型需获取透传参数，为非等级或累充");
				}

				OkHttpAsyncTask<CheckReBateResponse> task = new OkHttpAsyncTask<CheckReBateResponse>(new IResponse<CheckReBateResponse>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(CheckReBateResponse response) {

						// The codes arrive as strings, so "0" and "1" are compared as text.
						if (response.data.getCode().equals("0")||response.data.getCode() == "0"){
							LogUtil.e("lnsdk","1getIs_finish-"+response.data.getIs_finish());
							if (response.data.getIs_finish().equals("1")||response.data.getIs_finish() == "1") {
								LogUtil.e("lnsdk","2getIs_finish-"+response.data.getIs_finish());
								List<CheckReBateResponse.RedContent> redList = response.data.getContent();
								// Reverses the server list in place, so the dialogs are created
								// from the last entry to the first.
								Collections.reverse(redList);
								LogUtil.e("lnsdk","红包数组长度-"+redList.size());
								for(int i = 0;i < redList.size();i++){
									LogUtil.e("lnsdk","当前数组下标-"+i+"红包数组id-"+redList.get(i).getId()+"-红包数组内容-"+redList.get(i).getDesc());
									RedBateGetDialog redBateGetDialog = new RedBateGetDialog(activity, redList.get(i).getDesc(), RebateManger.getInstance().getReBateFloatView(),redList.get(i).getTk(),response.data.getType(), ResourcesUtil.get().getStyle("MyDialogStyle"));
									redBateGetDialog.show();
									// Each dialog is non-cancelable and is registered so that
									// disRedBateDialogs can close it on the next check.
									redBateGetDialog.setCancelable(false);
									RedBateGetDialog.redBateGetDialogList(redBateGetDialog);
								}
							}else{
								LogUtil.e("lnsdk","getIs_finish为0");
							}
						}else {
							LogUtil.e("lnsdk","判断是否可领取红包接口访问未成功");
						}
					}
					@Override
					public void onError(ValroVanFusionException e) {
						LogUtil.e("lnsdk",e.getMessage());
					}
				},CheckReBateResponse.class,activity);
				task.setCancelAble(false);
				// Sends the rebate token held in FusionSdkContext together with the type and ext
				// parsed above.
				task.execute(NetMsgHandler.createCheckReBateRequest(FusionSdkContext.rebate_tk,type,ext));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if("getLnUnionUid".equals(methodName)){
			LogUtil.e(TAG,"研发调用-getLnUnionUid-小游戏相关接口");
			JSONObject jsonObject = new JSONObject();
			try{
				// When curUserId is null, org.json's put removes the key, so the object has no
				// ln_union_uid. The callback uses fixed labels instead of getChannelLabel, and the
				// same object is returned.
				jsonObject.put("ln_union_uid", FusionSdkContext.curUserId);
				jsonObject.put("ln_fusion_appid",FusionSdkContext.fusionAppId);
				jsonObject.put("ln_fusion_uid",FusionSdkContext.fuUid);
				CallbackHandler.compatCallback("valrovan", "ValroVanPlatform", "getLnUnionUid", jsonObject);
				return jsonObject;
			} catch(Exception e){
				e.printStackTrace();
			}

		}

		if ("isSupportOneTapPay".equals(methodName)) {
			JSONObject jsonObject = new JSONObject();
			// Read from the shared properties with "false" as the default and sent as a string,
			// not a boolean.
			String is_support = mParamProperties.getProperty("is_support_onetap_pay","false");
			try {
				jsonObject.put("isSupportOneTapPay",is_support);
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if("showPermissionDocs".equals(methodName)){

			try {
				JSONObject jsonObject = new JSONObject(parameters);
				// Both title and docs are required; a missing key throws, and no "is_show"
				// callback is sent.
				PermissionManager.getInstance().showPermissionDocsView(activity, jsonObject.getString("title"), jsonObject.getString("docs"));
				JSONObject jb = new JSONObject();
				jb.put("is_show","true");
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jb);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		if("getIpInfo".equals(methodName)){
			LogUtil.i(TAG,"研发调用-getIpInfo");
			JSONObject jsonObject = new JSONObject();
			try{
				// A null ip info is sent as "".
				jsonObject.put("ip_info",FusionSdkContext.ipInfo == null ? "" : FusionSdkContext.ipInfo);
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
			}catch (Exception e){
				e.printStackTrace();
			}
		}


		// These report shortcuts reuse the method name as the report label and pass the parameters
		// unchanged; each is also forwarded at the end.
		if ("sendGameZoneId".equals(methodName)) {
			valroVanReportMethod(activity,"sendGameZoneId",parameters);
		}

		if ("clientEvent".equals(methodName)) {
			valroVanReportMethod(activity,"clientEvent",parameters);
		}

		if ("reportEvent".equals(methodName)) {
			try {
				JSONObject jsonObject = new JSONObject(parameters);
				// Unpacks the event name and properties from the JSON; a bad payload is printed
				// and nothing is reported.
				valroVanReportMethod(activity,jsonObject.getString("event_name"),jsonObject.getString("event_properties"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if("roleCeatePage".equals(methodName)){
			valroVanReportMethod(activity,"roleCeatePage",parameters);
		}

		if("initialize".equals(methodName)){
			valroVanReportMethod(activity,"initialize",parameters);
		}

		if("selectServer".equals(methodName)){
			valroVanReportMethod(activity,"selectServer",parameters);
		}

		if("finishServer".equals(methodName)){
			valroVanReportMethod(activity,"finishServer",parameters);
		}

		if("clearCacheReport".equals(methodName)){
			valroVanReportMethod(activity,"clearCacheReport",parameters);
		}

		if("gameCert".equals(methodName)){
			valroVanReportMethod(activity,"gameCert",parameters);
		}

		if("enterGame".equals(methodName)){
			valroVanReportMethod(activity,"enterGame",parameters);
		}

		if("gameLoadReportEvent".equals(methodName)){
			valroVanReportMethod(activity,"gameLoadReportEvent",parameters);
		}

		if("tutorial_finish".equals(methodName)){
			valroVanReportMethod(activity,"tutorial_finish",parameters);
			// Also calls the public SDK entry with the name gdt_tutorial_finish and the same
			// parameters.
			ValroVanSdk.getInstance(activity).valroVanInvokeMethod(activity, "gdt_tutorial_finish", parameters);
		}

		//桌面快捷方式切换图标
		if("setIconName".equals(methodName)){
			try {
				// The parameters are passed unchanged as the icon name.
				boolean iconResult = IconSwitchUtil.switchToIcon(activity,parameters);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("success",iconResult);
				CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			// The assist SDK sees every name that reaches this point before the platform does.
			AssistSdkManager.getInstance(activity).invokeMethod(activity,methodName,parameters);
			if(isRepackage){
					return mThridPartyPlatform.invokeMethod(activity, methodName, parameters);
			}else{
					return mDefaultPlatform.invokeMethod(activity, methodName, parameters);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Exceptions are printed and swallowed, so the listener may not be called when the platform
	 * throws.
	 */
	public void valroVanVerifiMobile(Context context, OnVerifiMobileListener onVerifiMobileListener){
		LNTraceCheckSDK.addTraceInfo(context,TraceType.GAME_LOG,"valroVanVerifiMobile","研发调用leNiuVerifiMobile");
		try{
			if(isRepackage){
				mThridPartyPlatform.verifiMobile(context, onVerifiMobileListener);
			}else{
				mDefaultPlatform.verifiMobile(context, onVerifiMobileListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void valroVanBindPhone(Activity activity){
		LNTraceCheckSDK.addTraceInfo(activity,TraceType.GAME_LOG,"valroVanBindPhone","研发调用leNiuBindPhone");
		if(isRepackage == false){
			return;
		}
		
		// Without a logged-in user only a log line is written; the game receives no callback.
		if(FusionSdkContext.curUserId == null){
			LogUtil.Info.i(TAG, "Invalid login token");
		}else{
			valrovanOpenWeb(activity, "lnSdkUrl://uc/user/bind");
		}	
		
	}

	/**
	 * On repackaged builds with a successful init, the URL is first sent to the server and the
	 * returned address is opened; on a network error a toast is shown and the given URL opens
	 * instead. In every other case the given URL opens directly.
	 */
	public void valrovanOpenWeb(final Activity activity, final String url) {
		LNTraceCheckSDK.addTraceInfo(activity,TraceType.GAME_LOG,"valrovanOpenWeb","研发调用leniuOpenWeb:"+url);
		
		if(isRepackage){
			if (FusionSdkContext.isInitSucc()) {
				OkHttpAsyncTask<RediretUrlResponse> task = new OkHttpAsyncTask<RediretUrlResponse>(new IResponse<RediretUrlResponse>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(RediretUrlResponse t) {
						FloatWebViewActivity.start(activity, t.data.getUrl());
					}

					@Override
					public void onError(ValroVanFusionException cause) {
						Toast.makeText(activity, Constant.Message.HTTP_CONNECT_ERROR, Toast.LENGTH_SHORT).show();
						FloatWebViewActivity.start(activity, url);
					}
				}, RediretUrlResponse.class, activity);

				task.execute(NetMsgHandler.createRedirectUrlRequest(url));
			}else{
				FloatWebViewActivity.start(activity, url);
			}
		}else{
			FloatWebViewActivity.start(activity, url);
		}
		
	}
	
	/**
	 * Non-repackaged builds always report the fixed label "valrovan".
	 */
	public String getChannelLabel(Activity activity){
		// On repackaged builds the label is the ln_channel value loaded in the constructor, which
		// falls back to "valrovan" when the key is absent.
		String channelLable;
		if (isRepackage) {
			channelLable = FusionSdkContext.channel;
		}else{ 
			channelLable = "valrovan";
		}
		LNTraceCheckSDK.addTraceInfo(activity,TraceType.GAME_LOG,"getChannelLabel","研发调用getChannelLabel:"+channelLable);
		return channelLable;
	}

	public boolean isNotchScreen(Activity activity){
		LNTraceCheckSDK.addTraceInfo(activity,TraceType.GAME_LOG,"isNotchScreen","研发调用isNotchScreen:"+DisplayAdapter.hasNotch(activity));
		// hasNotch is evaluated twice, once for the trace text and once for the result.
		return DisplayAdapter.hasNotch(activity);
	}

	public boolean isEmulator(Activity activity){
		LNTraceCheckSDK.addTraceInfo(activity,TraceType.GAME_LOG,"isEmulator","研发调用isEmulator:"+AndroidUtil.isEmulator(activity));
		return AndroidUtil.isEmulator(activity);
	}

	public String getVerifyKey() {
		LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext,TraceType.GAME_LOG,"getVerifyKey","研发调用getVerifyKey:"+(FusionSdkContext.initResult == null ? "" :FusionSdkContext.initResult.getVertifyKey()));
		// Gives "" while there is no init result.
		return FusionSdkContext.initResult != null ? FusionSdkContext.initResult.getVertifyKey() : "";
	}
	
	public boolean isVerify(){
		LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext,TraceType.GAME_LOG,"isVerify","研发调用isVerify:"+(FusionSdkContext.initResult != null && FusionSdkContext.initResult.isVertify()));
		return FusionSdkContext.initResult != null && FusionSdkContext.initResult.isVertify();
	}
	
	public String getH5Url(){
		LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext,TraceType.GAME_LOG,"getH5Url","研发调用getH5Url:"+(FusionSdkContext.initResult == null ? "" : FusionSdkContext.initResult.getH5Url()));
		// Gives "" while there is no init result, like getVerifyKey.
		return FusionSdkContext.initResult != null ? FusionSdkContext.initResult.getH5Url() : "";
	}
	
	/**
	 * Snapshot of the charge arguments. serverNo here is the caller's value, not the server id
	 * chosen for the order request.
	 */
	private class OnOrderResponseListener implements IResponse<OrderResponse>{
		Context context;
		String orderId;
		String goodName;
		long amount;
		String serverNo, roleName, rolelevel;
		boolean isFixed;
		String extension;
		OnChargeListener onChargeListener;
		
		public OnOrderResponseListener(Context context, String orderId, String goodName, long amount, String serverNo,
									   String roleName, String rolelevel,
									   boolean isFixed, String extension, OnChargeListener onChargeListener) {
			super();
			this.context = context;
			this.orderId = orderId;
			this.goodName = goodName;
			this.amount = amount;
			this.serverNo = serverNo;
			this.roleName = roleName;
			this.rolelevel = rolelevel;
			this.isFixed = isFixed;
			this.extension = extension;
			this.onChargeListener = onChargeListener;
		}

		@Override
		public void onStart() {
			
		}

		/**
		 * Adds the cp_ fields to the server's order data in place, wraps the game's listener, then
		 * routes by check_pay and the init result. The two init-then-pay branches exist because
		 * initThirdOrLnSdk skips the third party when openLogin and openPay are both false, and
		 * skips the default platform when both are true.
		 */
		@Override
		public void onComplete(OrderResponse t) {
			
			JsonObject jsonObject = t.getData();
			jsonObject.addProperty("cp_orderId", this.orderId == null ? "" : this.orderId);
			jsonObject.addProperty("cp_goodName", this.goodName == null ? "" : this.goodName);
			jsonObject.addProperty("cp_amount", amount);
			jsonObject.addProperty("cp_serverNo", this.serverNo == null ? "" : this.serverNo);
			jsonObject.addProperty("cp_roleName", this.roleName == null ? "" : this.roleName);
			jsonObject.addProperty("cp_rolelevel", this.rolelevel == null ? "" : this.rolelevel);
			jsonObject.addProperty("cp_isFixed", isFixed);
			jsonObject.addProperty("cp_extension", extension == null ? "" : extension);

			// "1" from the server means the third-party platform pays; any other value means the
			// default platform pays.
			final boolean checkPay = "1".equals(jsonObject.get("check_pay").getAsString());

			final OnChargeListener cl = onChargeListener;
			// Replaces the field, so onError and the branches below report through the wrapper; a
			// success then also sends the order id and amount to the assist SDK.
			onChargeListener = new OnChargeListener() {
				@Override
				public void onSuccess(PayResult result) {
					if (cl!=null){
						cl.onSuccess(result);
					}
					try {
						JSONObject payDetail = new JSONObject();
						payDetail.put("order_id",jsonObject.get("order_id").getAsString());
						// cp_amount is the long added above, read back as text: an amount of 600
						// becomes "600".
						payDetail.put("amount",jsonObject.get("cp_amount").getAsString());
						// The cast needs an Activity; valroVanCharge creates this listener only
						// for an Activity context.
						AssistSdkManager.getInstance(context).onPay((Activity) context,payDetail);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int errorCode, String errorMsg) {
					if (cl!=null){
						cl.onFailure(errorCode, errorMsg);
					}
				}
			};
			//第三方平台充值
			if(checkPay && (FusionSdkContext.initResult.isOpenLogin() || FusionSdkContext.initResult.isOpenPay())){
				// checkPay with at least one of openLogin or openPay set: the third party was
				// initialised at init time, so it pays at once.
				LogUtil.Info.i(TAG, "mThridPartyPlatform.charge");
				mThridPartyPlatform.orderAndPay(context, jsonObject, onChargeListener);

			//第三方平台充值，未初始化则进行初始化
			}else if(checkPay && (!FusionSdkContext.initResult.isOpenLogin() && !FusionSdkContext.initResult.isOpenPay())){
				LogUtil.Info.i(TAG, "mThridPartyPlatform.init and charge");
				// checkPay with both flags off: the third party was not initialised, so it is
				// initialised here with the shared properties and pays on success.
				mThridPartyPlatform.init((Activity)context, mParamProperties, new OnInitListener() {
					
					@Override
					public void onSuccess() {
						mThridPartyPlatform.orderAndPay(context, jsonObject, onChargeListener);
					}
					
					@Override
					public void onFailure(int code, String msg) {
						if (onChargeListener != null) {
							onChargeListener.onFailure(code, msg);
						}						
					}
				});
				//自身平台充值
			}else if(!checkPay && (!FusionSdkContext.initResult.isOpenLogin() || !FusionSdkContext.initResult.isOpenPay())){
				LogUtil.Info.i(TAG, "mValroVanPlatform.charge");
				// No checkPay and at least one flag off: the default platform was initialised at
				// init time and pays at once.
				mDefaultPlatform.orderAndPay(context, jsonObject, onChargeListener);
			}else if(!checkPay && FusionSdkContext.initResult.isOpenLogin() && FusionSdkContext.initResult.isOpenPay()){
				LogUtil.Info.i(TAG, "mValroVanPlatform.init and charge");
				// No checkPay and both flags on: the default platform was skipped at init, so it
				// is initialised here before paying.
				mDefaultPlatform.init((Activity)context, mParamProperties, new OnInitListener() {

					@Override
					public void onSuccess() {
						mDefaultPlatform.orderAndPay(context, jsonObject, onChargeListener);
					}

					@Override
					public void onFailure(int code, String msg) {
						if (onChargeListener != null) {
							onChargeListener.onFailure(code, msg);
						}
					}

				});
			}else{
				LogUtil.Info.i(TAG, Constant.Message.NO_PAYMENT);
				if (onChargeListener != null) {
					onChargeListener.onFailure(-103, Constant.Message.NO_PAYMENT);
				}
			}
		}

		/**
		 * Before onComplete has run, this goes straight to the game's listener with the request's
		 * code and message.
		 */
		@Override
		public void onError(ValroVanFusionException cause) {
			if (onChargeListener != null) {
				onChargeListener.onFailure(cause.getErrorCode(), cause.getMessage());
			}
		}
	}

	/**
	 * Sends each power-save change as an isPowerSaveMode callback labelled "valrovan", whatever
	 * getChannelLabel would return. Two vendor actions carry the state in extras, an int state or
	 * a boolean, and a change without that extra sends nothing. Of the other actions, only the
	 * standard POWER_SAVE_MODE_CHANGED sends a callback, with the mode read from PowerManager.
	 */
	public class BatteryModeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String tfBuff = "0";
			LogUtil.e(TAG, intent.getAction());
			if (intent.getAction().equals("huawei.intent.action.POWER_MODE_CHANGED_ACTION")) {
				Bundle bundle = intent.getExtras();
				if(bundle != null && bundle.containsKey("state")){
					int state = intent.getExtras().getInt("state");
					// Only state 1 means on; for example, 0 or 2 gives "0".
					boolean isShowPowerDialog  = state == 1;
					if (isShowPowerDialog) {
						tfBuff = "1";
					}
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("saveMode",tfBuff);
						CallbackHandler.compatCallback("valrovan","SdkAgent","isPowerSaveMode",jsonObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (bundle != null) {
					LogUtil.e(TAG, "华为省电模式开启：" + bundle.getInt("state"));
				}
			} else if (intent.getAction().equals("miui.intent.action.POWER_SAVE_MODE_CHANGED")) {
				Bundle bundle = intent.getExtras();
				if(bundle !=null && bundle.containsKey("POWER_SAVE_MODE_OPEN")){
					boolean isOpen = intent.getExtras().getBoolean("POWER_SAVE_MODE_OPEN");
					if(isOpen){
						tfBuff = "1";
					}
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("saveMode",tfBuff);
						CallbackHandler.compatCallback("valrovan","SdkAgent","isPowerSaveMode",jsonObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (bundle != null) {
					LogUtil.e(TAG, "小米省电模式开启：" + bundle.getBoolean("POWER_SAVE_MODE_OPEN"));
				}

			} else {

				boolean isPowerSaving = false;
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				String action = intent.getAction();
				LogUtil.e("SdkAgent", "onReceive action : " + action);
				if ("android.os.action.POWER_SAVE_MODE_CHANGED".equals(action) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					isPowerSaving = powerManager.isPowerSaveMode();
					if (isPowerSaving) {
						tfBuff = "1";
					}
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("saveMode",tfBuff);
						CallbackHandler.compatCallback("valrovan","SdkAgent","isPowerSaveMode",jsonObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The log shows "0" also when no callback was sent.
			LogUtil.e(TAG,"powersavechange:isPowerSaveMode- " + tfBuff);
		}
	}

	/**
	 * Joins the two platform inits that the server result may require, and calls the game's
	 * listener once both sides have finished. The finish flags belong to each request; the
	 * SdkAgent succ/need flags outlive it and are what valroVanLogin checks.
	 */
	private class OnInitResponseListener implements IResponse<InitResult>{
		
		Activity activity;
		OnInitListener initListener;
		
		/**
		 * The finish flags start false for each request and are set by each side's callback, or
		 * set up front for a side that is skipped.
		 */
		private volatile boolean mValroVanInitFinish = false;
		/**
		 * mErrorCode and mErrorMsg hold the last failure from either side, so when both sides fail
		 * the game sees the code of whichever failed last.
		 */
		private int mErrorCode;
		private String mErrorMsg;
		private volatile boolean mThridPartInitFinish = false;
				
		public OnInitResponseListener(Activity activity, OnInitListener initListener) {
			super();
			this.activity = activity;
			this.initListener = initListener;
		}


		@Override
		public void onStart() {
			
		}

		/**
		 * The server init failed: a failure event is reported and the listener receives the error.
		 * No platform is initialised, and the SdkAgent flags are left unchanged.
		 */
		@Override
		public void onError(ValroVanFusionException cause) {

			valroVanReportMethod(activity,"clientEvent","{\"event\":\"fusion_sdk_init_fail\", \"data\":{\"level\":\"0\", \"power\": \"0\"}}");

			if(initListener != null){
				initListener.onFailure(cause.getErrorCode(), cause.getMessage());
			}
		}

		@Override
		public void onComplete(final InitResult t) {

			// The success event is reported before the platform inits start.
			valroVanReportMethod(activity,"clientEvent","{\"event\":\"fusion_sdk_init_succ\", \"data\":{\"level\":\"0\", \"power\": \"0\"}}");

			// Posted to the UI thread; the protocol version is saved before the platforms are
			// initialised.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ProtocolManager.getInstance().saveRemoteVersion(activity,t.getProtocal_version(),t.getProtocal_url());
					initThirdOrLnSdk(t);
				}
			});

		}

		/**
		 * With openLogin and openPay both false, only the default platform inits and the third
		 * side is marked done; with both true, only the third party inits and the default side is
		 * marked done. With exactly one true, both start, and the listener answers when the second
		 * finishes, with success only if both succeeded.
		 */
		private void initThirdOrLnSdk(InitResult t){

			// Set before the platform inits start. valroVanLogin lets a login through while this is
			// true instead of starting a second init.
			mIniting = true;
			if(!t.isOpenLogin() || !t.isOpenPay()){
				if (!t.isOpenLogin() && !t.isOpenPay()) {
					mThridPartInitSucc = true;
					mThridPartInitFinish = true;
					mThridPartyNeedInit = false;
				}
				mDefaultPlatform.init(activity, mParamProperties, new OnInitListener() {

					@Override
					public void onSuccess() {
						mIniting = false;
						mValroVanInitFinish = true;
						mValroVanInitSucc = true;
						// If the other side is still running, neither branch fires; that side's
						// callback reports later.
						if (mThridPartInitFinish && mThridPartInitSucc) {
							initListener.onSuccess();
						}else if (mThridPartInitFinish && !mThridPartInitSucc) {
							initListener.onFailure(mErrorCode, mErrorMsg);
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						mErrorCode = code;
						mErrorMsg = msg;
						mValroVanInitSucc = false;
						mValroVanInitFinish = true;
						mIniting = false;
						// A failure waits for the other side before reporting, so each request
						// answers the listener once, provided each platform calls back once.
						if (mThridPartInitFinish) {
							initListener.onFailure(mErrorCode, mErrorMsg);
						}
					}

				});
			}

			if(t.isOpenLogin() || t.isOpenPay()){
				if (t.isOpenLogin() && t.isOpenPay()) {
					mValroVanInitSucc = true;
					mValroVanInitFinish = true;
					mValroVanNeedInit = false;
				}
				//第三方初始化
				mThridPartyPlatform.init(activity, mParamProperties, new OnInitListener() {

					@Override
					public void onSuccess() {
						mIniting = false;
						mThridPartInitSucc = true;
						mThridPartInitFinish = true;
						if (mValroVanInitFinish && mValroVanInitSucc) {
							initListener.onSuccess();
						}else if (mValroVanInitFinish && !mValroVanInitSucc) {
							initListener.onFailure(mErrorCode, mErrorMsg);
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						mIniting = false;
						mErrorCode = code;
						mErrorMsg = msg;
						mThridPartInitSucc = false;
						mThridPartInitFinish = true;
						if (mValroVanInitFinish) {
							initListener.onFailure(mErrorCode, mErrorMsg);
						}
					}

				});
			}
			// Runs right after the platform inits are started, whatever their outcome; errors are
			// printed and ignored.
			try {
				//上报给模拟器管理类进行处理
				EmulatorManager.getInstance().reportDeviceInfo(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	
}
