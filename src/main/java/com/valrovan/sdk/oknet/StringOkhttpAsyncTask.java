/*
 * Sends a POST on a shared thread pool and hands the trimmed response text straight to an
 * IResponse<String> listener, without reading ret or msg. Its lifecycle matches the typed task:
 * register and call onStart, post in the background while storing any failure in
 * mValroVanException and isNetWorkError, then unregister and deliver the result, a retry dialog or
 * onError. Its task set and pool are separate static fields, so stopAllHttpTask here cancels only
 * string tasks.
 */
package com.valrovan.sdk.oknet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valrovan.sdk.common.BaseAsyncTask;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.exception.ParseJsonException;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.MCrypt;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求的异步Task(okhttp)，返回字符串结果
 */
public class StringOkhttpAsyncTask extends BaseAsyncTask<BaseRequest, Void, String> {
    private static final String TAG = "StringOkhttpAsyncTask";

    public enum InterfaceType {
        SDK, //sdk接口
        PC, //平台后台的接口
        ADV //广告联盟接口
    }

    public static int retryTimesLimit = 2;

    private BaseRequest mRequest;
    // Http请求过程中的异常
    private ValroVanFusionException mValroVanException = new ValroVanFusionException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
    /**
     * Receives the raw text on success, or the stored exception on failure.
     */
    private IResponse<String> mResponseListener;
    private boolean isShowNetworkError = true;
    /**
     * Only the HttpAccessException catch sets this true; every other path resets it to false.
     */
    private boolean isNetWorkError = false; // 是否为网络原因引发的异常
    /**
     * Chooses the OkHttpUtil call; only SDK responses can be decrypted.
     */
    private InterfaceType interfaceType = InterfaceType.SDK;

    /**
     * Uses SDK endpoints and shows the network error dialog by default.
     */
    public StringOkhttpAsyncTask(IResponse<String> responseListener, Context context) {
        super(context);
        mResponseListener = responseListener;
        interfaceType = InterfaceType.SDK;
    }

    public StringOkhttpAsyncTask(IResponse<String> responseListener, Context context, boolean isShowNetworkError) {
        super(context);
        this.isShowNetworkError = isShowNetworkError;
        mResponseListener = responseListener;
        interfaceType = InterfaceType.SDK;
    }

    /**
     * The retry path uses this constructor so the new task keeps the same flags and endpoint type.
     */
    public StringOkhttpAsyncTask(IResponse<String> responseListener, Context context, boolean isShowNetworkError, InterfaceType interfaceType) {
        super(context);
        this.isShowNetworkError = isShowNetworkError;
        mResponseListener = responseListener;
        this.interfaceType = interfaceType;
    }

    /**
     * http请求
     *
     * @param request
     * @throws HttpAccessException
     * @throws ParseJsonException
     */
    protected String doHttpPost(BaseRequest request) throws HttpAccessException, ParseJsonException {
        String result = "";
        switch (interfaceType) {
            case SDK:
                result = OkHttpUtil.getInstance(mContext).doPost(request);
                // Decryption happens before trimming, so the brace search runs on the plaintext.
                if (request.isNeedEncrypt()) {
                    result = MCrypt.decrypt(result);
                }
                break;
            case PC:
                result = OkHttpUtil.getInstance(mContext).doCpPost(request);
                break;
            case ADV:
                result = OkHttpUtil.getInstance(mContext).doIpV6Post(request);
                break;
            default:
                break;
        }
        // For example, a body of {"a":1} followed by trailing bytes keeps only up to the last
        // brace. A body with no brace yields an empty string, which still counts as success below.
        String json = "";
        try {
            //取最后一个 } 符号之前的json
            json = result.substring(0, result.lastIndexOf("}") + 1);
        } catch (Exception e) {
            throw new ParseJsonException(-101, Constant.Message.HTTP_JSON_ERROR, request.getApiUrl() + ", " + result, e);
        }
        LogUtil.Network.i(TAG + "-response", json);
        return json;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Unregistering and setting the -102 cancel error keeps the registry limited to live
        // tasks.
        httpTaskStack.remove(this);
        mValroVanException = new HttpAccessException(-102, Constant.Message.HTTP_CANCEL);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Registration happens before the request, so stopAllHttpTask can find this task
        // mid-flight.
        httpTaskStack.add(this);
        if (mResponseListener != null) {
            mResponseListener.onStart();
        }
    }

    @Override
    protected String doInBackground(BaseRequest... requests) {
        super.doInBackground(requests);
        BaseRequest request = requests[0];
        // The request is kept so the retry dialog can resend it unchanged.
        mRequest = request;
        String json = "";
        try {
            json = doHttpPost(request);
            // No content check: any trimmed body, even an empty one, is a success unless the task
            // was cancelled.
            isNetWorkError = false;
            return isCancelled() ? null : json;
        } catch (HttpAccessException e) {
            e.printStackTrace();
            mValroVanException = e;
            isNetWorkError = true;
        } catch (ParseJsonException e) {
            mValroVanException = e;
            isNetWorkError = false;
        } catch (Exception e) {
            e.printStackTrace();
            mValroVanException = new HttpAccessException(-99, Constant.Message.HTTP_UNKNOW_ERROR, request.getApiUrl() + ", " + json, e);
            isNetWorkError = false;
        }
        return null;
    }


    /**
     * A separate cached pool from the typed task's pool, shared by every string task.
     */
    public static ExecutorService executorService = Executors.newCachedThreadPool();

    public void execute(final BaseRequest request) {
        //指定线程池执行
        executeOnExecutor(executorService, new BaseRequest[]{request});
    }

    /**
     * The first branch needs both a result and a listener; a result with no listener falls to the
     * last branch, which then does nothing.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        httpTaskStack.remove(this);
        if (result != null && mResponseListener != null) {
            // 1.得到正常结果
            mResponseListener.onComplete(result);
        } else if (result == null && isShowNetworkError && isNetWorkError) {
            // 2.网络异常,是否重试？
            new AlertDialog.Builder(mContext)
                    .setTitle(Constant.Message.HTTP_TIPS_TITLE)
                    .setMessage(Constant.Message.HTTP_TIPS_MESSAGE)
                    .setPositiveButton(Constant.Message.HTTP_TIPS_RETRY, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A new task is needed because this one has finished; it registers
                            // itself and calls onStart again.
                            StringOkhttpAsyncTask okHttpAsyncTask = new StringOkhttpAsyncTask(
                                    mResponseListener, mContext, isShowNetworkError, interfaceType);
                            okHttpAsyncTask.execute(mRequest);
                        }
                    })
                    .setNegativeButton(Constant.Message.HTTP_TIPS_CANCEL, new DialogInterface.OnClickListener() {
                        // Declining the retry reports the exception stored by doInBackground.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mResponseListener != null) {
                                mResponseListener.onError(mValroVanException);
                            }
                        }
                    }).show();
        } else {
            // 3.其他异常
            if (mResponseListener != null) {
                mResponseListener.onError(mValroVanException);
            }
        }
    }

    /**
     * Tracks string tasks that have started and not yet finished or been cancelled.
     */
    public static Set<StringOkhttpAsyncTask> httpTaskStack = new HashSet<>();

    /**
     * Cancels each tracked task without interrupting it and clears the set; the typed task's set
     * is untouched.
     */
    public static void stopAllHttpTask() {
        for (StringOkhttpAsyncTask task :
                httpTaskStack) {
            task.cancel(false);
        }
        httpTaskStack.clear();
    }

}
