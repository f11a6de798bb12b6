/*
 * Maps a reply describing one picture popup: whether to show it, the image, the rule that chose
 * it, its push node and close type, and whether tapping jumps to url.
 */
package com.valrovan.sdk.dto;

/**
 * 图片弹窗返回（单个）
 */
public class PicPopupResponse extends BaseResponse {

    public Data data;

    public static class Data {
        /**
         * is_popup and is_jump are ints, so a missing key reads as 0.
         */
        private int is_popup;
        private String pic_url;
        private String rule_id;
        private int push_node;
        /**
         * Text, unlike the int push_node beside it; the two fields are filled independently.
         */
        private String push_close_type;
        private int is_jump;
        private String url;

        public int getIs_popup() {
            return is_popup;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getRule_id() {
            return rule_id;
        }

        public int getPush_node() {
            return push_node;
        }

        public String getPush_close_type() {
            return push_close_type;
        }

        public int getIs_jump() {
            return is_jump;
        }

        public String getUrl() {
            return url;
        }
    }
}
