/*
 * Collects the fields of one event report, all as Strings, money amounts included. It extends
 * BaseRequest and has setters but no getters, so nothing in this class reads the values back. A
 * caller sets the fields it needs and leaves the rest null.
 */
package com.valrovan.sdk.zhitou.event;

import com.valrovan.sdk.dto.BaseRequest;

/**
 * 事件打点上报的请求参数
 */
public class EventRequest extends BaseRequest {

    private String appid;
    private String appsecret;
    private String adv_ext;
    private String campaign_id;
    private String caid;
    private String idfa;
    private String oaid;
    private String orderId;
    /**
     * time is a String too, so its format and unit are whatever the caller passes.
     */
    private String time;
    private String event_type;
    /**
     * money and virtually_money are free text, and no unit or number format is enforced here.
     */
    private String money;
    private String virtually_money;
    private String virtually_order_id;
    /**
     * A String flag rather than a boolean, so the caller chooses its exact text.
     */
    private String is_judge_upload_by_zhi_tou;
    private String uuid;
    private String imei;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }

    public void setAdv_ext(String adv_ext) {
        this.adv_ext = adv_ext;
    }

    public void setCampaign_id(String campaign_id) {
        this.campaign_id = campaign_id;
    }

    public void setCaid(String caid) {
        this.caid = caid;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setVirtually_money(String virtually_money) {
        this.virtually_money = virtually_money;
    }

    public void setVirtually_order_id(String virtually_order_id) {
        this.virtually_order_id = virtually_order_id;
    }

    public void setIs_judge_upload_by_zhi_tou(String is_judge_upload_by_zhi_tou) {
        this.is_judge_upload_by_zhi_tou = is_judge_upload_by_zhi_tou;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
