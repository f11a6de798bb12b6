/*
 * Maps a reply carrying a list of picture popups instead of one; each PicPopupInfo has the same
 * seven fields as PicPopupResponse.Data, so both replies can be read the same way item by item.
 */
package com.valrovan.sdk.dto;

import java.util.List;

/**
 * 图片弹窗返回（列表）
 */
public class PicPopupResponse2 extends BaseResponse {

    public Data data;

    public static class Data {

        /**
         * Public, unlike the item fields; null when the key is absent and an empty list for an
         * empty array.
         */
        public List<PicPopupInfo> pic_popup_list;

        /**
         * Nested inside Data, so callers refer to it as PicPopupResponse2.Data.PicPopupInfo.
         */
        public static class PicPopupInfo {
            private int is_popup;
            private String pic_url;
            private String push_close_type;
            private int is_jump;
            private String rule_id;
            // 延迟弹出的秒数
            private int push_node;
            private String url;

            public int getIs_popup() {
                return is_popup;
            }

            public String getPic_url() {
                return pic_url;
            }

            public String getPush_close_type() {
                return push_close_type;
            }

            public int getIs_jump() {
                return is_jump;
            }

            public String getRule_id() {
                return rule_id;
            }

            public int getPush_node() {
                return push_node;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
