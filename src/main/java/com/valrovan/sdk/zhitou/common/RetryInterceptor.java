/*
 * Repeats a failing OkHttp request, making at most four attempts in all.
 */
package com.valrovan.sdk.zhitou.common;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求失败（连接异常或非2xx）时重试，最多 MAX_RETRY 次
 */
public class RetryInterceptor implements Interceptor {

    private static final int MAX_RETRY = 3;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        IOException failure = null;
        // i runs from 0 to 3, giving the first try plus three retries; a non-2xx answer on the
        // last try is returned as it is.
        for (int i = 0; i <= MAX_RETRY; i++) {
            try {
                Response response = chain.proceed(request);
                if (response.isSuccessful() || i == MAX_RETRY) {
                    return response;
                }
                // Closed so that its connection is released before the next attempt.
                response.close();
            } catch (IOException e) {
                failure = e;
            }
        }
        // Reached only when the final attempt threw, so failure is set at this point.
        throw failure;
    }
}
