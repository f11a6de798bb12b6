/*
 * Maps the init reply: data carries notice texts, login and pay switches, anti-addiction and
 * verification settings, and the protocol version and address.
 */
package com.valrovan.sdk.dto;

/**
 * 初始化返回，由 InitResult.parse 转换
 */
public class InitResponse extends BaseResponse {

    public Data data;

    public static class Data {
        public String login_notice;
        public String pay_notice;
        /**
         * Plain public fields with no getters, so Gson fills them directly and callers read them
         * as they are.
         */
        public int is_open_login;
        public int is_open_pay;
        // 在线时长上报间隔（秒）
        public long alive;
        public String record_number;
        public String record_number_url;
        public String vertify_key;
        public int is_vertify;
        public String h5_url;
        public int is_scan;
        public String access_token;
        public int is_anti_addiction;
        public String protocal_version;
        public String protocal_url;
    }
}
