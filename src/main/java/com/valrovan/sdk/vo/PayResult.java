/*
 * Holds the amount in fen as a long and the order identifier of a payment; the setters take values
 * as given, with no range or null check.
 */
package com.valrovan.sdk.vo;

/**
 * 支付结果
 */
public class PayResult {

    // 支付金额（分）
    private long amount;
    // 支付标识（订单号）
    private String payIdentify;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getPayIdentify() {
        return payIdentify;
    }

    public void setPayIdentify(String payIdentify) {
        this.payIdentify = payIdentify;
    }
}
