/*
 * Maps an order status reply with two int states, one for payment and one for delivery.
 */
package com.valrovan.sdk.dto;

/**
 * 订单状态返回，1 为成功
 */
public class OrderStatusResponse extends BaseResponse {

    public Data data;

    public static class Data {
        /**
         * A missing key leaves the value 0, which is not the success value 1.
         */
        private int pay_status;
        private int send_status;

        public int getPay_status() {
            return pay_status;
        }

        public int getSend_status() {
            return send_status;
        }
    }
}
