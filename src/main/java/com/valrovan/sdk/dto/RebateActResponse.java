/*
 * Maps the red-packet activity reply read by RebateManger: is_show 1 turns the entry on, tk is the
 * role's token and url is the page to open.
 */
package com.valrovan.sdk.dto;

/**
 * 红包活动返回
 */
public class RebateActResponse extends BaseResponse {

    public Data data;

    public static class Data {
        private int is_show;
        private String tk;
        private String url;

        public int getIs_show() {
            return is_show;
        }

        public String getTk() {
            return tk;
        }

        public String getUrl() {
            return url;
        }
    }
}
