/*
 * Checks how the SDK follows the activity lifecycle: first-launch reporting, pausing online time
 * and requests on stop, clearing state on destroy, and the trace list in the float ball. Tests
 * register probe assist platforms or set server values, drive the activity controller, and idle
 * the main looper before asserting.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valrovan.example.GameActivity;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.open.ValroVanSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTest extends SdkTestBase {

    @Test
    public void firstLaunchReportsActivateOnceTheOaidAnswers() {
        final List<String> calls = new CopyOnWriteArrayList<>();
        AssistSdkManager.getInstance(game).setWrapper("probe", new ThirdAssistPlatformWrapper("probe") {
            @Override
            public void onCreate(Activity activity) {
                calls.add("onCreate");
            }

            @Override
            public void reportMethod(Activity activity, String method, String params) {
                calls.add("report " + method);
            }
        });
        // a fresh install: no first-open mark yet
        game.getSharedPreferences("is_first_open", Context.MODE_PRIVATE).edit().clear().commit();
        // create runs onCreate at once, but the activate report is posted, so the list holds only
        // onCreate until the main looper idles.
        ActivityController<GameActivity> first = Robolectric.buildActivity(GameActivity.class).create();
        assertEquals(Collections.singletonList("onCreate"), calls);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(calls, "report activate"));
        // A second create adds another onCreate but no second activate report, because the
        // preferences were cleared only once.
        Robolectric.buildActivity(GameActivity.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Collections.frequency(calls, "onCreate"));
        assertEquals(1, Collections.frequency(calls, "report activate"));
    }

    @Test
    public void stopPausesOnlineTimeAndHttpAndStartResumes() throws Exception {
        // A one-second alive interval makes uploadOnline requests frequent enough to count within
        // the wait.
        server.set("alive", "1");
        initAndLogin();
        game.enterGame();
        assertTrue(OnlineTimeTask.isRunning());
        ValroVanSdk.getInstance(game).valrovanOpenWeb(game, server.url() + "/h5/page");
        controller.pause().stop();
        assertTrue(OnlineTimeTask.getCurrentTask().isInBackground());
        // The redirect request still reaches the server while the activity is stopped, but its
        // answer must not open a page.
        idleUntil("redirect asked", () -> server.requests("/api/sdk/redirectUrl").size() == 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the stopped request opened no page", shadowOf(game).getNextStartedActivity());
        // restart alone clears the background state.
        controller.restart();
        assertFalse(OnlineTimeTask.getCurrentTask().isInBackground());
        // the upload cut by onStop does not hold back the next ones
        idleUntil("no upload after onStart", () -> server.requests("/api/sdk/uploadOnline").size() == 2);
        // Destroy ends the task and clears the user, as logout does.
        controller.pause().stop().destroy();
        assertFalse(OnlineTimeTask.isRunning());
        assertNull(FusionSdkContext.curUserId);
    }

    @Test
    public void traceEntryShowsInTheFloatBallList() {
        // Edits the installed package's meta-data so that a new SdkAgent sees LNTraceCheckSDK set
        // to "true" when it is created.
        ApplicationInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
        info.metaData.putString("LNTraceCheckSDK", "true");
        SdkAgent agent = new SdkAgent(game);
        agent.onCreate(game);
        shadowOf(Looper.getMainLooper()).idle();
        // The entry is found by its "Trace" text in the decor view; clicking it opens an alert
        // listing recorded calls, which must include the onCreate just made.
        View ball = find(game.getWindow().getDecorView(), TextView.class, "Trace");
        ball.performClick();
        String list = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(list, list.contains("onCreate: 研发调用onCreate"));
    }
}
