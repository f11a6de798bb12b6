/*
 * Maps a reply whose data carries a single web address to open.
 */
package com.valrovan.sdk.dto;

/**
 * 网页跳转地址返回
 */
public class RediretUrlResponse extends BaseResponse {

    public Data data;

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
