/*
 * Gives the order-judging answer as public fields that GsonUtil fills from JSON. Callers of
 * json2Response must check the result for null, because any exception during parsing is swallowed
 * after its stack trace is printed.
 */
package com.valrovan.sdk.zhitou.dto;

import com.valrovan.sdk.util.GsonUtil;

import java.util.List;

/**
 * 订单判定接口的返回
 */
public class ZhitouResponse {

    public int code;

    public Data data;

    public static class Data {
        public int upload_flag;
        public List<Integer> money;
        public List<String> order_id_list;
        public List<String> order_name_list;
        public List<Integer> wait_seconds_list;
    }

    /**
     * 解析失败返回 null
     */
    public static ZhitouResponse json2Response(String json) {
        try {
            return GsonUtil.getInstance().parse(ZhitouResponse.class, json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
