/*
 * Keeps data as an untyped Gson JsonObject instead of a fixed class, so its keys are read by name.
 */
package com.valrovan.sdk.dto;

import com.google.gson.JsonObject;

/**
 * 下单返回，data 含 order_id、check_pay、ext、gold
 */
public class OrderResponse extends BaseResponse {

    private JsonObject data;

    public JsonObject getData() {
        return data;
    }
}
