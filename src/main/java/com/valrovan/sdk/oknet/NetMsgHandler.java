/*
 * Builds the form request for each SDK server endpoint. Every factory starts from create, which
 * sets the endpoint path and the common fields read from FusionSdkContext at call time. It then
 * chains put calls that add the endpoint's own fields in order, and putDevice and putRole add
 * shared groups of device and role fields. The result is a FormRequest whose params map OkHttpUtil
 * later flattens into form fields; nothing is sent here.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.logic.PopupReportManager;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.vo.GameRoleBean;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 构建SDK各接口的请求。每个请求都带公共参数 app_id、app_key、ver、channel，
 * 已登录时再带 union_uid；接口自己的参数放在 params 中，由 OkHttpUtil 展开为表单字段。
 */
public class NetMsgHandler {

    /**
     * 表单请求：params 即全部表单字段（null 值不提交）
     */
    private static class FormRequest extends BaseRequest {
        /**
         * LinkedHashMap keeps fields in insertion order, so the common fields come first and the
         * endpoint's follow. A key that is put twice keeps its first position but takes the later
         * value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        FormRequest put(String key, Object value) {
            // Null values are skipped rather than sent as "null". Any other value is stored as its
            // String.valueOf text, so an int level 5 becomes "5" and a long time 3600 becomes
            // "3600".
            if (value != null) {
                params.put(key, String.valueOf(value));
            }
            return this;
        }
    }

    private static FormRequest create(String apiUrl) {
        FormRequest request = new FormRequest();
        request.setApiUrl(apiUrl);
        request.put("app_id", FusionSdkContext.fusionAppId)
                .put("app_key", FusionSdkContext.fusionAppKey)
                .put("ver", FusionSdkContext.fusionVer)
                .put("channel", FusionSdkContext.channel);
        // union_uid is added only when a user id is set; before login, or with an empty id, the
        // field is absent.
        if (!StringUtils.isEmpty(FusionSdkContext.curUserId)) {
            request.put("union_uid", FusionSdkContext.curUserId);
        }
        return request;
    }

    /**
     * 设备标识：oaid、本机 uuid、android_id、imei
     */
    private static FormRequest putDevice(FormRequest request, Context context, String oaid) {
        // Any identifier that comes back null is left out, while the others are still sent.
        return request.put("oaid", oaid)
                .put("uuid", AndroidUtil.getUniqueID(context))
                .put("android_id", AndroidUtil.getAndroid_ID(context))
                .put("imei", AndroidUtil.getIMEI(context));
    }

    private static FormRequest putRole(FormRequest request, GameRoleBean role) {
        // Maps GameRoleBean getters to the server's field names; put turns non-string values into
        // text and drops null ones.
        return request.put("role_id", role.getRoleid())
                .put("role_name", role.getRolename())
                .put("role_level", role.getLevel())
                .put("server_id", role.getServer_id())
                .put("role_type", role.getType())
                .put("role_channel", role.getChannel())
                .put("balance", role.getBalance())
                .put("vip", role.getVip())
                .put("party_name", role.getPartyname())
                .put("sex", role.getSex())
                .put("sword", role.getSword())
                .put("mount", role.getMount())
                .put("ext", role.getExt())
                .put("role_create_time", role.getRoleCreateTime())
                .put("role_uid", role.getuId());
    }

    public static BaseRequest createInitRequest(Context context, String oaid, String clientVerExt, String channelExt) {
        // Device fields come first, then the version, source and language fields, then the two
        // caller-supplied extension strings; a null clientVerExt or channelExt is simply not sent.
        return putDevice(create("/api/sdk/init"), context, oaid)
                .put("ad_ver", FusionSdkContext.fusionAdVer)
                .put("game_ver", FusionSdkContext.lnVerGame)
                .put("source", FusionSdkContext.source)
                .put("language", FusionSdkContext.language)
                .put("client_ver_ext", clientVerExt)
                .put("channel_ext", channelExt);
    }

    public static BaseRequest createActivateRequest(Context context, String oaid) {
        return putDevice(create("/api/sdk/activate"), context, oaid)
                .put("ad_ver", FusionSdkContext.fusionAdVer)
                .put("source", FusionSdkContext.source);
    }

    public static BaseRequest createGetIPv6Request(Context context) {
        // Only the common fields and the local uuid are sent; OkHttpUtil.doIpV6Post keeps the
        // reply in FusionSdkContext.ipInfo.
        return create("/api/sdk/getIp").put("uuid", AndroidUtil.getUniqueID(context));
    }

    /**
     * 融合登录：loginParam 的每个键（account、union_uid、login_token…）作为表单字段
     */
    public static BaseRequest createLoginRequest(JSONObject loginParam) {
        FormRequest request = create("/api/sdk/login").put("ad_ver", FusionSdkContext.fusionAdVer);
        // Every key of loginParam becomes a form field holding its optString value. A key equal to
        // a common field, such as union_uid, replaces the value that create put there. optString
        // never returns null, so none of these fields is skipped.
        Iterator<String> keys = loginParam.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            request.put(key, loginParam.optString(key));
        }
        return request;
    }

    public static BaseRequest createOrderRequest(String amount, String ext, String level, String orderId, String goodsName,
                                                 String roleId, String roleName, String serverNo, String channelAdver,
                                                 String notifyUrl, String flag, String jsonInfo) {
        // Field names differ from parameter names: level goes out as role_level and orderId as
        // cp_order_id. Any null argument is omitted.
        return create("/api/sdk/order")
                .put("amount", amount)
                .put("ext", ext)
                .put("role_level", level)
                .put("cp_order_id", orderId)
                .put("goods_name", goodsName)
                .put("role_id", roleId)
                .put("role_name", roleName)
                .put("server_no", serverNo)
                .put("channel_adver", channelAdver)
                .put("notify_url", notifyUrl)
                .put("flag", flag)
                .put("json_info", jsonInfo);
    }

    public static BaseRequest createOrderStatusRequest(String orderId, String time) {
        return create("/api/sdk/orderStatus").put("order_id", orderId).put("time", time);
    }

    public static BaseRequest createUploadOnlineRequest(String userId, String roleId, String serverId, long onlineTime, int type) {
        // onlineTime and type are numbers and go out as their decimal text.
        return create("/api/sdk/uploadOnline")
                .put("user_id", userId)
                .put("role_id", roleId)
                .put("server_id", serverId)
                .put("online_time", onlineTime)
                .put("type", type);
    }

    public static BaseRequest createRedirectUrlRequest(String url) {
        return create("/api/sdk/redirectUrl").put("url", url);
    }

    public static BaseRequest createCheckReBateRequest(String tk, String type, String ext) {
        // Rebate endpoints sit under /api/rebate rather than /api/sdk, but they carry the same
        // common fields.
        return create("/api/rebate/checkFinish").put("tk", tk).put("type", type).put("ext", ext);
    }

    public static BaseRequest createCheckEmulatorRequest(Context context, String deviceInfoJson) {
        return create("/api/sdk/checkEmulator")
                .put("uuid", AndroidUtil.getUniqueID(context))
                .put("device_info", deviceInfoJson);
    }

    public static BaseRequest createPicPopupRequest() {
        return create("/api/sdk/picPopup");
    }

    /**
     * 弹窗行为上报，带上进入游戏时记下的角色
     */
    public static BaseRequest createPicPopupBehaviorRequest(String type, String ruleId) {
        // The role is whatever PopupReportManager holds. Before one is recorded it is null, and
        // the report then goes out without role_id and server_id.
        GameRoleBean role = PopupReportManager.getInstance().getRoleBean();
        FormRequest request = create("/api/sdk/picPopupBehavior").put("type", type).put("rule_id", ruleId);
        return role == null ? request : request.put("role_id", role.getRoleid()).put("server_id", role.getServer_id());
    }

    public static BaseRequest createRoleReportRequest(GameRoleBean role, String adverExt, String channelExt) {
        return putRole(create("/api/sdk/role"), role)
                .put("adver_ext", adverExt)
                .put("channel_ext", channelExt);
    }

    public static BaseRequest createBugInfoRequest(String trace) {
        return create("/api/sdk/bugInfo").put("trace", trace);
    }

    public static BaseRequest createUpdateRequest(String gameVer) {
        return create("/api/sdk/checkUpdate").put("game_ver", gameVer);
    }

    public static BaseRequest createAppCompatUpdateRequest(String sourceMd5) {
        // game_ver is read from FusionSdkContext here, unlike createUpdateRequest, which takes it
        // as an argument.
        return create("/api/sdk/appCompatUpdate")
                .put("source_md5", sourceMd5)
                .put("game_ver", FusionSdkContext.lnVerGame);
    }

    public static BaseRequest createRebateOpenRequest(String appId) {
        // This app_id is put after the common one, so it replaces the FusionSdkContext.fusionAppId
        // value under the same key.
        return create("/api/rebate/isOpen").put("app_id", appId);
    }

    public static BaseRequest createRebateActRequest(GameRoleBean role) {
        return putRole(create("/api/rebate/act"), role);
    }

    public static BaseRequest createPcLoginCodeRequest(String gameExt) {
        return create("/api/sdk/pcLoginCode").put("game_ext", gameExt);
    }

    public static BaseRequest createVerifyQrCodeRequest(String code, String gameExt, JSONObject sdkExt) {
        // sdkExt is sent as its JSON text in one field. It must not be null, because toString is
        // called on it directly.
        return create("/api/sdk/verifyQrCode")
                .put("code", code)
                .put("game_ext", gameExt)
                .put("sdk_ext", sdkExt.toString());
    }

    public static BaseRequest createPushUserInfoRequest(String roleId, String serverId, int roleLevel) {
        return create("/api/push/userInfo")
                .put("role_id", roleId)
                .put("server_id", serverId)
                .put("role_level", roleLevel);
    }
}
