/*
 * Checks the SDK's start-up and network layer against the StubServer. It covers the configuration
 * read when SdkAgent is built, init success, a local failure on an empty app key and a server
 * refusal. It also covers init and charge without repackaging, and StringOkhttpAsyncTask with and
 * without its error dialog. Around every test the Rec class name is written under meta-data key
 * ln_assist_sdk.rec before the base setup and removed after teardown, so AssistSdkManager can load
 * it by name. Tests that need to read reports register their own Rec with setWrapper.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.StringOkhttpAsyncTask;
import com.valrovan.sdk.platform.ValroVanPlatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** Start, init and raw requests. */
public class StartInitTest extends SdkTestBase {

    /** An assist platform: loaded from meta-data, or registered by the game with setWrapper. */
    public static class Rec extends ThirdAssistPlatformWrapper {
        /**
         * This is a CopyOnWriteArrayList so the test thread can read the list while reports are
         * added from another thread.
         */
        final List<String> reports = new CopyOnWriteArrayList<>();

        public Rec() {
            super("rec");
        }

        @Override
        public void reportMethod(Activity activity, String method, String params) {
            // Each report is stored as the method, a space, then the params, so tests match with
            // startsWith and contains.
            reports.add(method + " " + params);
        }
    }

    private static Bundle metaData() {
        // This reaches the shadow package manager's mutable PackageInfo for the example package,
        // so a key written here is in the meta-data the app reads.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.valrovan.example").applicationInfo.metaData;
    }

    @Before
    @Override
    public void startGame() throws Exception {
        // This has to come before super.startGame, which builds the activity and so reads the
        // meta-data.
        metaData().putString("ln_assist_sdk.rec", Rec.class.getName());
        super.startGame();
    }

    @After
    @Override
    public void stopServer() {
        metaData().remove("ln_assist_sdk.rec"); // the parsed manifest may be shared with other tests
        super.stopServer();
    }

    private Rec wrapper() {
        Rec rec = new Rec();
        // The new instance replaces whatever was registered under rec, giving the test a handle to
        // the object that receives reports.
        AssistSdkManager.getInstance(game).setWrapper("rec", rec);
        return rec;
    }

    @Test
    public void startReadsAssetsAndMetaData() throws Exception {
        // Building an SdkAgent is what fills the FusionSdkContext fields asserted below.
        SdkAgent agent = new SdkAgent(game);
        assertTrue(SdkAgent.isRepackage());
        assertSame(game, FusionSdkContext.initContext);
        assertEquals("local", FusionSdkContext.host);
        assertEquals("valrovan", FusionSdkContext.channel);
        assertEquals("10001", FusionSdkContext.fusionAppId);
        assertEquals("demo-fusion-appkey-10001", FusionSdkContext.fusionAppKey);
        assertEquals("20001", FusionSdkContext.lnAppId);
        assertEquals("1.0.0", FusionSdkContext.fusionVer);
        assertEquals("ad-1001", FusionSdkContext.fusionAdVer);
        assertEquals("30001", FusionSdkContext.gameId);
        assertEquals("3.2.0", FusionSdkContext.lnVerFusion);
        assertEquals("202612011200", FusionSdkContext.lnVerPackageTime);
        assertEquals("", FusionSdkContext.lnVerPatchTime);
        assertEquals("0", FusionSdkContext.clound_game);
        // The platform fields are private, so they are read by reflection; assertSame checks that
        // one object serves as both the default and the third-party platform.
        Field def = SdkAgent.class.getDeclaredField("mDefaultPlatform");
        Field third = SdkAgent.class.getDeclaredField("mThridPartyPlatform");
        def.setAccessible(true);
        third.setAccessible(true);
        assertTrue(def.get(agent) instanceof ValroVanPlatform);
        assertSame(def.get(agent), third.get(agent));
        assertTrue(AssistSdkManager.getInstance(game).getPlatform("rec") instanceof Rec);
        // an app that declares no meta-data at all loads no assist platform
        ApplicationInfo app = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
        Bundle declared = app.metaData;
        // metaData is null only while the AssistSdkManager in the try is built, and finally
        // restores it for the rest of the run.
        app.metaData = null;
        try {
            assertFalse(new AssistSdkManager(game).containsPlatform("rec"));
        } finally {
            app.metaData = declared;
        }
    }

    @Test
    public void initReachesServerAndPlatform() throws Exception {
        Rec rec = wrapper();
        // These values come back in the server's init answer; the test then finds them in
        // initResult and in the ln_protocol SharedPreferences.
        server.set("protocal_version", "7");
        server.set("protocal_url", "https://p.test/7");
        server.set("record_number", "ICP-7");
        game.init();
        // The prefix init matches both onSuccess and onFailure, so the assert shows which outcome
        // came.
        assertEquals("init onSuccess", await("init "));
        assertEquals("10001", server.requests("/api/sdk/init").get(0).get("app_id"));
        assertEquals("ICP-7", FusionSdkContext.initResult.getRecord_number());
        // The access token is not known beforehand, so it is fetched again with answered and
        // compared.
        assertEquals(answered("/api/sdk/init").getString("access_token"), FusionSdkContext.initResult.getAccessToken());
        assertEquals("20001", ValroVanContext.appInfo.getAppId());
        assertTrue(rec.reports.toString(), rec.reports.get(0).startsWith("clientEvent ")
                && rec.reports.get(0).contains("fusion_sdk_init_succ"));
        assertEquals("7", game.getSharedPreferences("ln_protocol", 0).getString("remote_version", ""));
        assertEquals("https://p.test/7", game.getSharedPreferences("ln_protocol", 0).getString("remote_url", ""));
        // The emulator report arrives after the init callback, so it is polled for rather than
        // checked at once; exactly one request is expected.
        idleUntil("no emulator report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests("/api/sdk/checkEmulator").size() == 1;
            }
        });
    }

    @Test
    public void emptyAppKeyFailsWithoutRequest() throws Exception {
        // The key is cleared after setup, so init sees an empty key and fails with -109 before any
        // request is made.
        FusionSdkContext.fusionAppKey = "";
        game.init();
        assertEquals("init onFailure -109 " + Constant.Message.INIT_NO_APPSECRET, await("init "));
        // Idling runs any queued work first, so the empty lists show that no request was ever
        // sent, not merely that none had been sent yet.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(server.requests("/api/sdk/init").isEmpty());
        assertTrue(server.requests("/api/sdk/getIp").isEmpty());
    }

    @Test
    public void serverRefusalReachesOnFailure() {
        Rec rec = wrapper();
        // This setting makes the server refuse init; the failure carries the server's code 1003
        // and its message.
        server.set("app_key", "other");
        game.init();
        assertEquals("init onFailure 1003 app_key error", await("init "));
        // The base reset nulled initResult, and a refused init leaves it null.
        assertNull(FusionSdkContext.initResult);
        assertTrue(rec.reports.toString(), rec.reports.get(0).contains("fusion_sdk_init_fail"));
    }

    /**
     * Results are shared by request() and its callbacks: a body string on success, or code, space
     * and message on error.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();

    private void request(BaseRequest request, boolean showNetErr) throws Exception {
        // Clearing the list first makes results.get(0) the answer to this request.
        results.clear();
        new StringOkhttpAsyncTask(new IResponse<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(String body) {
                results.add(body);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                results.add(e.getErrorCode() + " " + e.getMessage());
            }
        }, game, showNetErr).execute(request);
        idleUntil("no answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait also ends when a dialog appears, since an error shown in a dialog adds
                // no result until it is cancelled.
                return !results.isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
    }

    @Test
    public void notRepackagedInitsAndPaysThroughTheDefaultPlatform() throws Exception {
        Field repackage = SdkAgent.class.getDeclaredField("isRepackage"); // as without ln_version.properties
        repackage.setAccessible(true);
        // The flag is cleared after setup, so only the init and charge below take the
        // non-repackaged path.
        repackage.set(null, false);
        game.init();
        assertEquals("init onSuccess", await("init "));
        assertEquals("20001", ValroVanContext.appInfo.getAppId());
        game.charge("cp-9", 600);
        // The charge goes to the official Api, whose sPaidForTest was reset to false, so the
        // answer is its unpaid code -3.
        assertEquals("charge onFailure -3 订单未支付", await("charge "));
        // Neither init nor the order reached the server on this path.
        assertTrue(server.requests("/api/sdk/init").isEmpty());
        assertTrue(server.requests("/api/sdk/order").isEmpty());
    }

    @Test
    public void stringTaskHandsBackBody() throws Exception {
        // Passing true here shows no dialog because the request succeeds.
        request(NetMsgHandler.createRedirectUrlRequest("https://w.test/a"), true);
        JSONObject body = new JSONObject((String) results.get(0));
        assertEquals(0, body.getInt("ret"));
        assertEquals(answered("/api/sdk/redirectUrl").getString("url"), body.getJSONObject("data").getString("url"));
    }

    @Test
    public void stringTaskErrors() throws Exception {
        BaseRequest missing = NetMsgHandler.createRedirectUrlRequest("https://w.test/a");
        // The server answers an unknown path with HTTP 404, which reaches onError as code 404 and
        // message HTTP 404.
        missing.setApiUrl("/api/none");
        request(missing, false);
        assertEquals("404 HTTP 404", results.get(0));
        // with the network error dialog: retry sends again, cancel reports the error
        request(missing, true);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // While the dialog is up, no result has been delivered.
        assertTrue(results.isEmpty());
        // The positive button retries, which sends the request again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("no retry dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != dialog;
            }
        });
        // The count is three: the call without a dialog, the first try with a dialog, and the
        // retry.
        assertEquals(3, server.requests("/api/none").size());
        // The retry failed again and showed a new dialog; its negative button delivers the error
        // to onError.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("404 HTTP 404", results.get(0));
    }
}
