package com.valrovan.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game's Activity: it forwards its lifecycle to the SDK, listens for the SDK's answers
 * and prints each one.
 */
public class GameActivity extends Activity {

    /** Every answer the game received, in order. */
    public final List<String> answers = new CopyOnWriteArrayList<>();

    private ValroVanSdk mSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSdk = ValroVanSdk.getInstance(this);
        CallbackHandler.setOnUserListener(new CallbackHandler.OnUserListener() {
            @Override
            public void onLoginSuccess(String channelUid, String unionUid, String loginToken) {
                answer("onLoginSuccess channelUid=" + channelUid + " unionUid=" + unionUid + " token=" + loginToken);
            }

            @Override
            public void onLoginFailure(int errorCode, String message) {
                answer("onLoginFailure " + errorCode + " " + message);
            }

            @Override
            public void onLogout() {
                answer("onLogout");
            }
        });
        CallbackHandler.setCompatListener(new CallbackHandler.ValroVanCompatListener() {
            @Override
            public Object callback(String func) {
                answer("compat " + func);
                return null;
            }
        });
        mSdk.onCreate(this);
    }

    public void init() {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId("20001");
        appInfo.setAppSeceret("demo-appkey-20001");
        mSdk.valroVanInit(this, appInfo, new CallbackHandler.OnInitListener() {
            @Override
            public void onSuccess() {
                answer("init onSuccess");
            }

            @Override
            public void onFailure(int errorCode, String message) {
                answer("init onFailure " + errorCode + " " + message);
            }
        });
    }

    public void login() {
        mSdk.valroVanLogin(this);
    }

    public void logout() {
        mSdk.valroVanLogout(this);
    }

    public void enterGame() {
        GameRoleBean role = new GameRoleBean();
        role.setRoleid("9001");
        role.setRolename("Hero");
        role.setLevel("35");
        role.setServer_id("1");
        role.setType("3");
        role.setChannel("valrovan");
        role.setBalance("100");
        role.setVip("2");
        role.setPartyname("Guild");
        role.setRoleCreateTime("1765000000");
        role.setExt("");
        mSdk.setRoleData(this, role);
    }

    public void charge(String orderId, long amount) {
        mSdk.valroVanCharge(this, orderId, "60 gems", amount, "1", "Hero", "35", true, "ext-" + orderId, "", "",
                new CallbackHandler.OnChargeListener() {
                    @Override
                    public void onSuccess(PayResult result) {
                        answer("charge onSuccess amount=" + result.getAmount() + " pay=" + result.getPayIdentify());
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        answer("charge onFailure " + errorCode + " " + message);
                    }
                });
    }

    public Object invoke(String method, String parameters) {
        Object value = mSdk.valroVanInvokeMethod(this, method, parameters);
        answer(method + " -> " + value);
        return value;
    }

    public void exit() {
        mSdk.valroVanExit(this, new CallbackHandler.OnExitListener() {
            @Override
            public void onGameExit() {
                answer("exit onGameExit");
            }

            @Override
            public void onChannelExit() {
                answer("exit onChannelExit");
            }
        });
    }

    private void answer(String text) {
        System.out.println("[game] " + text);
        answers.add(text);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mSdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSdk.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mSdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mSdk.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mSdk.onSaveInstanceState(outState);
    }
}
