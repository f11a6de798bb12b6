package com.valrovan.sdk.common;

/**
 * 常量
 */
public class Constant {

    /**
     * 提示文字，按 FusionSdkContext.language 选择中文或英文
     */
    public static class Message {
        public static String NOT_INIT;
        public static String PAY_REQUEST_FAIL;
        public static String NO_PAYMENT;
        public static String GLOBAL_NOTICE;

        public static String HTTP_CANCEL;
        public static String HTTP_CONNECT_ERROR;
        public static String HTTP_JSON_ERROR;
        public static String HTTP_UNKNOW_ERROR;
        public static String HTTP_TIPS_TITLE;
        public static String HTTP_TIPS_MESSAGE;
        public static String HTTP_TIPS_RETRY;
        public static String HTTP_TIPS_CANCEL;

        public static String INIT_NO_APPSECRET;
        public static String INIT_NO_APPID;
        public static String INIT_NO_AD;
        public static String INIT_NO_ADVERSION;
        public static String INIT_NO_APPSECRET_TIPS;
        public static String INIT_NO_APPID_TIPS;
        public static String INIT_NO_AD_TIPS;
        public static String INIT_NO_ADVERSION_TIPS;

        static {
            init();
        }

        public static void init() {
            if ("en".equals(FusionSdkContext.language)) {
                NOT_INIT = "SDK is not initialized";
                PAY_REQUEST_FAIL = "Payment request failed";
                NO_PAYMENT = "No payment method available";
                GLOBAL_NOTICE = "Notice";
                HTTP_CANCEL = "Request cancelled";
                HTTP_CONNECT_ERROR = "Network connection failed";
                HTTP_JSON_ERROR = "Invalid server response";
                HTTP_UNKNOW_ERROR = "Unknown network error";
                HTTP_TIPS_TITLE = "Network error";
                HTTP_TIPS_MESSAGE = "The network is unavailable. Retry?";
                HTTP_TIPS_RETRY = "Retry";
                HTTP_TIPS_CANCEL = "Cancel";
                INIT_NO_APPSECRET = "ln_fusion_appkey is not configured";
                INIT_NO_APPID = "ln_fusion_appid is not configured";
                INIT_NO_AD = "ln_fusion_ver is not configured";
                INIT_NO_ADVERSION = "ln_fusion_ad_ver is not configured";
                INIT_NO_APPSECRET_TIPS = "Init failed: app key missing";
                INIT_NO_APPID_TIPS = "Init failed: app id missing";
                INIT_NO_AD_TIPS = "Init failed: fusion version missing";
                INIT_NO_ADVERSION_TIPS = "Init failed: ad version missing";
            } else {
                NOT_INIT = "SDK未初始化";
                PAY_REQUEST_FAIL = "支付请求失败";
                NO_PAYMENT = "没有可用的支付方式";
                GLOBAL_NOTICE = "公告";
                HTTP_CANCEL = "请求已取消";
                HTTP_CONNECT_ERROR = "网络连接失败";
                HTTP_JSON_ERROR = "服务器返回数据异常";
                HTTP_UNKNOW_ERROR = "未知网络错误";
                HTTP_TIPS_TITLE = "网络异常";
                HTTP_TIPS_MESSAGE = "网络不可用，是否重试？";
                HTTP_TIPS_RETRY = "重试";
                HTTP_TIPS_CANCEL = "取消";
                INIT_NO_APPSECRET = "未配置ln_fusion_appkey";
                INIT_NO_APPID = "未配置ln_fusion_appid";
                INIT_NO_AD = "未配置ln_fusion_ver";
                INIT_NO_ADVERSION = "未配置ln_fusion_ad_ver";
                INIT_NO_APPSECRET_TIPS = "初始化失败：缺少AppKey";
                INIT_NO_APPID_TIPS = "初始化失败：缺少AppId";
                INIT_NO_AD_TIPS = "初始化失败：缺少融合版本号";
                INIT_NO_ADVERSION_TIPS = "初始化失败：缺少广告版本号";
            }
        }
    }
}
