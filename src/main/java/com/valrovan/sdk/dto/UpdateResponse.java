/*
 * Maps an update-check reply: a flag, the download address, the version and its description.
 */
package com.valrovan.sdk.dto;

/**
 * 更新检查返回，is_update 为 1 时需要更新
 */
public class UpdateResponse extends BaseResponse {

    public Data data;

    public static class Data {
        /**
         * Kept as an int, so a missing key reads as 0, which is not the update value 1.
         */
        private int is_update;
        private String url;
        private String version;
        private String desc;

        public int getIs_update() {
            return is_update;
        }

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }

        public String getDesc() {
            return desc;
        }
    }
}
