/*
 * Pairs an order with the identifiers of the paying user for a report; both parts are public
 * fields set through the constructors, with no copying or checks.
 */
package com.valrovan.sdk.zhitou.dto;

/**
 * 智投上报所需的订单与用户信息
 */
public class ZhitouInfo {

    public OrderInfo orderInfo;

    public ValrovanInfo valrovanInfo;

    public ZhitouInfo(OrderInfo orderInfo, ValrovanInfo valrovanInfo) {
        this.orderInfo = orderInfo;
        this.valrovanInfo = valrovanInfo;
    }

    /**
     * An int amount in fen holds at most 2147483647, about 21.47 million yuan per order.
     */
    public static class OrderInfo {
        public String orderId;
        // 金额，单位：分
        public int amount;
        public String goodName;

        public OrderInfo(String orderId, int amount, String goodName) {
            this.orderId = orderId;
            this.amount = amount;
            this.goodName = goodName;
        }
    }

    /**
     * Three separate ids are passed in order (valrovanUnionId, funsionAppId, unionId); as they are
     * all Strings, swapping two arguments still compiles.
     */
    public static class ValrovanInfo {
        public String valrovanUnionId;
        public String funsionAppId;
        public String unionId;

        public ValrovanInfo(String valrovanUnionId, String funsionAppId, String unionId) {
            this.valrovanUnionId = valrovanUnionId;
            this.funsionAppId = funsionAppId;
            this.unionId = unionId;
        }
    }
}
