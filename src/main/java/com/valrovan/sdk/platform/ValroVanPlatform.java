/*
 * Adapts the com.valrovan.official account, payment and real-name components (Api, CallbackHelper,
 * CertActivity) to the fusion SDK's ThridPartyPlatform contract. init must run first: it creates
 * mApi, starts the official initialisation, and installs a user listener that relays login and
 * logout to CallbackHandler and registers an online-time listener after each login. Until init has
 * run, the delegating methods do nothing because mApi is null; exit is the exception and reports a
 * game exit directly. Online-time reports drive anti-addiction handling through the certification
 * screen or a forced-quit dialog. QR scanning goes through a permission activity whose result
 * returns via onActivityResult, using mGameExt as shared state set by scan, scanWithSerZone and
 * getPcLoginCode.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.valrovan.activity.RequestPermissionActivity;
import com.valrovan.official.activity.CertActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.open.Api;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.CertResult;
import com.valrovan.official.vo.PayResult;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.dto.GetPcLoginCodeResponse;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.dto.VerifyQrCodeResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.logic.OnlineTimeManager;
import com.valrovan.sdk.logic.QrManager;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ValroVanPlatform extends ThridPartyPlatform {
    private static final String TAG = "ValroVanPlatform";
    /**
     * Request code shared by scan and scanWithSerZone; getDataForResult reacts only to results
     * that carry this code.
     */
    private static final int JUMP_TO_PERMISSION_ACTIVITY_CODE = 10086;
    /**
     * Activity captured in init. It is later used to show the certification screen in
     * isRealNameAndCanCharge and to own the forced-exit dialog.
     */
    Activity mActivity;
    /**
     * Extra payload sent with QR verification. scan stores the caller's raw ext, while
     * scanWithSerZone and getPcLoginCode build a ||-joined string of app, user, token and server
     * values.
     */
    String mGameExt;
    /**
     * Assigned only in init; the null checks on it turn the lifecycle and account methods into
     * no-ops before init has run.
     */
    protected Api mApi;

    @Override
    public void init(final Activity activty, final Properties properties, final CallbackHandler.OnInitListener initListener) {
        mApi = Api.getInstance();
        this.mActivity = activty;
        // The official AppInfo is built from the properties ln_appid, ln_appkey and ln_fusion_ver,
        // plus the host, language and cloud-game settings already held in FusionSdkContext. Any
        // missing property becomes null through getProperty.
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId(properties.getProperty("ln_appid"));
        appInfo.setAppSeceret(properties.getProperty("ln_appkey"));
        appInfo.setAdVer(properties.getProperty("ln_fusion_ver"));
        appInfo.setHost(FusionSdkContext.host);
        appInfo.setLanguage(FusionSdkContext.language);
        appInfo.setClound_game(FusionSdkContext.clound_game);
        mApi.valroVanInit(activty, appInfo, new CallbackHelper.OnInitListener() {
            @Override
            public void onSuccess() {
                // Copies the anti-addiction switch into the official context; it stays false when
                // FusionSdkContext.initResult has not been set.
                ValroVanContext.initResultBean.isAntiAddiction = FusionSdkContext.initResult != null && FusionSdkContext.initResult.isAntiAddiction();
                if (initListener != null) {
                    initListener.onSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (initListener != null) {
                    initListener.onFailure(errorCode, message);
                }
            }
        });

        // This is installed right after the init request is started, without waiting for its
        // outcome, so later official login and logout events reach CallbackHandler and its
        // UI-thread wrapping.
        CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {
            @Override
            public void onLogout() {
                CallbackHandler.onLogoutSuccess();
            }

            @Override
            public void onLoginSuccess(String account, String uid, String token) {
                // When SdkAgent.isRepackage() is true, the account, uid and token go to
                // doFusionSdkLogin instead. Otherwise they are forwarded straight to
                // CallbackHandler.onLoginSuccess.
                if (SdkAgent.isRepackage()) {
                    doFusionSdkLogin(activty, true, new IResponse<LoginResponse>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(LoginResponse t) {

                            t.data.getIs_new_user();

                        }

                        @Override
                        public void onError(ValroVanFusionException e) {

                        }
                    }, account, uid, token);
                } else {
                    CallbackHandler.onLoginSuccess(account, uid, token);
                }

                // Runs after every successful official login, in both branches, so the online-time
                // handler is registered against this activity.
                setOnlineTimeListener(activty);

            }

            @Override
            public void onLoginFailure(int errorCode, String message) {
                CallbackHandler.onLoginFailure(errorCode, message);
            }
        });
    }

    @Override
    public void login(Activity activty) {
        // A login request made before init is silently ignored.
        if (mApi != null) {
            mApi.valroVanLogin(activty);
        }
    }

    @Override
    public void logout(Activity activty) {
        if (mApi != null) {
            mApi.valroVanLogout(activty);
        }
    }

    @Override
    public void exit(Activity activty, final CallbackHandler.OnExitListener onExitListener) {
        if (mApi != null) {
            mApi.ValroVanExit(activty, new CallbackHelper.OnExitListener() {
                @Override
                public void onGameExit() {
                    if (onExitListener != null) {
                        onExitListener.onGameExit();
                    }
                }

                @Override
                public void onChannelExit() {
                    if (onExitListener != null) {
                        onExitListener.onChannelExit();
                    }
                }
            });
        } else {
            // Without mApi there is no official exit flow, so the game is told to exit
            // immediately.
            if (onExitListener != null) {
                onExitListener.onGameExit();
            }
        }

    }

    @Override
    protected JSONObject getLoginParam(String... params) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("account", params[0]);
        jsonObject.put("union_uid", params[1]);
        jsonObject.put("login_token", params[2]);
        return jsonObject;
    }

    @Override
    public void parseOrderAndPay(Context activity, JsonObject orderResponse, final CallbackHandler.OnChargeListener onChargeListener) {
        // Returns without calling onChargeListener, so the caller receives no result at all if
        // init has not run.
        if (mApi == null) {
            return;
        }
        // Every field read below must be present in orderResponse. For a missing key Gson's get
        // returns null, and the getAs call throws before any charge starts.
        String ext = orderResponse.get("ext").getAsString();
        long gold = orderResponse.get("gold").getAsLong();
        final String orderId = orderResponse.get("order_id").getAsString();
        String goodName = orderResponse.get("cp_goodName").getAsString();
        String serverNo = orderResponse.get("cp_serverNo").getAsString();
        String roleName = orderResponse.get("cp_roleName").getAsString();
        String cp_rolelevel = orderResponse.get("cp_rolelevel").getAsString();
        boolean cp_isFixed = orderResponse.get("cp_isFixed").getAsBoolean();
        mApi.valroVanCharge(activity, orderId, goodName, gold, serverNo, roleName, cp_rolelevel, cp_isFixed, ext, new CallbackHelper.OnChargeListener() {
            @Override
            public void onSuccess(PayResult t) {
                if (onChargeListener != null) {
                    // Converts the official PayResult into the fusion SDK's PayResult, carrying
                    // over only the amount and the payIdentify.
                    com.valrovan.sdk.vo.PayResult payResult = new com.valrovan.sdk.vo.PayResult();

                    payResult.setAmount(t.getAmount());
                    payResult.setPayIdentify(t.getPayIdentify());
                    onChargeListener.onSuccess(payResult);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (onChargeListener != null) {
                    onChargeListener.onFailure(errorCode, message);
                }
            }
        });
    }

    @Override
    public void isRealNameAndCanCharge(final ICanCharge listener) {
        // Certification is required only when the stored force_cert_status is 0 and anti-addiction
        // is on. Example: status 0 with anti-addiction on opens the screen, while status 1, or
        // anti-addiction off, answers true at once. Both result objects must already be set.
        if (ValroVanContext.certResult.getForce_cert_status() == 0 && FusionSdkContext.initResult.isAntiAddiction()) {//需要实名认证
            CertResult.setCertCallback(new CertResult.CertCallback() {
                @Override
                public void onClose(boolean b, boolean b1, boolean b2, String s) {
                    // The listener is answered only when the first onClose flag is true; otherwise
                    // this request gets no answer.
                    if (b) {
                        listener.isRealNameAndCanCharge(true);
                    }
                }
            });
            // Passes the current time in seconds since the epoch, together with the certMsg and
            // expireTime last stored by an online-time report.
            CertActivity.showCertUI(mActivity, FusionSdkContext.certMsg, System.currentTimeMillis() / 1000, FusionSdkContext.expireTime, false, true);
        } else {
            if (listener != null) {
                listener.isRealNameAndCanCharge(true);
            }
        }
    }

    @Override
    public void setRoleData(Context activity, GameRoleBean gameRoleBean) {
        if (mApi != null) {

            // Field-by-field copy into the official GameRoleBean; any role field not listed here
            // does not reach the official SDK.
            com.valrovan.official.vo.GameRoleBean userInfo = new com.valrovan.official.vo.GameRoleBean();
            userInfo.setBalance(gameRoleBean.getBalance());
            userInfo.setChannel(gameRoleBean.getChannel());
            userInfo.setLevel(gameRoleBean.getLevel());
            userInfo.setMount(gameRoleBean.getMount());
            userInfo.setPartyname(gameRoleBean.getPartyname());
            userInfo.setRoleid(gameRoleBean.getRoleid());
            userInfo.setRolename(gameRoleBean.getRolename());
            userInfo.setServer_id(gameRoleBean.getServer_id());
            userInfo.setSex(gameRoleBean.getSex());
            userInfo.setSword(gameRoleBean.getSword());
            userInfo.setType(gameRoleBean.getType());
            userInfo.setVip(gameRoleBean.getVip());

            mApi.setRoleData(activity, userInfo);
        }

    }

    @Override
    public void onCreate(Activity activty) {
        if (mApi != null) {
            mApi.onCreate(activty);
        }
    }

    @Override
    public void onStop(Activity activty) {
        if (mApi != null) {
            mApi.onStop(activty);
        }
    }

    @Override
    public void onDestroy(Activity activty) {
        if (mApi != null) {
            mApi.onDestroy(activty);
        }
    }

    @Override
    public void onResume(Activity activty) {
        if (mApi != null) {
            mApi.onResume(activty);
        }
    }

    @Override
    public void onPause(Activity activty) {
        if (mApi != null) {
            mApi.onPause(activty);
        }
    }

    @Override
    public void onStart(Activity activty) {
        if (mApi != null) {
            mApi.onStart(activty);
        }
    }

    @Override
    public void onRestart(Activity activty) {
        if (mApi != null) {
            mApi.onRestart(activty);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mApi != null) {
            mApi.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mApi != null) {
            mApi.onActivityResult(requestCode, resultCode, data);
        }
        // Runs even when mApi is null, so scan results are still handled. The result is handled
        // against FusionSdkContext.initContext rather than the activity that started the scan.
        getDataForResult(FusionSdkContext.initContext, requestCode, resultCode, data);
    }

    /**
     * Holds the fusion version, app key and app id sent with a QR verification; it is rebuilt for
     * every scan result.
     */
    private JSONObject mSdkExt;

    /**
     * 扫码返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    private void getDataForResult(final Activity activty, int requestCode, int resultCode, Intent data) {
        // Only results from the permission activity started with JUMP_TO_PERMISSION_ACTIVITY_CODE
        // are handled, and a result without an Intent is dropped silently.
        if (requestCode == JUMP_TO_PERMISSION_ACTIVITY_CODE) {
            if (data == null) return;
            // scan_result carries the scanned code content. When it is absent, the user sees an
            // empty-code toast and no request is sent.
            String codeContent = data.getStringExtra("scan_result");
            if (codeContent != null) {
                mSdkExt = new JSONObject();
                // A JSONException here is only logged; verification still runs with whichever
                // fields were added before it.
                try {
                    mSdkExt.put("fusion_ver", FusionSdkContext.fusionVer);
                    mSdkExt.put("fusion_app_key", FusionSdkContext.fusionAppKey);
                    mSdkExt.put("fusion_app_id", FusionSdkContext.fusionAppId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unset mGameExt is sent as an empty string. Either the server's msg or the
                // error message is shown as a short toast.
                QrManager.getInstance(activty).verifyQrCode(activty, codeContent, mGameExt == null ? "" : mGameExt, mSdkExt, new IResponse<VerifyQrCodeResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(VerifyQrCodeResponse response) {
                        Toast.makeText(activty, response.msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(ValroVanFusionException e) {
                        Toast.makeText(activty, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(activty, "二维码为空", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void scan(final Activity activty, String ext) {

        // Records the call and its ext in the trace log before the scan starts.
        LNTraceCheckSDK.addTraceInfo(activty, TraceType.GAME_LOG, "scan", "研发调用scan,ext:" + ext);
        // The raw ext is kept unchanged and becomes the verification payload once the scan result
        // returns.
        mGameExt = ext;
        Intent intent = new Intent(activty, RequestPermissionActivity.class);
        activty.startActivityForResult(intent, JUMP_TO_PERMISSION_ACTIVITY_CODE);
    }

    public void scanWithSerZone(Activity activty, String ext) {

        LNTraceCheckSDK.addTraceInfo(activty, TraceType.GAME_LOG, "scanWithSerZone", "研发调用scanWithSerZone,ext:" + ext);

        // If ext is not JSON or lacks server_zone, the exception is only logged and mGameExt keeps
        // its previous value, because getString throws before the assignment. The scan still
        // starts.
        String serverId = "";
        try {
            JSONObject jsonObject = new JSONObject(ext);
            serverId = jsonObject.getString("server_zone");
            // Example: app id A, secret S, source 1, user 7, account acc, token t, access token x
            // and zone 3 give A||S||1||7||acc||t||x||3.
            mGameExt = ValroVanContext.appInfo.getAppId() + "||" + ValroVanContext.appInfo.getAppSeceret() + "||" + FusionSdkContext.source + "||" + FusionSdkContext.curUserId + "||"
                    + FusionSdkContext.curAccount + "||" + FusionSdkContext.curToken + "||" + ValroVanContext.initResultBean.access_token + "||" + serverId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(activty, RequestPermissionActivity.class);
        activty.startActivityForResult(intent, JUMP_TO_PERMISSION_ACTIVITY_CODE);
    }

    /**
     * SDK强制退出：此状态为防沉迷弹框的退出状态
     *
     * @param msg 显示的弹框信息
     */
    private void foreExit(String msg) {
        // The dialog is built on mActivity, so init must have run. It cannot be cancelled, and its
        // only button finishes the activity and then ends the process with System.exit(0).
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("防沉迷系统");
        builder.setMessage(msg);
        builder.setPositiveButton("下线", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
                System.exit(0);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * A single cached response handler, so that the same instance can be removed from and added
     * back to OnlineTimeManager across logins.
     */
    private IResponse<UploadOnlineResponse> uploadOnlineResponseIResponse = null;

    /**
     * Created once, on first use. The activity captured then is the one later used for the
     * certification screen, even when a later login passes a different activity.
     */
    private IResponse<UploadOnlineResponse> getUploadOnlineResponse(final Activity activity) {
        if (uploadOnlineResponseIResponse != null) {
            return uploadOnlineResponseIResponse;
        }
        uploadOnlineResponseIResponse = new IResponse<UploadOnlineResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(final UploadOnlineResponse t) {
                LogUtil.i(TAG, "t.data.current_time = " + t.data.current_time);
                LogUtil.i(TAG, "t.data.online_time = " + t.data.online_time);
                LogUtil.i(TAG, "t.data.limit_time = " + t.data.limit_time);
                LogUtil.i(TAG, "t.data.is_allow_online = " + t.data.is_allow_online);
                LogUtil.i(TAG, "t.data.cert_msg = " + t.data.cert_msg);
                LogUtil.i(TAG, "t.data.expire_time = " + t.data.expire_time);
                LogUtil.i(TAG, "t.data.type = " + t.data.type);
                // Online-time reports are ignored unless anti-addiction is on. When it is on,
                // cert_msg and expire_time are stored for later use by isRealNameAndCanCharge.
                if (FusionSdkContext.initResult.isAntiAddiction()) {
                    FusionSdkContext.certMsg = t.data.cert_msg;
                    FusionSdkContext.expireTime = t.data.expire_time;
                    // is_allow_online 0 with type 1 forces an exit, and 0 with type 2 opens
                    // certification with a true fifth argument. 1 with type 2 opens it with false.
                    // Any other combination does nothing.
                    if (t.data.is_allow_online == 0) {
                        //SDK强制退出：此状态为防沉迷弹框的退出状态
                        if (t.data.type == 1) {
                            foreExit(t.data.cert_msg);
                        } else if (t.data.type == 2) {
                            //此状态为跳转到实名认证
                            CertResult.setCertCallback(new CertResult.CertCallback() {
                                @Override
                                public void onClose(boolean b, boolean b1, boolean b2, String s) {
                                    // A forced exit follows only when onClose reports b2 false and
                                    // b true; the exit shows the message s returned from the
                                    // certification screen.
                                    if (!b2) {
                                        if (b) {
                                            foreExit(s);
                                        }
                                    }
                                }
                            });
                            CertActivity.showCertUI(activity, t.data.cert_msg, t.data.current_time, t.data.expire_time, true, true);
                        }
                    } else if (t.data.is_allow_online == 1) {
                        if (t.data.type == 2) {
                            CertResult.setCertCallback(new CertResult.CertCallback() {
                                @Override
                                public void onClose(boolean b, boolean b1, boolean b2, String s) {
                                    if (!b2) {
                                        if (b) {
                                            foreExit(s);
                                        }
                                    }
                                }
                            });
                            CertActivity.showCertUI(activity, t.data.cert_msg, t.data.current_time, t.data.expire_time, false, true);
                        }
                    }
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {

            }
        };
        return uploadOnlineResponseIResponse;
    }

    private void setOnlineTimeListener(final Activity activity) {
        // On the first call removeListener receives null, because the handler is created only by
        // getUploadOnlineResponse on the next line. Later calls remove and re-add the same
        // instance.
        OnlineTimeManager.getInstance().removeListener(uploadOnlineResponseIResponse);
        OnlineTimeManager.getInstance().addListener(getUploadOnlineResponse(activity));
    }

    @Override
    public Object invokeMethod(final Activity activity, String api, String arg) {
        // The three api names are checked independently. Every call returns an empty string, and
        // the result for getPcLoginCode arrives later through compatCallback.
        if ("getPcLoginCode".equals(api)) {
            String serverId = "";
            try {
                JSONObject jsonObject = new JSONObject(arg);
                // On bad JSON, serverId stays empty but mGameExt is still rebuilt with an empty
                // zone at the end. scanWithSerZone differs here and keeps the old value.
                serverId = jsonObject.getString("server_zone");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mGameExt = ValroVanContext.appInfo.getAppId() + "||" + ValroVanContext.appInfo.getAppSeceret() + "||" + FusionSdkContext.source + "||" + FusionSdkContext.curUserId + "||"
                    + FusionSdkContext.curAccount + "||" + FusionSdkContext.curToken +
                    "||" + ValroVanContext.initResultBean.access_token + "||" + serverId;
            // mGameExt was assigned just above, so the empty-string fallback is not taken on this
            // path.
            QrManager.getInstance(activity).getPcLoginCode(activity, mGameExt == null ? "" : mGameExt, new IResponse<GetPcLoginCodeResponse>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(GetPcLoginCodeResponse response) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The code is delivered to the game as {code: ...} through compatCallback,
                        // with module SdkAgent and api getPcLoginCode. The value compatCallback
                        // returns is not used.
                        jsonObject.put("code", response.data.getPc_login_code());
                        CallbackHandler.compatCallback(FusionSdkContext.channel, "SdkAgent", "getPcLoginCode", jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ValroVanFusionException e) {
                    // A failure reaches the player only as a short toast; compatCallback is not
                    // called for it.
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        if ("scan".equals(api)) {
            scan(activity, arg);
        }

        if ("scanWithSerZone".equals(api)) {
            scanWithSerZone(activity, arg);
        }

        // The empty string is returned for every api, known or not, so the return value cannot
        // tell callers whether anything was done.
        return "";
    }
}
