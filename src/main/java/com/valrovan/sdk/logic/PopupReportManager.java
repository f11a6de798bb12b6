/*
 * Keeps the most recent role in a lazily made singleton so popup reports can read it later;
 * getRoleBean returns null until setRoleBean runs, and each set replaces the last.
 */
package com.valrovan.sdk.logic;

import com.valrovan.sdk.vo.GameRoleBean;

/**
 * 弹窗上报用的角色（登录游戏时记下）
 */
public class PopupReportManager {

    private static PopupReportManager INSTANCE;

    private GameRoleBean mRoleBean;

    private PopupReportManager() {

    }

    public static synchronized PopupReportManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PopupReportManager();
        }
        return INSTANCE;
    }

    public void setRoleBean(GameRoleBean roleBean) {
        mRoleBean = roleBean;
    }

    public GameRoleBean getRoleBean() {
        return mRoleBean;
    }
}
