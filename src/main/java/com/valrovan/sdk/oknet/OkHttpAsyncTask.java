/*
 * Runs one HTTP POST per task on a shared thread pool and delivers a typed response to an
 * IResponse listener. onPreExecute registers the task in the static httpTaskStack and calls
 * onStart; doInBackground posts through OkHttpUtil, trims the body, reads ret and msg via
 * BaseResponse, then parses the full type on success. Failures are not thrown but kept in
 * mValroVanException and isNetWorkError for onPostExecute. onPostExecute unregisters the task and
 * then delivers the result, offers a retry dialog for network failures, or reports the stored
 * exception.
 */
package com.valrovan.sdk.oknet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valrovan.sdk.common.BaseAsyncTask;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.exception.ParseJsonException;
import com.valrovan.sdk.util.GsonUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.MCrypt;
import com.valrovan.sdk.util.StringUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求的异步Task(okhttp)
 *
 * @param <Result> 返回结果
 */
public class OkHttpAsyncTask<Result extends BaseResponse> extends BaseAsyncTask<BaseRequest, Void, Result> {

    private static final String TAG = "OkHttpAsyncTask";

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
     * Class handed to Gson for the second parse; the result is cast unchecked to Result, so it
     * should match the listener's type.
     */
    private Class<?> rspClazz;
    private IResponse<Result> mResponseListener;
    /**
     * Together with isNetWorkError, decides whether a null result shows the retry dialog or goes
     * straight to onError.
     */
    private boolean isShowNetworkError = true;
    private boolean isNetWorkError = false; // 是否为网络原因引发的异常
    /**
     * Selects which OkHttpUtil method sends the request, and whether the SDK decryption step runs.
     */
    private InterfaceType interfaceType = InterfaceType.SDK; // 接口类型

    /**
     * Defaults to SDK endpoints with the network error dialog enabled.
     */
    public OkHttpAsyncTask(IResponse<Result> responseListener, Class clazz, Context context) {
        super(context);
        rspClazz = clazz;
        mResponseListener = responseListener;
        interfaceType = InterfaceType.SDK;
    }

    public OkHttpAsyncTask(IResponse<Result> responseListener, Class clazz, Context context, boolean isShowNetworkError) {
        super(context);
        this.isShowNetworkError = isShowNetworkError;
        rspClazz = clazz;
        mResponseListener = responseListener;
        interfaceType = InterfaceType.SDK;
    }

    /**
     * Used by the retry button to rebuild a task with the same listener, class, flags and endpoint
     * type.
     */
    public OkHttpAsyncTask(IResponse<Result> responseListener, Class clazz, Context context, boolean isShowNetworkError, InterfaceType interfaceType) {
        super(context);
        this.isShowNetworkError = isShowNetworkError;
        rspClazz = clazz;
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
        // Starts empty, so if no case assigns it the trimmed json is also empty.
        String result = "";
        switch (interfaceType) {
            case SDK:
                result = OkHttpUtil.getInstance(mContext).doPost(request);
                // Decryption applies only to SDK responses and only when the request asks for
                // encryption.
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
        // Drops anything after the last closing brace; for example, a body of {"ret":0} followed
        // by a newline gives lastIndexOf 8 and keeps the first 9 characters. With no brace,
        // lastIndexOf is -1 and the result is empty; a null body throws here and becomes
        // ParseJsonException -101 carrying the URL and raw body.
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
        httpTaskStack.remove(this);
        mValroVanException = new HttpAccessException(-102, Constant.Message.HTTP_CANCEL);
    }

    @Override
    protected void onPreExecute() {
        // The task is registered before its work starts, so stopAllHttpTask can reach it while the
        // request is in flight.
        super.onPreExecute();
        httpTaskStack.add(this);
        if (mResponseListener != null) {
            mResponseListener.onStart();
        }
    }

    @Override
    protected Result doInBackground(BaseRequest... requests) {
        super.doInBackground(requests);
        // Only the first request is used; execute always passes exactly one.
        BaseRequest request = requests[0];
        mRequest = request;
        String json = "";
        try {
            json = doHttpPost(request);
            // The first parse reads only ret and msg to pick a branch. Success needs ret 0 and a
            // non-blank msg. For example, ret 5 with msg "denied" gives HttpAccessException(5,
            // "denied"). ret 0 with a blank msg gives ParseJsonException -99. None of these count
            // as network errors.
            BaseResponse baseResponse = GsonUtil.getInstance().parse(BaseResponse.class, json);
            if (baseResponse.ret == 0 && !StringUtils.isBlank(baseResponse.msg)) {
                Result result = (Result) GsonUtil.getInstance().parse(rspClazz, json);
                isNetWorkError = false;
                // A task cancelled during the request returns null instead of its parsed result.
                return isCancelled() ? null : result;
            } else if (!StringUtils.isBlank(baseResponse.msg)) {
                mValroVanException = new HttpAccessException(baseResponse.ret, baseResponse.msg);
                isNetWorkError = false;
                return null;
            } else {
                mValroVanException = new ParseJsonException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
                isNetWorkError = false;
                return null;
            }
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
     * A cached pool shared by every instance of this class; execute runs each task here.
     */
    public static ExecutorService executorService = Executors.newCachedThreadPool();

    public void execute(final BaseRequest request) {
        //指定线程池执行
        executeOnExecutor(executorService, new BaseRequest[]{request});
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // The task leaves the registry before any callback, so a retry started from the dialog is
        // tracked only as the new task.
        httpTaskStack.remove(this);
        if (result != null && mResponseListener != null) {
            // 1.得到正常结果
            mResponseListener.onComplete(result);
        } else if (result == null && isShowNetworkError && isNetWorkError) {
            // 2.网络异常
            new AlertDialog.Builder(mContext)
                    .setTitle(Constant.Message.HTTP_TIPS_TITLE)
                    .setMessage(Constant.Message.HTTP_TIPS_MESSAGE)
                    .setPositiveButton(Constant.Message.HTTP_TIPS_RETRY, new DialogInterface.OnClickListener() {
                        // Retry builds a fresh task from the stored request; the new task
                        // registers itself and calls onStart again.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OkHttpAsyncTask<Result> okHttpAsyncTask = new OkHttpAsyncTask<Result>(
                                    mResponseListener, rspClazz, mContext, isShowNetworkError, interfaceType);
                            okHttpAsyncTask.execute(mRequest);
                        }
                    })
                    .setNegativeButton(Constant.Message.HTTP_TIPS_CANCEL, new DialogInterface.OnClickListener() {
                        // Declining the retry reports the stored exception, the same outcome as
                        // when the dialog is disabled.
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
     * A set rather than a stack: tasks are added in onPreExecute and removed in onPostExecute or
     * onCancelled.
     */
    public static Set<OkHttpAsyncTask<?>> httpTaskStack = new HashSet<>();

    /**
     * Asks every registered task to cancel without interrupting it, then empties the set, so later
     * removals find nothing.
     */
    public static void stopAllHttpTask() {
        for (OkHttpAsyncTask<?> task :
                httpTaskStack) {
            task.cancel(false);
        }
        httpTaskStack.clear();
    }

}
