/*
 * Reports attribution events (activate, register, login, order and payment steps) through
 * ReportEventModel, and on payment success posts a signed form to a server whose answer decides
 * which amounts are handed back to the caller's listener. One shared instance holds the endpoint
 * URL, signing ticket, debug flag, a main-thread Handler and a map of orders already submitted.
 * init or setApiVersion should run before reporting; until then the V1 path on the host chosen
 * from FusionSdkContext.host is used. Payment success flows purchaseSuccess, report, then either a
 * timed retry or processUploadFlag, reportOrder and scheduleOrderReport, ending in backSuccess,
 * which calls the listener on the main thread. After destroy, pending work is dropped and the
 * listener is no longer called.
 */
package com.valrovan.sdk.zhitou;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.util.Md5Util;
import com.valrovan.sdk.zhitou.common.OrderCheckManager;
import com.valrovan.sdk.zhitou.common.RetryInterceptor;
import com.valrovan.sdk.zhitou.common.RetryManager;
import com.valrovan.sdk.zhitou.common.ZhitouHost;
import com.valrovan.sdk.zhitou.dto.ZhitouInfo;
import com.valrovan.sdk.zhitou.dto.ZhitouResponse;
import com.valrovan.sdk.zhitou.event.ReportEventModel;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every public entry point ends in reportHasOrder or reportHasvOrder, each tagged with an integer
 * event type; only the payment-success path sends its own HTTP request.
 */
public class ZhitouManager {
    private static final String TAG = ZhitouManager.class.getSimpleName();

    // API版本
    public enum ApiVersion {
        V1,
        V2
    }

    /**
     * Created lazily by getInstance and never replaced, so init settings and the order map persist
     * across calls.
     */
    private static ZhitouManager INSTANCE;

    /**
     * One of these two paths is appended to the host URL whenever init gets no explicit URL, or
     * setApiVersion runs.
     */
    private static final String ZHITOU_API_V1 = "/api/sdk/JudgeIsUploadByZhiTou.php";
    private static final String ZHITOU_API_V2 = "/api/sdk/JudgeIsUploadByZhiTouV2.php";

    /**
     * Flag sent with each event: "0" for client-side steps, "1" once the payment request has been
     * sent or answered.
     */
    private static final String ZHITOU_NO = "0";
    private static final String ZHITOU_YES = "1";

    /**
     * Used by signMd5 unless init receives a non-empty ticket.
     */
    private static final String DEFAULT_TICKET = "YOUR_TICKET";
    private String mTicket;

    private String mZhitouUrl;
    private boolean mIsDebug;
    private ApiVersion mApiVersion;

    // 防止重复通知服务端记录订单交易成功
    private final ConcurrentHashMap<String, Boolean> mOrderReportMap;

    /**
     * Bound to the main looper so listener callbacks and retries run on the UI thread; set to null
     * by destroy and never recreated.
     */
    private Handler mHandler;

    /**
     * 上报订单成功回调
     */
    public interface ReportPurchaseListener {
        /**
         * @param orderId 订单号
         * @param vmoney  金额（分）
         * @param goodId  商品名称
         * @return 实际处理的金额（分）
         */
        int onSuccess(String orderId, int vmoney, String goodId);
    }

    public static ZhitouManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ZhitouManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ZhitouManager();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Looks up FusionSdkContext.host in the known host table, falling back to the default host
     * when the key is absent.
     */
    public static ZhitouHost.Host getZhitouHost() {
        return ZhitouHost.HOSTS.containsKey(FusionSdkContext.host)
                ? ZhitouHost.HOSTS.get(FusionSdkContext.host)
                : ZhitouHost.getDefault();
    }

    /**
     * Private so getInstance is the only way in; the URL starts as the V1 path on the resolved
     * host.
     */
    private ZhitouManager() {
        mTicket = DEFAULT_TICKET;
        mApiVersion = ApiVersion.V1;
        mOrderReportMap = new ConcurrentHashMap<>();
        mHandler = new Handler(Looper.getMainLooper());
        mZhitouUrl = getZhitouHost().url + ZHITOU_API_V1;   // 默认使用V1版本
    }

    /**
     * 设置接口版本（可在运行时动态切换）
     * @param apiVersion 接口版本
     */
    public void setApiVersion(ApiVersion apiVersion) {
        // Rebuilds the URL from the host, so a custom URL passed to init is replaced here.
        mApiVersion = apiVersion;
        mZhitouUrl = getZhitouHost().url + getApiPath();
        if (mIsDebug) {
            LogUtil.d(TAG, "setApiVersion: " + mApiVersion + ", new url: " + mZhitouUrl);
        }
    }

    /**
     * 根据当前版本返回API路径
     */
    private String getApiPath() {
        // mApiVersion must not be null here, because switching on a null enum throws
        // NullPointerException.
        switch (mApiVersion) {
            case V2:
                return ZHITOU_API_V2;
            case V1:
            default:
                return ZHITOU_API_V1;
        }
    }

    /**
     * 初始化
     *
     * @param url        联牛服务端订单判定手动档接口地址
     * @param ticket     签名
     * @param isDebug    是否打印log
     * @param apiVersion 接口版本（V1: /api/sdk/JudgeIsUploadByZhiTou.php, V2: /api/sdk/JudgeIsUploadByZhiTouV2.php）
     */
    public void init(String url, String ticket, boolean isDebug, ApiVersion apiVersion) {
        // The version is stored even when a URL is given, so a later setApiVersion call uses it.
        mIsDebug = isDebug;
        mApiVersion = apiVersion;

        // 如果传入了url则使用传入的，否则根据版本自动拼接
        if (!TextUtils.isEmpty(url)) {
            // An explicit URL is used verbatim and is not checked against the chosen version.
            mZhitouUrl = url;
        } else {
            mZhitouUrl = getZhitouHost().url + getApiPath();
        }

        // Null or empty keeps the previous ticket, so a second init without a ticket does not
        // reset signing.
        if (!TextUtils.isEmpty(ticket)) {
            mTicket = ticket;
        }

        if (isDebug) {
            LogUtil.d(TAG, "init zhitouUrl=" + mZhitouUrl + ", apiVersion=" + apiVersion);
        }
    }

    /**
     * 激活
     *
     * @param activity
     * @param adverExt 广告渠道
     */
    public void activate(Activity activity, String adverExt) {
        // Activation, register and login log event types 1, 2 and 3 with no order id and amount 0.
        reportNoOrder(activity, ZHITOU_NO, adverExt, 1);
    }

    /**
     * 注册
     *
     * @param activity
     * @param adverExt 广告渠道
     */
    public void register(Activity activity, String adverExt) {
        reportNoOrder(activity, ZHITOU_NO, adverExt, 2);
    }

    /**
     * 登录
     *
     * @param activity
     * @param adverExt 广告渠道
     */
    public void login(Activity activity, String adverExt) {
        reportNoOrder(activity, ZHITOU_NO, adverExt, 3);
    }

    /**
     * 下单
     *
     * @param activity
     * @param zhitouInfo
     * @param adverExt   广告渠道
     */
    public void purchase(Activity activity, ZhitouInfo zhitouInfo, String adverExt) {
        // Logs event 5 for the order only; it does not touch the report map or contact the server.
        reportHasOrder(activity, zhitouInfo.orderInfo.orderId, zhitouInfo.orderInfo.amount, ZHITOU_NO, adverExt, 5);
    }

    // 智投-H5订单支付成功
    public void purchaseSuccessByWeb(Activity activity, ZhitouInfo zhitouInfo, String adverExt, ReportPurchaseListener reportPurchaseListener) {
        // 取消轮询
        OrderCheckManager.getInstance().cancel(zhitouInfo.orderInfo.orderId);

        // 支付流程事件上报
        reportHasOrder(activity, zhitouInfo.orderInfo.orderId, zhitouInfo.orderInfo.amount, ZHITOU_NO, adverExt, 10);

        // 支付成功回调
        purchaseSuccess(activity, zhitouInfo, adverExt, reportPurchaseListener);
    }

    /**
     * 用于webview获取订单支付等情况
     *
     * @param activity
     * @param zhitouInfo
     * @param adverExt
     * @param reportPurchaseListener
     */
    public void purchaseCheck(final Activity activity, final ZhitouInfo zhitouInfo, final String adverExt, final ReportPurchaseListener reportPurchaseListener) {
        // Captured as finals because the status callbacks run later and need them.
        final String orderId = zhitouInfo.orderInfo.orderId;
        final int money = zhitouInfo.orderInfo.amount;
        OrderCheckManager.getInstance().checkOrderStatusRetry(activity, orderId, orderId, 3, new OrderCheckManager.OrderStatusListener() {
            // Event 8 is logged for every status callback; the success path runs only when
            // isErrorCode is true, after polling for the order is cancelled.
            @Override
            public void onStatus(boolean isErrorCode, boolean isPayed) {
                // 支付流程事件上报
                reportHasOrder(activity, orderId, money, ZHITOU_NO, adverExt, 8);
                if (isErrorCode) {
                    OrderCheckManager.getInstance().cancel(zhitouInfo.orderInfo.orderId);
                    // 支付成功回调
                    purchaseSuccess(activity, zhitouInfo, adverExt, reportPurchaseListener);
                }
            }

            // A failed check logs event 9 and never reaches purchaseSuccess.
            @Override
            public void onError(ValroVanFusionException fe) {
                // 支付流程事件上报
                reportHasOrder(activity, orderId, money, ZHITOU_NO, adverExt, 9);
            }
        });
    }

    /**
     * 自定义-未带订单信息上报
     *
     * @param activity
     * @param adverExt 广告渠道
     * @param eventType 事件类型
     */
    public void customNoOrder(Activity activity, String adverExt, int eventType) {
        // Same as the fixed lifecycle events but with a caller-chosen event type.
        reportNoOrder(activity, ZHITOU_NO, adverExt, eventType);
    }

    /**
     * 自定义-带订单信息上报
     *
     * @param activity
     * @param orderId
     * @param adverExt 广告渠道
     * @param eventType 事件类型
     */
    public void custom(Activity activity, String orderId, String adverExt, int eventType) {
        // Amount is always 0 here, whatever the order's real value.
        reportHasOrder(activity, orderId, 0, ZHITOU_NO, adverExt, eventType);
    }

    /**
     * 支付成功回调
     *
     * @param activity
     * @param zhitouInfo
     */
    private void purchaseSuccess(final Activity activity, final ZhitouInfo zhitouInfo, final String adverExt, final ReportPurchaseListener reportPurchaseListener) {
        // Each order id is sent to the server at most once per map lifetime; repeats only log
        // event 19.
        final String orderId = zhitouInfo.orderInfo.orderId;
        if (!mOrderReportMap.containsKey(orderId)) {
            // The same timestamp goes in the form and into the signature so the server can
            // recompute the sign.
            String timestamp = String.valueOf(System.currentTimeMillis());
            // Event type is fixed at "4" and money is sent in cents as given by the order info.
            FormBody requestBody = new FormBody.Builder()
                    .add("ln_uid", zhitouInfo.valrovanInfo.valrovanUnionId)//联牛统一用户id
                    .add("app", zhitouInfo.valrovanInfo.funsionAppId)//联牛AppID
                    .add("user_id", zhitouInfo.valrovanInfo.unionId)//渠道用户id
                    .add("order_id", zhitouInfo.orderInfo.orderId)//订单号
                    .add("money", String.valueOf(zhitouInfo.orderInfo.amount))//充值金额,单位:"分"
                    .add("event_type", "4")//事件类型，固定值：4
                    .add("time", timestamp)//时间戳，单位:"毫秒"
                    .add("sign", signMd5(zhitouInfo.valrovanInfo.unionId, timestamp))//鉴权md5签名
                    .add("method", "main")
                    .add("version", "3.0")
                    .add("os_type", "android")//操作系统标识
                    .build();

            final Request request = new Request.Builder()
                    .url(mZhitouUrl)
                    .post(requestBody)
                    .build();

            if (mIsDebug) {
                LogUtil.d(TAG, "purchaseSuccess:" + request.toString());
            }

            // Marked false before sending so a repeat call during sending takes the duplicate
            // branch.
            mOrderReportMap.put(orderId, false);

            try {
                report(activity, zhitouInfo, request, 0, adverExt, reportPurchaseListener);
                // report only enqueues the call, so true means the request was queued, not that
                // the server answered; if report throws, the entry stays false and repeats log
                // "0".
                mOrderReportMap.put(orderId, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (mIsDebug) {
                LogUtil.d(TAG, "orderId：" + orderId + ", is exist.");
            }
            // Duplicates report the zhitou flag from the map: "1" if the first send was queued,
            // "0" if it threw.
            if (Boolean.TRUE.equals(mOrderReportMap.get(orderId))) {
                reportHasOrder(activity, orderId, 0, ZHITOU_YES, adverExt, 19);
            } else {
                reportHasOrder(activity, orderId, 0, ZHITOU_NO, adverExt, 19);
            }
        }
    }


    /**
     * reportTime counts attempts for this order, starting at 0, and bounds the 100001 retry loop.
     */
    private void report(
            final Activity activity, final ZhitouInfo zhitouInfo, final Request request, final int reportTime,
            final String adverExt, final ReportPurchaseListener reportPurchaseListener) {
        final String orderId = zhitouInfo.orderInfo.orderId;
        final int money = zhitouInfo.orderInfo.amount;
        final String goodid = zhitouInfo.orderInfo.goodName;

        // Event 18 is logged before every attempt, including retries.
        reportHasOrder(activity, orderId, money, ZHITOU_NO, adverExt, 18);
        // A fresh client with RetryInterceptor is built per attempt.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new RetryInterceptor()).build();
        // The call is asynchronous; callbacks run on an OkHttp thread, which is why the listener
        // is reached via backSuccess and the main Handler.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure still counts as success for the caller: event 7, then the
                // listener gets the original amount.
                if (mIsDebug) {
                    LogUtil.d(TAG, "onFailure:" + e.toString());
                }
                reportHasOrder(activity, orderId, money, ZHITOU_YES, adverExt, 7);
                backSuccess(activity, orderId, money, goodid, adverExt, reportPurchaseListener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Event 6 marks that some response arrived, before its body is checked.
                reportHasOrder(activity, orderId, money, ZHITOU_YES, adverExt, 6);
                try {
                    String ret = response.body().string();
                    if (mIsDebug) {
                        LogUtil.d(TAG, "ret:" + ret);
                    }

                    // An unparsable body gives null and falls to the invalid-response path, which
                    // still calls the listener.
                    ZhitouResponse zhitouResponse = ZhitouResponse.json2Response(ret);

                    if (zhitouResponse == null) {
                        handleInvalidResponse(activity, orderId, money, goodid, adverExt, reportPurchaseListener);
                        return;
                    }

                    switch (zhitouResponse.code) {
                        case 100001: {
                            // Code 100001 retries every 10 s while reportTime is below 12:
                            // attempts 0 to 11 each schedule one retry, so at most 13 requests are
                            // sent and the 13th such answer logs event 13 and calls the listener
                            // with the original amount.
                            if (reportTime < 12) {
                                reportHasOrder(activity, orderId, money, ZHITOU_YES, adverExt, 17);
                                // After destroy the Handler is null, so no retry is scheduled and
                                // the listener is never called for this order.
                                if (mHandler != null) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            report(activity, zhitouInfo, request, reportTime + 1, adverExt, reportPurchaseListener);
                                        }
                                    }, 10000);
                                }
                            } else {
                                reportHasOrder(activity, orderId, money, ZHITOU_YES, adverExt, 13);
                                backSuccess( activity, orderId, money, goodid, adverExt, reportPurchaseListener);
                            }
                        }
                        break;

                        // Codes 100002 and 100003 log event 16 and end the flow without calling
                        // the listener.
                        case 100002:
                            reportHasOrder(activity, orderId, money, ZHITOU_YES, adverExt, 16);
                            break;

                        case 100003:
                            reportHasOrder(activity, orderId, money, ZHITOU_YES, adverExt, 16);
                            break;

                        default: {
                            // Any other code needs a data block; without it the order is treated
                            // like an invalid response.
                            if (zhitouResponse.data == null) {
                                handleInvalidResponse(activity, orderId, money, goodid, adverExt, reportPurchaseListener);
                                return;
                            }

                            processUploadFlag(activity, orderId, money, goodid, zhitouResponse, adverExt, reportPurchaseListener);
                        }
                        break;
                    }
                } catch (Exception e) {
                    // Any exception while reading or handling the body, including one thrown
                    // deeper in reportOrder, ends in the invalid-response path.
                    e.printStackTrace();
                    handleInvalidResponse(activity, orderId, money, goodid, adverExt, reportPurchaseListener);
                }
            }
        });
    }

    // 处理无效响应
    private void handleInvalidResponse(Activity activity, String orderId, int money, String goodId, String adverExt, ReportPurchaseListener listener) {
        // Logs event 14 and still hands the original order amount to the listener.
        reportHasOrder(activity, orderId, money, ZHITOU_YES, adverExt, 14);
        backSuccess(activity, orderId, money, goodId, adverExt, listener);
    }

    // 处理上传标志
    private void processUploadFlag(Activity activity, String orderId, int money, String goodId,
                                   ZhitouResponse response, String adverExt, ReportPurchaseListener listener) {
        // upload_flag picks the event type for each server-listed amount: 1 gives 4, 2 gives 12, 3
        // gives 11; any other value is an invalid response.
        switch (response.data.upload_flag) {
            case 1:
                reportOrder(activity, orderId, money, goodId, response, 4, adverExt, listener);
                break;
            case 2:
                reportOrder(activity, orderId, money, goodId, response, 12, adverExt, listener);
                break;
            case 3:
                reportOrder(activity, orderId, money, goodId, response, 11, adverExt, listener);
                break;
            default:
                handleInvalidResponse(activity, orderId, money, goodId, adverExt, listener);
                break;
        }
    }

    /**
     * Does nothing when destroy has cleared the Handler or the listener is null; then event 20 is
     * not logged either.
     */
    private void backSuccess(final Activity activity, final String orderId, final int money, final String goodId, final String adverExt, final ReportPurchaseListener reportPurchaseListener) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (reportPurchaseListener != null) {
                        // The listener's return value, not the input amount, is what event 20
                        // records.
                        int amount = reportPurchaseListener.onSuccess(orderId, money, goodId);
                        reportHasOrder(activity, orderId, amount, ZHITOU_YES, adverExt, 20);
                    }
                }
            });
        }
    }

    /**
     * Public helper for events without an order: empty order id and amount 0.
     */
    public void reportNoOrder(Activity activity, String isZhiTou, String adverExt, int eventType) {
        reportHasOrder(activity, "", 0, isZhiTou, adverExt, eventType);
    }

    private void reportHasOrder(Activity activity, String orderId, int amount, String isZhiTou, String adverExt, int eventType) {
        reportHasvOrder(activity, orderId, amount, "", 0, isZhiTou, adverExt, eventType);
    }

    /**
     * vorderId and vamount carry a server-provided sub-order; callers without one pass "" and 0.
     */
    private void reportHasvOrder(Activity activity, String orderId, int amount, String vorderId, int vamount, String isZhiTou, String adverExt, int eventType) {
        if (mIsDebug) {
            LogUtil.d(TAG, "reportHasvOrder: orderId:" + orderId + " amount:" + amount + " vorderId:" + vorderId + " vamount:" + vamount + " isZhitou:" + isZhiTou + " adverExt:" + adverExt + " eventType:" + eventType);
        }
        ReportEventModel.reportEventLog(activity, orderId, amount, vorderId, vamount, isZhiTou, eventType, adverExt);
    }

    /**
     * Fans out one listener call per non-zero entry in the server's money list; a null or empty
     * list logs event 15 and the listener is never called.
     */
    private void reportOrder(
            final Activity activity,
            final String orderId,
            final int money,
            final String goodId,
            final ZhitouResponse zhitouResponse,
            final int eventType,
            final String adverExt,
            final ReportPurchaseListener reportPurchaseListener
    ) {
        if (null == zhitouResponse.data.money) {
            reportHasOrder(activity, orderId, money, ZHITOU_YES, adverExt, 15);
            return;
        }

        final int len = zhitouResponse.data.money.size();
        if (len == 0) {
            reportHasOrder(activity, orderId, money, ZHITOU_YES, adverExt, 15);
            return;
        }

        // The three lists are read by the same index, so order_id_list and order_name_list must be
        // at least as long as money; a shorter one throws IndexOutOfBoundsException into
        // onResponse's catch after earlier entries have already been scheduled or run.
        for (int i = 0; i < len; i++) {
            final int vamount = zhitouResponse.data.money.get(i);
            final String vorderId = zhitouResponse.data.order_id_list.get(i);
            final String vgoodId = zhitouResponse.data.order_name_list.get(i);

            scheduleOrderReport(activity, orderId, money, vorderId, vamount, vgoodId, zhitouResponse, eventType, adverExt, reportPurchaseListener, i);
        }
    }

    private void scheduleOrderReport(
            final Activity activity,
            final String orderId,
            final int money,
            final String vorderId,
            final int vamount,
            final String vgoodId,
            final ZhitouResponse zhitouResponse,
            final int eventType,
            final String adverExt,
            final ReportPurchaseListener reportPurchaseListener,
            final int index
    ) {
        // Example: money [600, 0] with ids [a, b] calls the listener once with (a, 600, name of
        // a), while entry b only logs event 15.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (vamount == 0) {
                    reportHasvOrder(activity, orderId, money, vorderId, vamount, ZHITOU_YES, adverExt, 15);
                } else {
                    reportHasvOrder(activity, orderId, money, vorderId, vamount, ZHITOU_YES, adverExt, eventType);
                    backSuccess(activity, vorderId, vamount, vgoodId, adverExt, reportPurchaseListener);
                }
            }
        };

        // With no wait list, or after destroy, each entry runs immediately on the current thread.
        if (zhitouResponse.data.wait_seconds_list == null || zhitouResponse.data.wait_seconds_list.isEmpty() || mHandler == null) {
            runnable.run();
        } else {
            // Each delay counts from now, not from the previous entry; a value of 5 gives 5000 ms,
            // computed in long because of 1000L.
            long delay = zhitouResponse.data.wait_seconds_list.get(index) * 1000L;
            mHandler.postDelayed(runnable, delay);
        }
    }

    /**
     * Concatenates uid, timestamp and ticket with no separator before hashing, e.g. uid "42", time
     * "1000", ticket "t" hashes "421000t".
     */
    private String signMd5(String uid, String timestamp) {
        return Md5Util.getMd5(uid + timestamp + mTicket);
    }

    /**
     * 销毁，释放资源
     */
    public void destroy() {
        // Shuts down RetryManager; calls already queued on OkHttp still deliver callbacks, but
        // these find no Handler.
        RetryManager.getInstance().destroy();

        Handler handler = mHandler;
        if (handler != null) {
            // Removing everything with a null token drops pending 10 s retries, delayed sub-order
            // reports and queued listener posts.
            handler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        // Clearing the map lets the same order id be sent to the server again later.
        mOrderReportMap.clear();
    }
}
