/*
 * Maps the online-time report reply: timestamps and durations as longs, the allow flag and type as
 * ints, and a message.
 */
package com.valrovan.sdk.dto;

/**
 * 在线时长上报返回（防沉迷）
 */
public class UploadOnlineResponse extends BaseResponse {

    public Data data;

    public static class Data {
        public long current_time;
        public long online_time;
        public long limit_time;
        public int is_allow_online;
        public String cert_msg;
        public long expire_time;
        public int type;
    }
}
