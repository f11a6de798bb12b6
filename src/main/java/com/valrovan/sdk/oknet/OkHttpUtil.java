/*
 * Sends a request object to the server as a POST form and returns the response body text. One
 * lazily created instance owns a single OkHttpClient with 15-second connect and read timeouts. All
 * three public post methods run the same blocking post, so they must be called off the main
 * thread; doIpV6Post also stores the body it gets back.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.util.GsonUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.zhitou.ZhitouManager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 以表单提交请求对象的字段，返回响应体
 */
public class OkHttpUtil {

    private static final String TAG = "OkHttpUtil";

    private static OkHttpUtil sInstance;

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static synchronized OkHttpUtil getInstance(Context context) {
        if (sInstance == null) {
            // The context argument is not used by the instance.
            sInstance = new OkHttpUtil();
        }
        return sInstance;
    }

    public String doPost(BaseRequest request) throws HttpAccessException {
        return post(request);
    }

    public String doCpPost(BaseRequest request) throws HttpAccessException {
        return post(request);
    }

    public String doIpV6Post(BaseRequest request) throws HttpAccessException {
        String body = post(request);
        FusionSdkContext.ipInfo = body;
        return body;
    }

    private String post(BaseRequest request) throws HttpAccessException {
        // The host is read from ZhitouManager on each call, so a host change applies to the next
        // request.
        String url = ZhitouManager.getZhitouHost().url + request.getApiUrl();
        FormBody.Builder form = new FormBody.Builder();
        // Gson serializes the request's fields, and a nested object such as FormRequest's params
        // map is spread into top-level fields. For example, params {"app_id":"1"} is posted as
        // app_id=1 alongside the request's other plain fields.
        JsonObject fields = GsonUtil.getInstance().getGson().toJsonTree(request).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            // 嵌套的参数表展开为同级字段
            if (field.getValue().isJsonObject()) {
                for (Map.Entry<String, JsonElement> param : field.getValue().getAsJsonObject().entrySet()) {
                    form.add(param.getKey(), param.getValue().getAsString());
                }
            } else {
                form.add(field.getKey(), field.getValue().getAsString());
            }
        }
        LogUtil.Network.i(TAG + "-request", url + " " + fields);
        Request httpRequest = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = mClient.newCall(httpRequest).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status becomes an HttpAccessException that carries the status code,
                // for example 404.
                throw new HttpAccessException(response.code(), "HTTP " + response.code(), url, null);
            }
            return response.body().string();
        } catch (IOException e) {
            // I/O failures such as a timeout are reported with code -100, with the cause attached.
            throw new HttpAccessException(-100, e.getMessage(), url, e);
        }
    }
}
