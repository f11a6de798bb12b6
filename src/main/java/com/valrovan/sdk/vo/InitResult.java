/*
 * Turns the server's init response into a read-only result. parse copies each field of
 * response.data once and turns the integer switches into booleans. The class offers getters only,
 * so values change only by parsing a new response. Callers read the login and pay switches,
 * notices, keep-alive interval and tokens from it.
 */
package com.valrovan.sdk.vo;

import com.valrovan.sdk.dto.InitResponse;

/**
 * 服务端初始化结果
 */
public class InitResult {

    private String loginNotice;
    private String payNotice;
    private boolean openLogin;
    private boolean openPay;
    // 在线时长上报间隔（秒）
    private long alive;
    private String record_number;
    private String record_number_url;
    private String vertifyKey;
    private boolean vertify;
    private String h5Url;
    private int isScan;
    private String accessToken;
    private boolean antiAddiction;
    private String protocal_version;
    private String protocal_url;

    /**
     * 服务端返回的 data 映射为初始化结果
     */
    public static InitResult parse(InitResponse response) {
        InitResult result = new InitResult();
        InitResponse.Data data = response.data;
        result.loginNotice = data.login_notice;
        result.payNotice = data.pay_notice;
        // Only the exact value 1 turns a switch on, so 0, 2 and -1 all give false; is_vertify and
        // is_anti_addiction follow the same rule.
        result.openLogin = data.is_open_login == 1;
        result.openPay = data.is_open_pay == 1;
        result.alive = data.alive;
        result.record_number = data.record_number;
        result.record_number_url = data.record_number_url;
        result.vertifyKey = data.vertify_key;
        result.vertify = data.is_vertify == 1;
        result.h5Url = data.h5_url;
        // Kept as the raw integer, unlike the other switches, so callers see whatever value the
        // server sends.
        result.isScan = data.is_scan;
        result.accessToken = data.access_token;
        result.antiAddiction = data.is_anti_addiction == 1;
        result.protocal_version = data.protocal_version;
        result.protocal_url = data.protocal_url;
        return result;
    }

    public String getLoginNotice() {
        return loginNotice;
    }

    public String getPayNotice() {
        return payNotice;
    }

    public boolean isOpenLogin() {
        return openLogin;
    }

    public boolean isOpenPay() {
        return openPay;
    }

    public long getAlive() {
        return alive;
    }

    public String getRecord_number() {
        return record_number;
    }

    public String getRecord_number_url() {
        return record_number_url;
    }

    public String getVertifyKey() {
        return vertifyKey;
    }

    public boolean isVertify() {
        return vertify;
    }

    public String getH5Url() {
        return h5Url;
    }

    public int getIsScan() {
        return isScan;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isAntiAddiction() {
        return antiAddiction;
    }

    public String getProtocal_version() {
        return protocal_version;
    }

    public String getProtocal_url() {
        return protocal_url;
    }
}
