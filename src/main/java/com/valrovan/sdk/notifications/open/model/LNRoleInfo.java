/*
 * Plain holder for the three role values that LNNotificationsCenterSDK.uploadUserInfo sends: role
 * id, server id and role level. Strings that are never set stay null, and the level defaults to 0.
 */
package com.valrovan.sdk.notifications.open.model;

/**
 * 推送用的角色信息
 */
public class LNRoleInfo {

    private String roleId;
    private String serverId;
    private int roleLevel;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }
}
