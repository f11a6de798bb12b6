/*
 * Drives the SDK's invoke entry point through the test game and checks two things for each call:
 * the value it returns and the "compat" answers recorded in game.answers. The compats and compat
 * helpers read game.answers in order and pull out the ext object of the answers for one api. Each
 * test therefore invokes first and then reads the newest matching answer. Other tests cover
 * power-save broadcasts, the daily alarm behind setNotification, switching the launcher alias, and
 * how event reports reach a registered ThirdAssistPlatformWrapper.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.open.ValroVanSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** valroVanInvokeMethod queries, power-save mode, local notifications, launcher icon and event reports. */
public class InvokeMethodTest extends SdkTestBase {

    /** The ext of each compat answer the game got for api, oldest first. */
    private List<JSONObject> compats(String api) throws Exception {
        // Answers are scanned in the order they sit in game.answers. An answer counts only if it
        // starts with the prefix and its api field equals api exactly; all others are skipped.
        List<JSONObject> list = new ArrayList<>();
        for (String answer : game.answers) {
            if (answer.startsWith("compat ")) {
                // Drops the seven-character prefix "compat " (six letters plus the space) and
                // parses the rest as JSON. getString and getJSONObject throw if api or ext is
                // missing, which fails the test.
                JSONObject json = new JSONObject(answer.substring(7));
                if (api.equals(json.getString("api"))) {
                    list.add(json.getJSONObject("ext"));
                }
            }
        }
        return list;
    }

    /**
     * Returns the last ext for api, or fails with a message naming the api when there is none. An
     * assertion made right after game.invoke therefore reads the latest answer for that api, not
     * an earlier one.
     */
    private JSONObject compat(String api) throws Exception {
        List<JSONObject> list = compats(api);
        assertTrue("no compat answer for " + api, list.size() > 0);
        return list.get(list.size() - 1);
    }

    /**
     * Some queries are checked through their return value, others through their compat answer, and
     * several through both. The expected token, union uid and fusion uid are taken from what the
     * server answered or what the login callback reported, not hard-coded.
     */
    @Test
    public void infoQueriesAnswerFromInitLoginAndProperties() throws Exception {
        server.set("record_number", "ICP-1");
        server.set("vertify_key", "vk-42");
        server.set("is_vertify", "1");
        server.set("h5_url", "http://h5.test/game");
        server.set("is_scan", "1");
        initAndLogin();
        // Waits for the IP lookup before going on, because the getIpInfo answer at the end must
        // contain the local address; before init that answer is empty.
        idleUntil("no getIp answer", () -> FusionSdkContext.ipInfo != null);
        game.invoke("getRecord", "");
        assertEquals("ICP-1", compat("getRecord").getString("record_number"));
        assertEquals("valrovan", game.invoke("getChannelLabel", ""));
        assertEquals("vk-42", game.invoke("getVertifyKey", ""));
        assertEquals(true, game.invoke("isVertify", ""));
        assertEquals("http://h5.test/game", game.invoke("getH5Url", ""));
        assertEquals("1.0.0", game.invoke("getAdId", ""));
        assertEquals("1.0.0", compat("getAdId").getString("getAdId"));
        String token = answered("/api/sdk/init").getString("access_token");
        assertEquals(token, game.invoke("getAccessToken", ""));
        assertEquals(token, compat("getAccessToken").getString("access_token"));
        // Pulls the value out of the login callback text. The pattern keeps the run of non-space
        // characters after unionUid=, so "onLoginSuccess unionUid=u7 x" gives "u7". If the text
        // has no unionUid=, replaceAll returns it unchanged and the comparison below fails.
        String unionUid = await("onLoginSuccess").replaceAll(".*unionUid=(\\S+).*", "$1");
        JSONObject uid = (JSONObject) game.invoke("getLnUnionUid", "");
        assertEquals(unionUid, uid.getString("ln_union_uid"));
        assertEquals("10001", compat("getLnUnionUid").getString("ln_fusion_appid"));
        assertEquals(answered("/api/sdk/login").getString("fu_uid"), uid.getString("ln_fusion_uid"));
        game.invoke("isSupportPc", "");
        assertEquals(1, compat("isSupportPc").getInt("isSupport"));
        game.invoke("isSupportOneTapPay", "");
        // The flag arrives as the string "false", not as a boolean.
        assertEquals("false", compat("isSupportOneTapPay").getString("isSupportOneTapPay"));
        game.invoke("getChannelParm", "");
        JSONObject parm = compat("getChannelParm");
        assertEquals("20001", parm.getString("ln_appid"));
        assertEquals("ad-1001", parm.getString("ln_fusion_ad_ver"));
        assertEquals("valrovan", parm.getString("ln_channel"));
        game.invoke("getIpInfo", "");
        assertTrue(compat("getIpInfo").getString("ip_info").contains("127.0.0.1"));
    }

    /**
     * Before init, the string queries must answer "" and isVertify must answer false, rather than
     * throwing or returning null.
     */
    @Test
    public void infoQueriesBeforeInitAnswerEmpty() throws Exception {
        assertEquals("", game.invoke("getVertifyKey", ""));
        assertEquals(false, game.invoke("isVertify", ""));
        assertEquals("", game.invoke("getH5Url", ""));
        assertEquals("", game.invoke("getAccessToken", ""));
        game.invoke("getIpInfo", "");
        assertEquals("", compat("getIpInfo").getString("ip_info"));
    }

    @Test
    public void deviceQueriesAnswerFromTheDevice() throws Exception {
        // Writes a known ANDROID_ID into the secure settings so the answer can be compared
        // exactly.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        game.invoke("getAndroid_ID", "");
        assertEquals("9774d56d682e549c", compat("getAndroid_ID").getString("androidId"));
        game.invoke("getDeviceUUID", "");
        String uuid = compat("getDeviceUUID").getString("uuid");
        // Checks only the shape: 36 characters of hex digits and dashes. The second call must
        // answer the same value, and getDeviceUUIDSpec must return it directly, so the UUID stays
        // the same across calls.
        assertTrue(uuid, uuid.matches("[0-9a-f-]{36}"));
        game.invoke("getDeviceUUID", "");
        assertEquals(uuid, compat("getDeviceUUID").getString("uuid"));
        assertEquals(uuid, game.invoke("getDeviceUUIDSpec", ""));
        assertEquals(false, game.invoke("isRoot", ""));
        assertEquals(false, compat("isRoot").getBoolean("is_root"));
        assertEquals(false, game.invoke("isNotchScreen", ""));
        assertEquals(false, game.invoke("isEmulator", ""));
        // An emulator build fingerprint flips isEmulator from false to true within the same test.
        // The check must therefore read the build fingerprint each time it is called.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        assertEquals(true, game.invoke("isEmulator", ""));
        assertEquals(true, compat("isEmulator").getBoolean("isEmulator"));
        assertEquals(true, game.invoke("isEmulatorSpec", ""));
    }

    /**
     * The first query is the point where the receiver is set up. The test then checks three
     * things: a later broadcast pushes an answer nobody asked for, asking twice still leaves one
     * receiver, and a vendor broadcast counts only when it carries its extra.
     */
    @Test
    public void powerSaveModeAnswersAndPushesChanges() throws Exception {
        PowerManager pm = game.getSystemService(PowerManager.class);
        // The Robolectric PowerManager shadow decides what the direct queries see, so no broadcast
        // is needed for them.
        shadowOf(pm).setIsPowerSaveMode(true);
        // Android 14 refuses a receiver of other apps' broadcasts registered without an export flag
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // The property is set only around the first query, where the receiver is registered. The
        // finally block clears it even if the assertion fails, so later code runs with the
        // default.
        try {
            assertEquals("1", game.invoke("isPowerSaveMode", ""));
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        assertEquals("1", compat("isPowerSaveMode").getString("saveMode"));
        shadowOf(pm).setIsPowerSaveMode(false);
        assertEquals("0", game.invoke("isPowerSaveMode", ""));
        // Clears the answers so the counts below see only the pushes caused by broadcasts.
        game.answers.clear();
        shadowOf(pm).setIsPowerSaveMode(true);
        // Switches the mode before broadcasting, so the pushed answer carries the new state, "1".
        game.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        idleUntil("no pushed change", () -> compats("isPowerSaveMode").size() > 0);
        // one receiver although isPowerSaveMode was asked twice
        assertEquals(1, compats("isPowerSaveMode").size());
        assertEquals("1", compat("isPowerSaveMode").getString("saveMode"));
        // a vendor broadcast without its extra pushes nothing
        game.sendBroadcast(new Intent("huawei.intent.action.POWER_MODE_CHANGED_ACTION"));
        // The MIUI action carries POWER_SAVE_MODE_OPEN=false and gives a second push with saveMode
        // "0". Ending at exactly two answers also shows that the Huawei broadcast sent just before
        // added none.
        game.sendBroadcast(new Intent("miui.intent.action.POWER_SAVE_MODE_CHANGED").putExtra("POWER_SAVE_MODE_OPEN", false));
        idleUntil("no miui change", () -> compats("isPowerSaveMode").size() > 1);
        assertEquals(2, compats("isPowerSaveMode").size());
        assertEquals("0", compat("isPowerSaveMode").getString("saveMode"));
    }

    /**
     * Formats today shifted by offset whole days in the default time zone; for example, -1 gives
     * yesterday's date. The int offset is widened to long by the multiplication.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * AlarmManager.INTERVAL_DAY));
    }

    /**
     * Builds the setNotification JSON by joining strings. A null pushTime leaves that key out
     * entirely, which the missing-key test relies on.
     */
    private String notification(String start, String end, String pushTime) {
        return "{\"title\":\"Daily gift\",\"content\":\"Come back\",\"startTime\":\"" + start + "\",\"endTime\":\"" + end + "\""
                + (pushTime == null ? "" : ",\"pushTime\":\"" + pushTime + "\"") + "}";
    }

    /**
     * A window from yesterday to two days ahead with pushTime 08:30 must schedule one repeating
     * alarm. Firing that alarm must post exactly one notification with the given title and text.
     */
    @Test
    public void setNotificationSchedulesADailyAlarmThatPosts() throws Exception {
        game.invoke("setNotification", notification(day(-1), day(2), "08:30"));
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long now = System.currentTimeMillis();
        // The trigger must be strictly in the future and at most one day away. So if 08:30 has
        // already passed today, the alarm must fall on tomorrow.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Compares minutes since midnight: 8 * 60 + 30 = 510.
        assertEquals(8 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Fires the alarm through the shadow, then polls until the notification shows up rather
        // than expecting it at once.
        alarms.fireAlarm(alarm);
        NotificationManager nm = game.getSystemService(NotificationManager.class);
        idleUntil("nothing posted", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Daily gift", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * Two bad inputs. A payload without pushTime must log the expected json error message, and a
     * window that ended yesterday must leave no alarm scheduled.
     */
    @Test
    public void setNotificationMissingKeyOrEndedSchedulesNothing() throws Exception {
        game.invoke("setNotification", notification(day(0), day(2), null));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Checks every captured log entry; any single entry containing the message is enough.
            logged |= item.msg.contains("json转化错误");
        }
        assertTrue(logged);
        game.invoke("setNotification", notification(day(-5), day(-1), "08:30"));
        // Since nothing is cleared between the two calls, an alarm scheduled by the first call
        // would also fail this check.
        assertNull(shadowOf(game.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    /**
     * Enabling a known alias must enable it and disable the default alias. An unknown name must
     * answer success false and keep the earlier alias enabled.
     */
    @Test
    public void setIconNameSwitchesTheLauncherAlias() throws Exception {
        PackageManager pm = game.getPackageManager();
        ComponentName festival = new ComponentName(game, "com.valrovan.example.IconFestival");
        ComponentName standard = new ComponentName(game, "com.valrovan.example.IconDefault");
        game.invoke("setIconName", ".IconFestival");
        assertEquals(true, compat("setIconName").getBoolean("success"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(festival));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(standard));
        game.invoke("setIconName", ".IconMissing");
        assertEquals(false, compat("setIconName").getBoolean("success"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(festival));
    }

    /**
     * Registers a probe wrapper that records every reportMethod and invokeMethod call, then checks
     * the exact order of calls. A direct valroVanReportMethod call reaches only reportMethod,
     * while invoked events reach both, report first.
     */
    @Test
    public void eventReportsReachTheAssistPlatforms() throws Exception {
        final List<String> calls = new ArrayList<>();
        AssistSdkManager.getInstance(game).setWrapper("probe", new ThirdAssistPlatformWrapper("probe") {
            @Override
            public void reportMethod(android.app.Activity activity, String method, String params) {
                calls.add("report " + method + " " + params);
            }

            @Override
            public void invokeMethod(android.app.Activity activity, String method, String params) {
                calls.add("invoke " + method + " " + params);
            }
        });
        ValroVanSdk.getInstance(game).valroVanReportMethod(game, "levelUp", "{\"level\":5}");
        game.invoke("sendGameZoneId", "zone-3");
        game.invoke("reportEvent", "{\"event_name\":\"shop_open\",\"event_properties\":\"p1\"}");
        game.invoke("enterGame", "e");
        game.invoke("tutorial_finish", "t");
        // reportEvent is reported under its event_name with event_properties as the params.
        // tutorial_finish is also invoked as gdt_tutorial_finish before the plain invoke.
        assertEquals("[report levelUp {\"level\":5}, report sendGameZoneId zone-3, invoke sendGameZoneId zone-3,"
                + " report shop_open p1, invoke reportEvent {\"event_name\":\"shop_open\",\"event_properties\":\"p1\"},"
                + " report enterGame e, invoke enterGame e, report tutorial_finish t, invoke gdt_tutorial_finish t,"
                + " invoke tutorial_finish t]", calls.toString());
    }
}
