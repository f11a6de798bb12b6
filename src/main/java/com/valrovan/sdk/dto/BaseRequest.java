/*
 * Carries the target address of a request alongside its parameters.
 */
package com.valrovan.sdk.dto;

/**
 * 请求基类：子类自己的字段即请求参数，以表单形式提交到 apiUrl
 */
public class BaseRequest {

    /**
     * transient, so Gson and Java serialization skip it and it stays out of the serialized
     * parameters.
     */
    private transient String apiUrl;

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /**
     * 返回内容是否加密
     */
    public boolean isNeedEncrypt() {
        // false here; a subclass overrides it to mark an encrypted reply.
        return false;
    }
}
