package com.valrovan.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrovan.stubserver.StubServer;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the example game on Robolectric against the backend stand-in and prints what the
 * game receives. Run it with `mvn -q test -Dtest=GameRun -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {

    @Test
    public void play() {
        StubServer server = StubServer.start();
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            game.init();
            await(game, "init ");
            game.login();
            await(game, "onLoginSuccess");
            game.enterGame();
            game.charge("cp-order-1", 600);
            await(game, "charge ");
            game.invoke("getChannelLabel", "");
            game.invoke("getLnUnionUid", "");
            game.invoke("isRoot", "");
            game.invoke("getDeviceUUIDSpec", "");
            game.exit();
            await(game, "exit ");
        } finally {
            server.stop();
        }
    }

    /**
     * Idles the main looper until the game has an answer starting with prefix; fails after 15 s.
     */
    public static String await(GameActivity game, String prefix) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String answer : game.answers) {
                if (answer.startsWith(prefix)) {
                    return answer;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Assert.fail("the game got no answer starting with '" + prefix + "'; it got " + game.answers);
        return null;
    }
}
