/*
 * Maps the reply to a red-packet eligibility check: a status envelope plus a data object whose
 * content list holds each claimable packet with its id, description and token.
 */
package com.valrovan.sdk.dto;

import java.util.List;

/**
 * 红包奖励是否可领取的返回
 */
public class CheckReBateResponse extends BaseResponse {

    public Data data;

    /**
     * Every field is a String, including is_finish, so callers compare text rather than numbers.
     */
    public static class Data {
        private String code;
        private String is_finish;
        private String type;
        /**
         * Null when the reply has no content key, as Gson leaves absent fields unset.
         */
        private List<RedContent> content;

        public String getCode() {
            return code;
        }

        public String getIs_finish() {
            return is_finish;
        }

        public String getType() {
            return type;
        }

        public List<RedContent> getContent() {
            return content;
        }
    }

    /**
     * 一个可领取的红包
     */
    public static class RedContent {
        private String id;
        private String desc;
        private String tk;

        public String getId() {
            return id;
        }

        public String getDesc() {
            return desc;
        }

        public String getTk() {
            return tk;
        }
    }
}
