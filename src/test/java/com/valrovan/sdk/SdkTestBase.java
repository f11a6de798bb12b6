/*
 * Sets up each Robolectric test and tears it down. Before a test it shuts down the online-time
 * task and red-bate dialogs, then zeroes the non-final static fields of every class in STATEFUL.
 * Only after that does it start a StubServer and build a GameActivity, so nothing an earlier test
 * left in those statics is seen by the new activity. After a test it exits the task again and
 * stops the server. Subclasses drive the game through game and check what the server received with
 * server.requests, using await, idleUntil, answered, find and initAndLogin as helpers.
 */
package com.valrovan.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrovan.example.GameActivity;
import com.valrovan.example.GameRun;
import com.valrovan.stubserver.StubServer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Each test gets a fresh backend stand-in, fresh SDK singletons and the example game started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /** Classes whose static state is the SDK's run-time state: reset before each test. */
    private static final String[] STATEFUL = {
            "com.valrovan.sdk.common.FusionSdkContext", "com.valrovan.sdk.agent.SdkAgent",
            "com.valrovan.sdk.agent.CallbackAgent", "com.valrovan.sdk.open.ValroVanSdk",
            "com.valrovan.sdk.logic.AssistSdkManager", "com.valrovan.sdk.logic.AppCompatUpdateManager",
            "com.valrovan.sdk.logic.RebateManger", "com.valrovan.sdk.logic.PicPopupManager",
            "com.valrovan.sdk.logic.OnlineTimeManager", "com.valrovan.sdk.logic.UpdateManger",
            "com.valrovan.sdk.notifications.LNNotificationsCenterSDK", "com.valrovan.sdk.permission.PermissionManager",
            "com.valrovan.sdk.tracecheck.LNTraceCheckSDK", "com.valrovan.sdk.zhitou.ZhitouManager",
            "com.valrovan.sdk.zhitou.common.OrderCheckManager", "com.valrovan.sdk.zhitou.common.RetryManager",
            "com.valrovan.official.open.Api", "com.valrovan.official.open.CallbackHelper",
            "com.valrovan.official.common.ValroVanContext", "com.valrovan.official.vo.CertResult",
    };

    protected StubServer server;
    protected ActivityController<GameActivity> controller;
    protected GameActivity game;

    @Before
    public void startGame() throws Exception {
        // These shutdown calls run before the reflective reset, and the exit call is repeated in
        // stopServer so no online-time task outlives a test.
        com.valrovan.sdk.logic.OnlineTimeTask.exit();
        com.valrovan.sdk.view.RedBateGetDialog.disRedBateDialogs();
        for (String name : STATEFUL) {
            // Class.forName throws if a listed name cannot be loaded, which fails every subclass
            // test in setup.
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                // Static final fields are skipped because Field.set on a static final field throws
                // IllegalAccessException even after setAccessible.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    // Only boolean, long and int get their primitive zero. Any other primitive
                    // type, such as double or short, would get null, and Field.set would then
                    // throw IllegalArgumentException. Every reference field becomes null.
                    Object zero = type == boolean.class ? (Object) false : type == long.class ? (Object) 0L : type == int.class ? (Object) 0 : null;
                    field.set(null, zero);
                }
            }
        }
        server = StubServer.start();
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // whatever the activity does on start has run before the test body.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
    }

    @After
    public void stopServer() {
        com.valrovan.sdk.logic.OnlineTimeTask.exit();
        server.stop();
    }

    /** Waits for the game's first answer that starts with prefix. */
    protected String await(String prefix) {
        return GameRun.await(game, prefix);
    }

    /** Idles the main looper until the condition holds; fails with message after 15 s. */
    protected void idleUntil(String message, Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, not looper time. idle() only runs main-looper tasks
        // already due, so the 20 ms sleeps give background threads time to post their results.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // This is reached only when the condition never returned true within 15000 ms; an
        // exception from condition.call propagates at once instead.
        Assert.fail(message);
    }

    /** The backend stand-in's data for the form last sent on path, asked for again: what the SDK was answered. */
    protected JSONObject answered(String path) throws Exception {
        // The path must have been posted to at least once: with an empty list,
        // sent.get(sent.size() - 1) throws IndexOutOfBoundsException.
        List<Map<String, String>> sent = server.requests(path);
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : sent.get(sent.size() - 1).entrySet()) {
            form.add(field.getKey(), field.getValue());
        }
        // The last form is posted again and the fresh answer returned, so this matches what the
        // SDK got only while the server answers that form the same way.
        Request request = new Request.Builder().url(server.url() + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // try-with-resources closes the response; an answer without a data object makes
            // getJSONObject throw JSONException.
            return new JSONObject(response.body().string()).getJSONObject("data");
        }
    }

    /** The first view of type under root, with the text when text is not null. */
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        // When text is not null, type must be TextView or a subclass, since root is cast to
        // TextView to read its text.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        // The search is depth-first, with children in index order, so the first match in pre-order
        // is returned; it returns null when nothing matches.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected void initAndLogin() {
        game.init();
        // Each await waits for the game's report, so login starts only after init has succeeded.
        await("init onSuccess");
        game.login();
        await("onLoginSuccess");
    }
}
