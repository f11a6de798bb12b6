/*
 * Drives the SDK through the test game and test server, checking the answers the game gets, the
 * requests the server records and the static state in FusionSdkContext and OnlineTimeTask.
 * Recorder registers an assist platform that logs each forwarded call, and count tallies the
 * game's answers by prefix. Some tests step the main looper by hand to catch a login while its
 * request is in flight. Others swap in behaviour through Api.setPaidForTest or a reflected
 * SdkAgent field.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valrovan.official.open.Api;
import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.platform.ValroVanPlatform;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/** Login, logout, exit, charge, verify mobile and assist platforms. */
public class AccountPayTest extends SdkTestBase {

    /** An assist platform as a game passes it to AssistSdkManager.setWrapper: records each call. */
    static class Recorder extends ThirdAssistPlatformWrapper {
        /**
         * Copy-on-write, so iterating the list inside an assertion message never throws
         * ConcurrentModificationException, even if a call is added meanwhile.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * onPay keeps the whole JSON instead of logging a line, so the paid-charge test can read
         * order_id and amount from it.
         */
        JSONObject paid;

        Recorder() {
            super("rec");
        }

        @Override public void init(Activity a, Properties p) { calls.add("init"); }
        /**
         * Logs only the first parameter; the tests expect it to be the user id, as in "onLogin " +
         * uid.
         */
        @Override public void onLogin(Activity a, String... p) { calls.add("onLogin " + p[0]); }
        @Override public void onLogout(Activity a, String... p) { calls.add("onLogout"); }
        @Override public void onCollectData(Activity a, JSONObject d) { calls.add("onCollectData " + d.optString("roleid")); }
        @Override public void onPay(Activity a, JSONObject d) { paid = d; }
        @Override public void onExit(Activity a) { calls.add("onExit"); }
        @Override public void onStop(Activity a) { calls.add("onStop"); }
        @Override public void onDestroy(Activity a) { calls.add("onDestroy"); }
        @Override public void onResume(Activity a) { calls.add("onResume"); }
        @Override public void onPause(Activity a) { calls.add("onPause"); }
        @Override public void onStart(Activity a) { calls.add("onStart"); }
        @Override public void onRestart(Activity a) { calls.add("onRestart"); }
        @Override public void onNewIntent(Intent i) { calls.add("onNewIntent"); }
        @Override public void onActivityResult(int r, int c, Intent d) { calls.add("onActivityResult " + r); }
        @Override public void onRequestPermissionsResult(int r, String[] p, int[] g) { calls.add("onRequestPermissionsResult " + r); }
        @Override public void invokeMethod(Activity a, String m, String p) { calls.add("invokeMethod " + m); }
        @Override public void reportMethod(Activity a, String m, String p) { calls.add("reportMethod " + m); }
    }

    private Recorder recorder() {
        Recorder rec = new Recorder();
        // Registered under the same key the wrapper was built with, so containsPlatform and
        // getPlatform find it by "rec".
        AssistSdkManager.getInstance(game).setWrapper("rec", rec);
        return rec;
    }

    /**
     * Counts the game's answers that begin with prefix; for the answers ["init onSuccess",
     * "onLoginSuccess x"], count("onLoginSuccess") is 1 and so is count("init ").
     */
    private int count(String prefix) {
        int n = 0;
        for (String answer : game.answers) {
            n += answer.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void loginEndsWithTheServersUnionUid() throws Exception {
        initAndLogin();
        // The union_uid the client sent in its first login form must come back as channelUid,
        // while the one in the server's answer becomes unionUid and curUserId.
        Map<String, String> form = server.requests("/api/sdk/login").get(0);
        String unionUid = answered("/api/sdk/login").getString("union_uid");
        assertEquals(unionUid, FusionSdkContext.curUserId);
        assertTrue(game.answers.toString(), await("onLoginSuccess")
                .startsWith("onLoginSuccess channelUid=" + form.get("union_uid") + " unionUid=" + unionUid + " token="));
    }

    @Test
    public void loginInFlightIgnoresASecondCall() throws Exception {
        game.init();
        await("init onSuccess");
        loginUntilTheFusionLoginIsSent();
        game.login();
        await("onLoginSuccess");
        // Waits for the flag to clear before counting, so a late second request would be caught.
        idleUntil("login flag stays set", () -> !FusionSdkContext.isLoginning);
        // One login request, one update check and one success show that the second call was
        // dropped rather than queued.
        assertEquals(1, server.requests("/api/sdk/login").size());
        assertEquals(1, server.requests("/api/sdk/checkUpdate").size());
        assertEquals(1, count("onLoginSuccess"));
    }

    @Test
    public void aLoginCutByOnStopFailsAndTheNextLoginWorks() throws Exception {
        game.init();
        await("init onSuccess");
        loginUntilTheFusionLoginIsSent();
        // Stopping the activity while the request is in flight cancels it, which the game sees as
        // -102 with the cancel message; the later login proves no flag was left stuck.
        controller.pause().stop();
        assertEquals("onLoginFailure -102 " + Constant.Message.HTTP_CANCEL, await("onLoginFailure"));
        controller.restart().resume();
        game.login();
        await("onLoginSuccess");
    }

    /** Logs in, stepping the main looper one task at a time: the fusion login's answer cannot arrive in between. */
    private void loginUntilTheFusionLoginIsSent() throws Exception {
        game.login();
        // 15 s deadline. When the looper is idle the loop sleeps 5 ms so other threads can post
        // work; otherwise it runs exactly one queued task before checking the flag again.
        long end = System.currentTimeMillis() + 15000;
        while (!FusionSdkContext.isLoginning && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue("fusion login never started", FusionSdkContext.isLoginning);
    }

    @Test
    public void loginBeforeInitInitsFirst() {
        game.login();
        await("onLoginSuccess");
        // login sends one init request itself, yet count("init ") is 0 because the game's own init
        // listener is never called.
        assertEquals(1, server.requests("/api/sdk/init").size());
        assertEquals(0, count("init "));
        assertTrue(FusionSdkContext.isInitSucc());
    }

    @Test
    public void loginBeforeAFailedInitGivesMinus104() {
        // A wrong app_key makes the implied init fail, and login reports -104 with the init error
        // appended in parentheses.
        server.set("app_key", "another-key");
        game.login();
        assertEquals("onLoginFailure -104 " + Constant.Message.NOT_INIT + "(app_key error)", await("onLoginFailure"));
    }

    @Test
    public void aRefusedFusionLoginFailsAndCanBeRetried() {
        game.init();
        await("init onSuccess");
        // Init has already succeeded, so this time the fusion login itself is refused, with the
        // server's 1003 code.
        server.set("app_key", "another-key");
        game.login();
        assertEquals("onLoginFailure 1003 app_key error", await("onLoginFailure"));
        // A refused login must clear the in-flight flag and leave no user; otherwise the retry
        // below would be dropped like a second call.
        assertFalse(FusionSdkContext.isLoginning);
        assertNull(FusionSdkContext.curUserId);
        // Clearing the override lets the retry succeed, and two login requests in total show the
        // refusal was not cached.
        server.set("app_key", null);
        game.login();
        await("onLoginSuccess");
        assertEquals(2, server.requests("/api/sdk/login").size());
    }

    @Test
    public void logoutClearsTheUserAndStopsOnlineTime() throws Exception {
        Recorder rec = recorder();
        initAndLogin();
        // Online time is running after enterGame; logout must stop it, clear curUserId and forward
        // onLogout to the assist platform.
        game.enterGame();
        assertTrue(OnlineTimeTask.isRunning());
        game.logout();
        await("onLogout");
        assertNull(FusionSdkContext.curUserId);
        assertFalse(OnlineTimeTask.isRunning());
        assertTrue(rec.calls.contains("onLogout"));
    }

    @Test
    public void exitGivesGameExit() {
        game.init();
        await("init onSuccess");
        game.exit();
        assertEquals("exit onGameExit", await("exit "));
    }

    @Test
    public void chargeOrdersOnTheServerAndTheStandInAnswersUnpaid() {
        initAndLogin();
        // Without setPaidForTest the Api answers the order as unpaid, so the charge fails with
        // CODE_UNPAID even though the order request was sent.
        game.charge("cp-1", 600);
        assertEquals("charge onFailure " + Api.CODE_UNPAID + " 订单未支付", await("charge "));
        List<Map<String, String>> orders = server.requests("/api/sdk/order");
        assertEquals(1, orders.size());
        assertEquals("cp-1", orders.get(0).get("cp_order_id"));
        // The amount reaches the server as the text "600", and union_uid matches the logged-in
        // user.
        assertEquals("600", orders.get(0).get("amount"));
        assertEquals(FusionSdkContext.curUserId, orders.get(0).get("union_uid"));
    }

    @Test
    public void anUncertifiedGuestsChargeStopsAtTheRealNameScreen() throws Exception {
        // anti_addiction=1 makes the charge stop at the real-name step, which shows as CertResult
        // gaining a callback.
        server.set("anti_addiction", "1");
        initAndLogin();
        game.charge("cp-4", 600);
        idleUntil("no real-name screen", () -> CertResult.getCertCallback() != null);
        // The pause and idle give any late order request or answer time to arrive before asserting
        // that there was none.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests("/api/sdk/order").isEmpty());
        assertEquals(0, count("charge "));
    }

    @Test
    public void aChargeFromAnAppContextOrThatThePlatformRefusesFailsWithoutAnOrder() throws Exception {
        initAndLogin();
        final List<String> got = new CopyOnWriteArrayList<>();
        ValroVanSdk sdk = ValroVanSdk.getInstance(game);
        // An application context instead of an Activity fails at once with -106; the listener has
        // already run when valroVanCharge returns.
        sdk.valroVanCharge(game.getApplicationContext(), "cp-5", "60 gems", 600, "1", "Hero", "35", true, "", "", "",
                new CallbackHandler.OnChargeListener() {
                    @Override
                    public void onSuccess(PayResult result) {
                        got.add("onSuccess");
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        got.add("onFailure " + errorCode);
                    }
                });
        assertEquals("[onFailure -106]", got.toString());
        // Replaces the agent's platform through reflection with one that reports the user cannot
        // charge, so the next charge must fail with -106 before any order is placed.
        Field third = SdkAgent.class.getDeclaredField("mThridPartyPlatform");
        third.setAccessible(true);
        third.set(sdk, new ValroVanPlatform() {
            @Override
            public void isRealNameAndCanCharge(ICanCharge listener) {
                listener.isRealNameAndCanCharge(false);
            }
        });
        game.charge("cp-6", 600);
        assertEquals("charge onFailure -106 " + Constant.Message.PAY_REQUEST_FAIL, await("charge "));
        assertTrue(server.requests("/api/sdk/order").isEmpty());
    }

    @Test
    public void aPaidChargeSucceedsAndTellsTheAssistPlatforms() throws Exception {
        Recorder rec = recorder();
        initAndLogin();
        // Makes the Api treat the order as paid, so the charge succeeds.
        Api.setPaidForTest(true);
        game.charge("cp-2", 600);
        String answer = await("charge ");
        // Waits until onPay has run, then checks that the pay id the game heard equals the
        // order_id the assist platform got, and that the amount arrived as the text "600".
        idleUntil("no onPay", () -> rec.paid != null);
        assertEquals("charge onSuccess amount=600 pay=" + rec.paid.getString("order_id"), answer);
        assertEquals("600", rec.paid.getString("amount"));
    }

    @Test
    public void chargeBeforeInitFailsAndACloudGameChargeIsABroadcast() throws Exception {
        game.charge("cp-0", 600);
        // Before init the failure is synchronous: it is already the first answer, with no waiting.
        assertEquals("charge onFailure -104 " + Constant.Message.NOT_INIT, game.answers.get(0));

        game.init();
        await("init onSuccess");
        // A cloud-game flag of "1" sends the charge out as a broadcast instead of a server order.
        FusionSdkContext.clound_game = "1"; // channel.properties clound_game=1
        game.charge("cp-3", 600);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        // The broadcast is package-scoped and carries the order as JSON under payment_url,
        // including the access token from the init result.
        assertEquals("com.sqtech.sqcloud.game.PAYMENT_URL", sent.get(0).getAction());
        assertEquals("com.sqtech.sqcloud", sent.get(0).getPackage());
        JSONObject payment = new JSONObject(sent.get(0).getStringExtra("payment_url"));
        assertEquals("cp-3", payment.getString("orderId"));
        assertEquals(600, payment.getLong("amount"));
        assertEquals(FusionSdkContext.initResult.getAccessToken(), payment.getString("access_token"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.requests("/api/sdk/order").size());
        // Only the earlier -104 failure counts, because the cloud charge sends the game no answer
        // of its own.
        assertEquals(1, count("charge "));
    }

    @Test
    public void verifyMobileGivesThePlatformsAnswer() {
        final String[] got = {null};
        ValroVanSdk.getInstance(game).valroVanVerifiMobile(game, new CallbackHandler.OnVerifiMobileListener() {
            @Override
            public void onSuccess() {
                got[0] = "onSuccess";
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                got[0] = "onFailure " + errorCode;
            }
        });
        // The listener has already run when the call returns, with no init or login done first.
        assertEquals("onSuccess", got[0]);
    }

    @Test
    public void anAssistWrapperReceivesEveryForwardedCall() {
        Recorder rec = recorder();
        assertTrue(AssistSdkManager.getInstance(game).containsPlatform("rec"));
        assertSame(rec, AssistSdkManager.getInstance(game).getPlatform("rec"));
        ValroVanSdk sdk = ValroVanSdk.getInstance(game);
        initAndLogin();
        String uid = FusionSdkContext.curUserId;
        game.enterGame();
        sdk.valroVanReportMethod(game, "gameCert", "{}");
        game.invoke("getRecord", "");
        sdk.onActivityResult(7, Activity.RESULT_OK, null);
        sdk.onRequestPermissionsResult(8, new String[0], new int[0]);
        sdk.onNewIntent(new Intent());
        // Nothing in this test calls exit, so the expected onExit has to come from this lifecycle
        // run, which ends in destroy.
        controller.pause().stop().restart().start().resume().pause().stop().destroy();
        String[] expected = {"init", "onLogin " + uid, "onCollectData 9001", "reportMethod gameCert",
                "invokeMethod getRecord", "onActivityResult 7", "onRequestPermissionsResult 8", "onNewIntent", "onPause",
                "onStop", "onRestart", "onStart", "onResume", "onDestroy", "onExit"};
        // Checks presence only; order and repeats are not asserted, so a call forwarded twice
        // still passes.
        for (String call : expected) {
            assertTrue(call + " missing from " + rec.calls, rec.calls.contains(call));
        }
    }
}
