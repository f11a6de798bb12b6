/*
 * Carries the app id and app secret a game hands over at integration; the setters check nothing,
 * so either value stays null until set.
 */
package com.valrovan.sdk.vo;

/**
 * 游戏接入时传入的应用信息
 */
public class AppInfo {

    private String appId;
    private String appSeceret;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSeceret() {
        return appSeceret;
    }

    public void setAppSeceret(String appSeceret) {
        this.appSeceret = appSeceret;
    }
}
