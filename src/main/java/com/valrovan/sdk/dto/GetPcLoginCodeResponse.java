/*
 * Maps the reply holding the code a PC client uses to log in; QrManager.getPcLoginCode requests
 * it.
 */
package com.valrovan.sdk.dto;

/**
 * PC 登录码返回
 */
public class GetPcLoginCodeResponse extends BaseResponse {

    public Data data;

    public static class Data {
        private String pc_login_code;

        public String getPc_login_code() {
            return pc_login_code;
        }
    }
}
