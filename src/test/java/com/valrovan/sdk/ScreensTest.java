/*
 * Drives each screen with Robolectric. It builds the started activity from its captured intent,
 * finds views by class and text, clicks them, and checks the resulting intents, toasts and backend
 * requests. The helpers at the end advance the main looper clock, wait for the next started
 * activity of a given class, and wait for a given number of red-packet dialogs. The timed popup
 * cases depend on advancing that clock by exact millisecond amounts.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.activity.RequestPermissionActivity;
import com.valrovan.activity.ValroVanUpdateActivity;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.logic.PicPopupManger;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.view.RedBateGetDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The SDK's screens as the game meets them: web page, login notice, update screen, login failure
 * dialog, red-packet dialogs, QR scan and picture popups.
 */
public class ScreensTest extends SdkTestBase {

    /**
     * The original URL must be the one sent to redirectUrl, and the web page opens the URL the
     * server answered. When the server refuses, the page still opens with the original URL and a
     * connection-error toast appears.
     */
    @Test
    public void openWebShowsRedirectedUrlOrOriginalWithToast() throws Exception {
        game.init();
        await("init onSuccess");
        String url = server.url() + "/h5/page";
        ValroVanSdk.getInstance(game).valrovanOpenWeb(game, url);
        Intent intent = started(FloatWebViewActivity.class);
        assertEquals(url, server.requests("/api/sdk/redirectUrl").get(0).get("url"));
        String opened = intent.getStringExtra("url");
        assertEquals(answered("/api/sdk/redirectUrl").getString("url"), opened);
        // Builds the activity from the captured intent, because Robolectric records the start
        // request but does not launch the activity.
        Activity web = Robolectric.buildActivity(FloatWebViewActivity.class, intent).setup().get();
        assertEquals(opened, shadowOf(find(web.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl());
        // Clicking the × label must finish the web activity.
        find(web.getWindow().getDecorView(), TextView.class, "×").performClick();
        assertTrue(web.isFinishing());

        // A wrong app_key makes the backend refuse the request, which exercises the fallback path.
        server.set("app_key", "refused");
        ValroVanSdk.getInstance(game).valrovanOpenWeb(game, url);
        assertEquals(url, started(FloatWebViewActivity.class).getStringExtra("url"));
        assertEquals(Constant.Message.HTTP_CONNECT_ERROR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindPhoneOpensTheBackendsPage() throws Exception {
        initAndLogin();
        ValroVanSdk.getInstance(game).valroVanBindPhone(game);
        String opened = started(FloatWebViewActivity.class).getStringExtra("url");
        // Only the prefix up to app_id= is compared.
        assertTrue(opened, opened.startsWith(server.url() + "/uc/user/bind?app_id="));
    }

    /**
     * A login notice from the backend opens the notice screen instead of logging in, and
     * isLoginning is false while the notice shows. Clicking its close label finishes the screen,
     * and login then completes.
     */
    @Test
    public void loginNoticeShowsBeforeLoginAndClosingItLogsIn() throws Exception {
        server.set("login_notice", "server maintenance at 3:00");
        game.init();
        await("init onSuccess");
        game.login();
        Intent intent = started(FusionNoticeDialogActivity.class);
        assertFalse(FusionSdkContext.isLoginning);
        Activity notice = Robolectric.buildActivity(FusionNoticeDialogActivity.class, intent).setup().get();
        assertNotNull(find(notice.getWindow().getDecorView(), TextView.class, Constant.Message.GLOBAL_NOTICE));
        assertNotNull(find(notice.getWindow().getDecorView(), TextView.class, "server maintenance at 3:00"));
        find(notice.getWindow().getDecorView(), TextView.class, "关闭").performClick();
        assertTrue(notice.isFinishing());
        await("onLoginSuccess");
    }

    /**
     * A latest_version newer than the game's 1.0.0 starts the update screen instead of login. Its
     * button opens the download URL with ACTION_VIEW.
     */
    @Test
    public void updateAnswerStartsUpdateScreenInsteadOfLogin() throws Exception {
        server.set("latest_version", "1.2.0");
        server.set("update_url", server.url() + "/h5/game-1.2.0.apk");
        server.set("update_desc", "new map");
        game.init();
        await("init onSuccess");
        game.login();
        Intent intent = started(ValroVanUpdateActivity.class);
        // checkUpdate must send the game's own version.
        assertEquals("1.0.0", server.requests("/api/sdk/checkUpdate").get(0).get("game_ver"));
        Activity update = Robolectric.buildActivity(ValroVanUpdateActivity.class, intent).setup().get();
        View root = update.getWindow().getDecorView();
        assertNotNull(find(root, TextView.class, "发现新版本 1.2.0"));
        assertNotNull(find(root, TextView.class, "new map"));
        find(root, TextView.class, "立即更新").performClick();
        Intent download = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.url() + "/h5/game-1.2.0.apk", download.getDataString());
        // Advances the clock a second, so a delayed login start would already have run before
        // isLoginning is checked.
        idle(1000);
        assertFalse(FusionSdkContext.isLoginning);
    }

    /**
     * The refused app_key fails login with 1003 and its message. The dialog text joins the message
     * and the code, and the close button dismisses the dialog.
     */
    @Test
    public void loginFailureShowsDialogWithCodeAndMessage() throws Exception {
        game.init();
        await("init onSuccess");
        server.set("app_key", "refused");
        game.login();
        assertEquals("onLoginFailure 1003 app_key error", await("onLoginFailure"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), TextView.class, "登录失败-app_key error-1003"));
        // The close button is looked up by its resource name at runtime through getIdentifier.
        View close = dialog.findViewById(game.getResources().getIdentifier("ln_login_failure_close_btn", "id", game.getPackageName()));
        close.performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * "A|B|C" yields three rewards, and each check shows one dialog per reward, last reward first.
     * The second check adds three more dialogs, after which only those three are showing. Claiming
     * on the newest dialog opens the act URL.
     */
    @Test
    public void checkRebateFinishShowsOneDialogPerRewardLastFirst() throws Exception {
        server.set("rebate_rewards", "A|B|C");
        initAndLogin();
        game.enterGame();
        idleUntil("no red-packet tk", () -> FusionSdkContext.rebate_tk != null);
        // With type 3 the ext must be sent empty even though "unused" was passed, while the type 1
        // check below sends its ext.
        game.invoke("checkRebateFinish", "{\"type\":\"3\",\"ext\":\"unused\"}");
        List<Dialog> first = rebateDialogs(3);
        Map<String, String> form = server.requests("/api/rebate/checkFinish").get(0);
        assertEquals(FusionSdkContext.rebate_tk, form.get("tk"));
        assertEquals("3", form.get("type"));
        assertEquals("", form.get("ext"));
        // Shown dialogs are listed in the order they were shown, so last reward first means C, B,
        // A.
        String[] lastFirst = {"C", "B", "A"};
        for (int i = 0; i < 3; i++) {
            assertTrue(first.get(i).isShowing());
            assertNotNull(find(first.get(i).getWindow().getDecorView(), TextView.class, lastFirst[i]));
        }

        game.invoke("checkRebateFinish", "{\"type\":\"1\",\"ext\":\"level50\"}");
        List<Dialog> all = rebateDialogs(6);
        assertEquals("level50", server.requests("/api/rebate/checkFinish").get(1).get("ext"));
        for (int i = 0; i < 6; i++) {
            // i >= 3 is true only for the second batch, so indices 0 to 2 must be hidden and 3 to
            // 5 showing.
            assertEquals(i >= 3, all.get(i).isShowing());
        }
        // Clicks the claim label on the newest dialog, which must close it and open the act page.
        find(all.get(5).getWindow().getDecorView(), TextView.class, "领取").performClick();
        assertFalse(all.get(5).isShowing());
        String page = started(FloatWebViewActivity.class).getStringExtra("url");
        assertEquals(answered("/api/rebate/act").getString("url"), page);
    }

    /**
     * Gets a login code through getPcLoginCode, then feeds it through the scan flow. The
     * permission screen starts for result and launches the scanner, and the server verifies its
     * scan_result once, together with the game ext. Reusing the code, or returning an empty
     * result, must each be refused with a toast.
     */
    @Test
    public void scanResultIsVerifiedOnTheServer() throws Exception {
        initAndLogin();
        game.invoke("getPcLoginCode", "{\"server_zone\":\"1\"}");
        // The answer text after its seven-character prefix is parsed, and the code is read from
        // ext.
        String code = new JSONObject(await("compat ").substring(7)).getJSONObject("ext").getString("code");
        game.invoke("scan", "game-ext-7");
        idle(0);
        ShadowActivity.IntentForResult scan = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(RequestPermissionActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The screen is started for result with request code 10086, and the results delivered
        // below reuse the same intent.
        assertEquals(10086, scan.requestCode);

        // Granting the camera permission beforehand lets the permission screen go straight to the
        // scanner.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity screen = Robolectric.buildActivity(RequestPermissionActivity.class, scan.intent).setup().get();
        Intent scanner = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        // Returns SCAN_RESULT from the scanner; the screen must then finish and hand it on as
        // scan_result.
        shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(code, result.getStringExtra("scan_result"));

        shadowOf(game).receiveResult(scan.intent, Activity.RESULT_OK, result);
        idleUntil("no toast", () -> "ok".equals(ShadowToast.getTextOfLatestToast()));
        // Waits and idles again so that a second verify, if one were sent, would be counted before
        // asserting exactly one request and one toast.
        Thread.sleep(300);
        idle(0);
        assertEquals("one verify per scan", 1, server.requests("/api/sdk/verifyQrCode").size());
        assertEquals(1, ShadowToast.shownToastCount());
        Map<String, String> form = server.requests("/api/sdk/verifyQrCode").get(0);
        assertEquals(code, form.get("code"));
        assertEquals("game-ext-7", form.get("game_ext"));
        // a login code is good for one verify
        shadowOf(game).receiveResult(scan.intent, Activity.RESULT_OK, result);
        // The reused code must produce the server's refusal text as a toast.
        idleUntil("reused code not refused", () -> ("invalid or used code " + code).equals(ShadowToast.getTextOfLatestToast()));

        // A result with no scan_result must show its toast immediately, so no polling is used
        // here.
        shadowOf(game).receiveResult(scan.intent, Activity.RESULT_OK, new Intent());
        assertEquals("二维码为空", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The popup with push_node 5 must appear at five seconds: at 4900 ms no exposure has been
     * reported, and once 5000 ms is reached exposure type 4 is sent. Clicking the picture closes
     * the popup and opens url, and the reports for r1 then hold types 4, 0 and 1.
     */
    @Test
    public void picturePopupShowsAfterDelayAndReportsExposureClickAndClose() throws Exception {
        server.set("pic_popups", "[{\"rule_id\":\"r1\",\"pic_url\":\"" + server.url() + "/h5/pic.png\","
                + "\"push_node\":5,\"push_close_type\":\"1\",\"url\":\"https://example.com/act\"}]");
        initAndLogin();
        game.enterGame();
        // Waits until a delayed task is queued on the main looper, so the timed idles below count
        // from the moment of scheduling.
        idleUntil("popup not scheduled", () -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        idle(4900);
        assertTrue(server.requests("/api/sdk/picPopupBehavior").isEmpty());
        idle(100);
        idleUntil("no exposure", () -> server.requests("/api/sdk/picPopupBehavior").size() == 1);
        assertEquals("4", server.requests("/api/sdk/picPopupBehavior").get(0).get("type"));
        assertEquals("9001", server.requests("/api/sdk/picPopupBehavior").get(0).get("role_id"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ImageView picture = find(popup.getWindow().getDecorView(), ImageView.class, null);
        idleUntil("picture not loaded", () -> picture.getDrawable() != null);
        picture.performClick();
        assertFalse(popup.isShowing());
        assertEquals("https://example.com/act", shadowOf(game).getNextStartedActivity().getDataString());
        idleUntil("behaviour not reported", () -> server.requests("/api/sdk/picPopupBehavior").size() == 3);
        HashSet<String> types = new HashSet<>();
        for (Map<String, String> form : server.requests("/api/sdk/picPopupBehavior")) {
            assertEquals("r1", form.get("rule_id"));
            types.add(form.get("type"));
        }
        assertEquals(new HashSet<>(Arrays.asList("4", "0", "1")), types);
        // the older manager asks the backend too
        int asked = server.requests("/api/sdk/picPopup").size();
        // After register, PicPopupManger must make one more picPopup request than had been made
        // before.
        PicPopupManger.getInstance().register();
        PicPopupManger.getInstance().getPicInfo(game, null);
        idleUntil("PicPopupManger sent no request", () -> server.requests("/api/sdk/picPopup").size() == asked + 1);
    }

    /**
     * Popups a, b and c are due at 1 s, 3 s and 30 s. a is closed with ×, b closes itself 15 s
     * after showing, and c's picture URL fails, so c closes on its own. The six expected reports
     * are an exposure 4 for each popup plus a2, b1 and c3.
     */
    @Test
    public void picturePopupsCloseByButtonTimeoutOrFailedPicture() throws Exception {
        String pic = server.url() + "/h5/pic.png";
        server.set("pic_popups", "[{rule_id:a,pic_url:'" + pic + "',push_node:1,push_close_type:2},"
                + "{rule_id:b,pic_url:'" + pic + "',push_node:3,push_close_type:1},"
                + "{rule_id:c,pic_url:'" + server.url() + "/none.png',push_node:30}]");
        initAndLogin();
        game.enterGame();
        idleUntil("popups not scheduled", () -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        idle(1000);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "×").performClick();
        idle(2000);
        Dialog b = ShadowDialog.getLatestDialog();
        // b appeared at 3 s, so it must still show at 17.9 s and be gone at 18 s, a 15-second
        // limit.
        idle(14900);
        assertTrue(b.isShowing());
        idle(100);
        assertFalse(b.isShowing());
        // Brings the clock to 30 s, when c is due.
        idle(12000);
        Dialog c = ShadowDialog.getLatestDialog();
        idleUntil("popup without picture stays", () -> !c.isShowing());
        HashSet<String> reports = new HashSet<>();
        // Rebuilds the set on each poll because reports keep arriving; six distinct rule-and-type
        // pairs means every expected report came.
        idleUntil("behaviour not reported", () -> {
            reports.clear();
            for (Map<String, String> form : server.requests("/api/sdk/picPopupBehavior")) {
                reports.add(form.get("rule_id") + form.get("type"));
            }
            return reports.size() == 6;
        });
        assertEquals(new HashSet<>(Arrays.asList("a4", "a2", "b4", "b1", "c4", "c3")), reports);
    }

    /** Idles the main looper, advancing its clock by millis. */
    private void idle(long millis) {
        // idleFor runs every task that falls due up to the new clock time, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls for the next started activity and keeps it in a one-element array, since the lambda
     * can only write through an effectively final holder. Fails if the started class is not
     * screen.
     */
    private Intent started(Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        idleUntil(screen.getSimpleName() + " not started", () -> (next[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Rescans all shown dialogs on each poll and keeps only the RedBateGetDialog ones. It waits
     * for at least count and then asserts exactly count, so extra dialogs also fail.
     */
    private List<Dialog> rebateDialogs(int count) throws Exception {
        List<Dialog> found = new ArrayList<>();
        idleUntil("fewer than " + count + " red-packet dialogs", () -> {
            found.clear();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof RedBateGetDialog) {
                    found.add(dialog);
                }
            }
            return found.size() >= count;
        });
        assertEquals(count, found.size());
        return found;
    }
}
