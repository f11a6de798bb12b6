/*
 * Stand-in for the official ValroVan sign-in/billing SDK (com.valrovan.official), which is not part
 * of this repository. The paid answer of Api.valroVanCharge.
 */
package com.valrovan.official.vo;

public class PayResult {

    private final long amount;
    private final String payIdentify;

    public PayResult(long amount, String payIdentify) {
        this.amount = amount;
        this.payIdentify = payIdentify;
    }

    public long getAmount() {
        return amount;
    }

    public String getPayIdentify() {
        return payIdentify;
    }
}
