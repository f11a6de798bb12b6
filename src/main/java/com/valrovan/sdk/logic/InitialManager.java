/*
 * Drives the SDK's start-up network calls: an optional activate request, and the init request that
 * fills FusionSdkContext.initResult. Both init variants check four required FusionSdkContext
 * fields, then send the init request either at once with the cloud-phone OAID or once
 * OaidGetterHelper returns an OAID, and also fire a separate IPv6 lookup request. On a successful
 * init the result is stored, the caller's listener is told, bug info is uploaded, and a background
 * thread computes the source MD5 before the update check runs on the main thread.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oaid.OaidGetterHelper;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.CloudUtils;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.vo.InitResult;

/**
 * 初始化管理类
 *
 */
public class InitialManager {

    private static InitialManager sInstance;

    /**
     * The context argument is not used; every call returns the same instance.
     */
    public static synchronized InitialManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InitialManager();
        }
        return sInstance;
    }

    private InitialManager() {

    }

    /**
     * Sends the activate request only when SdkAgent.isRepackage() is true, otherwise does nothing;
     * the task has a null listener, so its outcome is never reported.
     */
    public void activate(final Context context) {

        if(SdkAgent.isRepackage()){
            final OkHttpAsyncTask<BaseResponse> request = new OkHttpAsyncTask<BaseResponse>(null, BaseResponse.class, context, false);
            request.setCancelAble(false);
            // On a cloud phone the OAID comes from AndroidUtil.getCloudOaid and the request starts
            // at once; elsewhere it waits for the asynchronous OAID lookup.
            if (CloudUtils.isCloudPhone()) {
                LogUtil.e("lnsdk", "activate---云机状态-" + AndroidUtil.getCloudOaid(context));
                request.execute(NetMsgHandler.createActivateRequest(context , AndroidUtil.getCloudOaid(context)));
            } else {
                LogUtil.e("lnsdk", "非云机状态-获取oaid");
                OaidGetterHelper.getOaid(context, new OaidGetterHelper.OaidGetterListener() {
                    @Override
                    public void callback(final String oaid) {
                        // AsyncTask allows execute only once and throws IllegalStateException on a
                        // second call, so a repeat OAID callback is ignored once the task has left
                        // PENDING.
                        if (request.getStatus() == AsyncTask.Status.PENDING) {
                            request.execute(NetMsgHandler.createActivateRequest(context, oaid));
                        }
                    }
                });
            }
        }
    }

    /**
     * 初始化SDK
     *
     * @param context           上下文
     * @param clientVerExt      广告扩展信息
     * @param channelExt        渠道扩展信息
     * @param responseListener
     */
    public void init(final Context context, final String clientVerExt, final String channelExt,
                     final IResponse<InitResult> responseListener) {

        LogUtil.i("InitialManager","start getSourceMd5(context, false)");
        // Runs synchronously with false before any check, so this work happens even when a
        // required field is empty; a successful init later repeats it with true on a background
        // thread.
        AndroidUtil.getSourceMd5(context, false);
        LogUtil.i("InitialManager","getSourceMd5(context, false) end");

        // The four fields are checked in this order and only the first empty one is reported, each
        // with code -109 and its own message; for example an empty fusionAppKey yields
        // INIT_NO_APPSECRET even if fusionAppId is also empty. A failed check sends no request,
        // the IPv6 lookup included.
        if (StringUtils.isEmpty(FusionSdkContext.fusionAppKey)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPSECRET));
            return;
        }
        if (StringUtils.isEmpty(FusionSdkContext.fusionAppId)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPID));
            return;
        }
        if (StringUtils.isEmpty(FusionSdkContext.fusionVer)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_AD));
            return;
        }
        if (StringUtils.isEmpty(FusionSdkContext.fusionAdVer)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_ADVERSION));
            return;
        }

        final OkHttpAsyncTask<InitResponse> initTask = new OkHttpAsyncTask<InitResponse>(new IResponse<InitResponse>() {

            @Override
            public void onStart() {
                if(null != responseListener)
                    responseListener.onStart();
            }

            @Override
            public void onComplete(InitResponse ret) {
                InitResult initResult = InitResult.parse(ret);

                // Stored before the listener is called, so code run from
                // responseListener.onComplete can already read FusionSdkContext.initResult.
                FusionSdkContext.initResult = initResult;

                if (null != responseListener) {
                    responseListener.onComplete(initResult);
                }
                // Runs only after a successful init and after the caller's listener has returned.
                CollectInfoManager.getInstance().uploadBugInfo(context);

                // Bound to the main looper so the update check runs on the main thread whichever
                // thread calls onComplete.
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                // getSourceMd5(context, true) runs off the main thread, then the update check is
                // posted back to the main looper after it finishes.
                Thread sourceMd5Thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.getSourceMd5(context,true);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppCompatUpdateManager.getInstance().checkUpdate(context);
                            }
                        });
                    }
                });

                sourceMd5Thread.start();

            }

            @Override
            public void onError(ValroVanFusionException e) {
                if (null != responseListener)
                    responseListener.onError(e);
            }
        }, InitResponse.class, context, false);

        initTask.setCancelAble(false);
        // On the non-cloud path execution waits for the OAID callback, so init can return before
        // the request has started.
        if (CloudUtils.isCloudPhone()) {
            LogUtil.e("lnsdk", "init---云机状态-" + AndroidUtil.getCloudOaid(context));
            initTask.execute(NetMsgHandler.createInitRequest(context , AndroidUtil.getCloudOaid(context), clientVerExt, channelExt));
        } else {
            OaidGetterHelper.getOaid(context, new OaidGetterHelper.OaidGetterListener() {
                @Override
                public void callback(final String oaid) {
                    // Skips a repeat OAID callback once the init request has started.
                    if (initTask.getStatus() == AsyncTask.Status.PENDING) {
                        initTask.execute(NetMsgHandler.createInitRequest(context, oaid, clientVerExt, channelExt));
                    }
                }
            });
        }

        // Independent of the init task: it has a null listener, uses InterfaceType.ADV and starts
        // without waiting for the OAID, so it may finish before or after init.
        OkHttpAsyncTask<BaseResponse> getIPTask = new OkHttpAsyncTask<BaseResponse>(null, BaseResponse.class,
                context, false, OkHttpAsyncTask.InterfaceType.ADV);
        getIPTask.execute(NetMsgHandler.createGetIPv6Request(context));

    }

    /**
     * 初始化SDK
     *
     * @param context           上下文
     * @param clientVerExt      广告扩展信息
     * @param channelExt        渠道扩展信息
     * @param responseListener
     */
    public void initWithLoadingUi(final Context context, final String clientVerExt, final String channelExt, final IResponse<InitResult> responseListener) {
        // 校验
        if (StringUtils.isEmpty(FusionSdkContext.fusionAppKey)) {
            // Same checks in the same order as init, but each failure also shows a short Toast
            // with the matching TIPS text after onError, so this method needs a thread with a
            // Looper; unlike init it does not call getSourceMd5(context, false) first.
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPSECRET));
            Toast.makeText(context, Constant.Message.INIT_NO_APPSECRET_TIPS, Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(FusionSdkContext.fusionAppId)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPID));
            Toast.makeText(context, Constant.Message.INIT_NO_APPID_TIPS, Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(FusionSdkContext.fusionVer)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_AD));
            Toast.makeText(context, Constant.Message.INIT_NO_AD_TIPS, Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(FusionSdkContext.fusionAdVer)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_ADVERSION));
            Toast.makeText(context, Constant.Message.INIT_NO_ADVERSION_TIPS, Toast.LENGTH_SHORT).show();
            return;
        }

        final OkHttpAsyncTask<InitResponse> initTask = new OkHttpAsyncTask<InitResponse>(new IResponse<InitResponse>() {

            @Override
            public void onStart() {
                if(null != responseListener)
                    responseListener.onStart();
            }

            @Override
            public void onComplete(InitResponse ret) {
                InitResult initResult = InitResult.parse(ret);
                FusionSdkContext.initResult = initResult;
                if (null != responseListener)
                    responseListener.onComplete(initResult);
                CollectInfoManager.getInstance().uploadBugInfo(context);

                final Handler mainHandler = new Handler(Looper.getMainLooper());
                Thread sourceMd5Thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.getSourceMd5(context,true);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppCompatUpdateManager.getInstance().checkUpdate(context);
                            }
                        });
                    }
                });
                sourceMd5Thread.start();

            }

            @Override
            public void onError(ValroVanFusionException e) {

                if (null != responseListener) {
                    responseListener.onError(e);
                }
            }
        }, InitResponse.class, context, true);

        // The task is built with true and made cancelable, where init uses false for both; the
        // callbacks otherwise match init's.
        initTask.setCancelAble(true);
        if (CloudUtils.isCloudPhone()) {
            LogUtil.e("lnsdk", "initWithLoadingUi---云机状态-" + AndroidUtil.getCloudOaid(context));
            initTask.execute(NetMsgHandler.createInitRequest(context , AndroidUtil.getCloudOaid(context), clientVerExt , channelExt));
        } else {
            OaidGetterHelper.getOaid(context, new OaidGetterHelper.OaidGetterListener() {
                @Override
                public void callback(final String oaid) {
                    if (initTask.getStatus() == AsyncTask.Status.PENDING) {
                        initTask.execute(NetMsgHandler.createInitRequest(context, oaid, clientVerExt, channelExt));
                    }
                }
            });
        }

        OkHttpAsyncTask<BaseResponse> getIPTask = new OkHttpAsyncTask<BaseResponse>(null, BaseResponse.class,
                context, false, OkHttpAsyncTask.InterfaceType.ADV);
        getIPTask.execute(NetMsgHandler.createGetIPv6Request(context));
    }

}
