/*
 * Holds the role data a game reports, with every value kept as a String, numeric ones such as
 * level, balance and vip included, so no parsing or range check happens here. Setters store the
 * argument as given, null included, and getters return it unchanged. Accessor names copy the field
 * names as they stand, which gives getServer_id and getuId. toString prints all fifteen fields in
 * declaration order for logging.
 */
package com.valrovan.sdk.vo;

/**
 * 游戏上报的角色信息
 */
public class GameRoleBean {

    // 角色ID
    private String roleid;
    // 角色名
    private String rolename;
    // 角色等级
    private String level;
    // 区服ID
    private String server_id;
    // 上报类型，3 为进入游戏
    private String type;
    // 渠道
    private String channel;
    // 余额
    private String balance;
    // VIP等级
    private String vip;
    // 帮派
    private String partyname;
    // 性别
    private String sex;
    // 战力
    private String sword;
    // 坐骑
    private String mount;
    // 扩展信息
    private String ext;
    // 角色创建时间
    private String roleCreateTime;
    // 用户ID
    private String uId;

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    /**
     * Stored as a String, so the enter-game value noted on the field is the text "3"; a caller
     * passing "03" or " 3" sets a different value.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getPartyname() {
        return partyname;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSword() {
        return sword;
    }

    public void setSword(String sword) {
        this.sword = sword;
    }

    public String getMount() {
        return mount;
    }

    public void setMount(String mount) {
        this.mount = mount;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    /**
     * Getter and setter keep the lower-case u after get and set, matching the field name uId
     * exactly.
     */
    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    /**
     * Builds the text by concatenation, so a null field appears as the word null; a field set to
     * the text "null" prints the same, and a log cannot tell the two apart.
     */
    @Override
    public String toString() {
        return "GameRoleBean{" + "roleid=" + roleid + ", " +
                "rolename=" + rolename + ", " +
                "level=" + level + ", " +
                "server_id=" + server_id + ", " +
                "type=" + type + ", " +
                "channel=" + channel + ", " +
                "balance=" + balance + ", " +
                "vip=" + vip + ", " +
                "partyname=" + partyname + ", " +
                "sex=" + sex + ", " +
                "sword=" + sword + ", " +
                "mount=" + mount + ", " +
                "ext=" + ext + ", " +
                "roleCreateTime=" + roleCreateTime + ", " +
                "uId=" + uId + "}";
    }
}
