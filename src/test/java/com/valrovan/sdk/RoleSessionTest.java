/*
 * Tests what setting role data leads to after login. enterGame, whose event is 3, reports the role
 * and starts online tracking, while other role types only report the role. Also covers the failure
 * when init has not run, and two answers to the online upload: one forces exit through a dialog,
 * the other repeats uploads and registers a real-name callback. Backend answers are chosen per
 * test with server.set before initAndLogin.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.GameRoleBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RoleSessionTest extends SdkTestBase {

    /**
     * The test waits for all four backend requests and the red-packet token together and does not
     * rely on the order they arrive in.
     */
    @Test
    public void enterGameReportsTheRoleAndStartsTheSession() throws Exception {
        final List<String> collected = new CopyOnWriteArrayList<>();
        // The probe records the event and role id of each onCollectData call. The final assertion
        // shows exactly one collection, event 3 for role 9001.
        AssistSdkManager.getInstance(game).setWrapper("probe", new ThirdAssistPlatformWrapper("probe") {
            @Override
            public void onCollectData(Activity activity, JSONObject data) {
                collected.add(data.optString("event") + " " + data.optString("roleid"));
            }
        });
        initAndLogin();
        game.enterGame();
        idleUntil("type 3 reports", () -> FusionSdkContext.rebate_tk != null
                && server.requests("/api/sdk/role").size() == 1 && server.requests("/api/sdk/picPopup").size() == 1
                && server.requests("/api/push/userInfo").size() == 1 && server.requests("/api/sdk/uploadOnline").size() == 1);
        assertEquals("9001", server.requests("/api/sdk/role").get(0).get("role_id"));
        assertEquals(answered("/api/rebate/act").getString("tk"), FusionSdkContext.rebate_tk);
        Map<String, String> upload = server.requests("/api/sdk/uploadOnline").get(0);
        // The first upload must report online_time 1 straight away instead of after an interval.
        assertEquals("first upload at once", "1", upload.get("online_time"));
        assertEquals(FusionSdkContext.curUserId, upload.get("user_id"));
        assertEquals("9001", upload.get("role_id"));
        assertEquals("1", upload.get("server_id"));
        assertEquals("35", server.requests("/api/push/userInfo").get(0).get("role_level"));
        // The session counts as started only if the online timer is running.
        assertTrue(OnlineTimeTask.isRunning());
        assertEquals("[3 9001]", collected.toString());
    }

    /**
     * Role type 2 must not start the online timer and must send only the role report.
     */
    @Test
    public void otherRoleEventsOnlyReportTheRole() throws Exception {
        initAndLogin();
        GameRoleBean role = new GameRoleBean();
        role.setRoleid("9002");
        role.setServer_id("1");
        role.setLevel("1");
        role.setType("2");
        ValroVanSdk.getInstance(game).setRoleData(game, role);
        assertFalse(OnlineTimeTask.isRunning());
        idleUntil("role reported", () -> server.requests("/api/sdk/role").size() == 1);
        assertEquals("2", server.requests("/api/sdk/role").get(0).get("role_type"));
        // A fixed pause gives any wrongly triggered request time to reach the server before
        // checking that none did.
        Thread.sleep(200);
        assertTrue(server.requests("/api/rebate/act").isEmpty() && server.requests("/api/sdk/picPopup").isEmpty()
                && server.requests("/api/push/userInfo").isEmpty() && server.requests("/api/sdk/uploadOnline").isEmpty());
    }

    /**
     * Without init, enterGame must fail with code -104 and the not-initialised message, and must
     * send nothing to the role endpoint.
     */
    @Test
    public void roleDataBeforeInitFails() throws Exception {
        game.enterGame();
        assertEquals("onLoginFailure -104 " + Constant.Message.NOT_INIT, await("onLoginFailure"));
        assertTrue(server.requests("/api/sdk/role").isEmpty());
    }

    /**
     * With anti-addiction on and is_allow_online 0, the online upload must lead to a showing alert
     * whose message is the cert_msg text.
     */
    @Test
    public void onlineAnswerNotAllowedForcesExit() throws Exception {
        server.set("anti_addiction", "1");
        server.set("is_allow_online", "0");
        server.set("online_type", "1");
        server.set("cert_msg", "play time is over");
        initAndLogin();
        game.enterGame();
        idleUntil("forced-exit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("play time is over", shadowOf(dialog).getMessage().toString());
    }

    /**
     * With alive set to 2, the test waits for a second upload, which must report online_time 2.
     * online_type 2 must leave a real-name callback registered and show no forced-exit dialog.
     */
    @Test
    public void onlineUploadsRepeatAndTypeTwoAsksForRealName() throws Exception {
        server.set("anti_addiction", "1");
        server.set("online_type", "2");
        server.set("alive", "2");
        initAndLogin();
        game.enterGame();
        idleUntil("second upload", () -> server.requests("/api/sdk/uploadOnline").size() == 2);
        assertEquals("2", server.requests("/api/sdk/uploadOnline").get(1).get("online_time"));
        assertNotNull("real-name screen callback", CertResult.getCertCallback());
        assertNull("allowed: no forced exit", ShadowAlertDialog.getLatestAlertDialog());
    }
}
