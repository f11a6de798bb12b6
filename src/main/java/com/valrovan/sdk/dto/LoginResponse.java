/*
 * Maps the fusion login reply; ThridPartyPlatform.doFusionSdkLogin copies union_uid, fu_uid,
 * account and token from data into FusionSdkContext.
 */
package com.valrovan.sdk.dto;

/**
 * 融合登录返回
 */
public class LoginResponse extends BaseResponse {

    public Data data;

    public static class Data {
        private String union_uid;
        private String fu_uid;
        private String account;
        private String token;
        /**
         * Not read by doFusionSdkLogin; a missing key leaves it 0.
         */
        private int is_new_user;

        public String getUnion_uid() {
            return union_uid;
        }

        public String getFu_uid() {
            return fu_uid;
        }

        public String getAccount() {
            return account;
        }

        public String getToken() {
            return token;
        }

        public int getIs_new_user() {
            return is_new_user;
        }
    }
}
