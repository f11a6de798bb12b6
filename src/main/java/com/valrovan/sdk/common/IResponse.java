package com.valrovan.sdk.common;

import com.valrovan.sdk.exception.ValroVanFusionException;

/**
 * 请求结果回调
 *
 * @param <T> 结果类型
 */
public interface IResponse<T> {

    void onStart();

    void onComplete(T t);

    void onError(ValroVanFusionException e);
}
