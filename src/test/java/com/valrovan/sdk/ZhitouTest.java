/*
 * Tests ZhitouManager's event reports, its judge request for web purchases, and its delayed retry
 * on the V2 judge endpoint. It also tests OrderCheckManager status checks polled through
 * RetryManager. Everything is checked against the forms the StubServer received on EVENTS and the
 * judge paths. The listener records each order it is told about and returns half the amount, which
 * must come back as event 20's money. Reports arrive asynchronously, so tests wait with idleUntil
 * or idleUntilEvents and compare sorted type lists rather than arrival order.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrovan.official.open.Api;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.zhitou.ZhitouManager;
import com.valrovan.sdk.zhitou.common.OrderCheckManager;
import com.valrovan.sdk.zhitou.common.RetryManager;
import com.valrovan.sdk.zhitou.dto.ZhitouInfo;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Ad attribution (ZhitouManager) and its order polling. */
public class ZhitouTest extends SdkTestBase {

    private static final String EVENTS = "/api/stat/eventNew";
    private static final String JUDGE = "/api/sdk/JudgeIsUploadByZhiTou.php";

    /**
     * told is written by the listener and read by the test thread, so it is a
     * CopyOnWriteArrayList.
     */
    private final List<String> told = new CopyOnWriteArrayList<>();
    private final ZhitouManager.ReportPurchaseListener listener = new ZhitouManager.ReportPurchaseListener() {
        @Override
        public int onSuccess(String orderId, int vmoney, String goodId) {
            told.add(orderId + ":" + vmoney);
            // For the 600 order this returns 300, which event 20 later carries as money.
            return vmoney / 2;
        }
    };

    private static ZhitouInfo info(String orderId) {
        // Every order built here is worth 600 with good gems; only the order id differs.
        return new ZhitouInfo(new ZhitouInfo.OrderInfo(orderId, 600, "gems"),
                new ZhitouInfo.ValrovanInfo("lnu1", "10001", "cu1"));
    }

    /** event_type of each event form, oldest first. */
    private List<String> events() {
        List<String> types = new ArrayList<>();
        for (Map<String, String> form : server.requests(EVENTS)) {
            types.add(form.get("event_type"));
        }
        return types;
    }

    private void idleUntilEvents(final int count) throws Exception {
        // The check is >= so extra events do not stall the wait; exact checks on the list follow
        // it.
        idleUntil("expected " + count + " events", () -> server.requests(EVENTS).size() >= count);
    }

    /** The form of the first event of that type. */
    private Map<String, String> event(String type) {
        for (Map<String, String> form : server.requests(EVENTS)) {
            if (type.equals(form.get("event_type"))) {
                return form;
            }
        }
        // The error lists every type received, so a missing type is easy to read from the failure.
        throw new AssertionError("no event " + type + " in " + events());
    }

    @Test
    public void eachEventPostsItsType() throws Exception {
        ZhitouManager zt = ZhitouManager.getInstance();
        zt.activate(game, "adv");
        zt.register(game, "adv");
        zt.login(game, "adv");
        zt.purchase(game, info("o1"), "adv");
        zt.custom(game, "o2", "adv", 31);
        zt.customNoOrder(game, "adv", 32);
        // There are six calls, so six events are expected.
        idleUntilEvents(6);
        List<String> types = events();
        // Types are sorted as strings, so 31 and 32 come before 5, which gives the expected order.
        types.sort(null);
        assertEquals(Arrays.asList("1", "2", "3", "31", "32", "5"), types);
        for (Map<String, String> form : server.requests(EVENTS)) {
            assertEquals("adv", form.get("adv_ext"));
            assertEquals("10001", form.get("appid"));
            assertEquals("0", form.get("is_judge_upload_by_zhi_tou"));
        }
        // The activate event carries an empty orderId, while purchase and custom carry the order
        // passed in.
        assertEquals("", event("1").get("orderId"));
        assertEquals("o1", event("5").get("orderId"));
        assertEquals("600", event("5").get("money"));
        assertEquals("o2", event("31").get("orderId"));
    }

    @Test
    public void purchaseJudgedOnceThenTellsListener() throws Exception {
        ZhitouManager zt = ZhitouManager.getInstance();
        zt.purchaseSuccessByWeb(game, info("o1"), "adv", listener);
        // The test waits for event 20, which carries the listener's amount.
        idleUntil("event 20", () -> events().contains("20"));
        assertEquals(Arrays.asList("o1:600"), told);
        Map<String, String> judge = server.requests(JUDGE).get(0);
        assertEquals("o1", judge.get("order_id"));
        assertEquals("600", judge.get("money"));
        assertEquals("4", judge.get("event_type"));
        assertTrue(events().containsAll(Arrays.asList("10", "18", "6", "4")));
        assertEquals("600", event("4").get("virtually_money"));
        assertEquals("o1", event("4").get("virtually_order_id"));
        // event 20 carries the amount the listener returned
        assertEquals("300", event("20").get("money"));
        assertEquals("1", event("20").get("is_judge_upload_by_zhi_tou"));
        int before = events().size();
        // same order again: not judged again, only the payment event and event 19
        zt.purchaseSuccessByWeb(game, info("o1"), "adv", listener);
        // Two more events are expected, the payment event 10 and event 19. The sleep and idle
        // afterwards give any further event time to arrive before the exact comparison.
        idleUntilEvents(before + 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> again = events().subList(before, events().size());
        again.sort(null);
        assertEquals(Arrays.asList("10", "19"), again);
        assertEquals("1", event("19").get("is_judge_upload_by_zhi_tou"));
        // After the repeated order there is still one judge request and one listener call.
        assertEquals(1, server.requests(JUDGE).size());
        assertEquals(1, told.size());
    }

    @Test
    public void notReadyJudgeRetriedAfterTenSecondsOnV2() throws Exception {
        // The server answers the judge request as not ready, so the manager schedules a retry.
        server.set("judge_pending", "1");
        ZhitouManager zt = ZhitouManager.getInstance();
        zt.setApiVersion(ZhitouManager.ApiVersion.V2);
        zt.purchaseSuccessByWeb(game, info("o1"), "adv", listener);
        idleUntil("event 17", () -> events().contains("17"));
        String v2 = "/api/sdk/JudgeIsUploadByZhiTouV2.php";
        assertEquals(1, server.requests(v2).size());
        // Nine seconds of looper time is not enough: after the sleep lets any background send
        // finish, there is still only one V2 request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        Thread.sleep(300);
        assertEquals(1, server.requests(v2).size());
        // The tenth second makes the retry due, and it is answered in time for the listener to be
        // told.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil("listener told after retry", () -> !told.isEmpty());
        assertEquals(2, server.requests(v2).size());
        // V2 is in use, so the JUDGE path is never called.
        assertEquals(0, server.requests(JUDGE).size());
        assertEquals(Arrays.asList("o1:600"), told);
        // destroy drops a pending retry
        server.set("judge_pending", "1");
        zt.purchaseSuccessByWeb(game, info("o2"), "adv", listener);
        // The test waits until a second event 17, for o2, follows the first one.
        idleUntil("second 17", () -> events().lastIndexOf("17") > events().indexOf("17"));
        zt.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Thread.sleep(300);
        // The count is three: two for o1 and one for o2's first try. The retry dropped by destroy
        // sends nothing, even after 20 s of looper time.
        assertEquals(3, server.requests(v2).size());
        // retries start again after destroy, each for its run count
        AtomicInteger runs = new AtomicInteger();
        RetryManager.getInstance().start("twice", 20, 2, runs::incrementAndGet);
        Thread.sleep(300);
        // Exactly two runs are expected within 300 ms for a count argument of 2, even after
        // destroy.
        assertEquals(2, runs.get());
    }

    @Test
    public void orderStatusFlagsAndPollingUntilCancelled() throws Exception {
        initAndLogin();
        // The official Api then answers the charge as paid, so the game reports onSuccess with the
        // order id.
        Api.setPaidForTest(true);
        game.charge("cp1", 600);
        // Everything up to and including " pay=" is stripped, leaving only the order id that
        // follows it.
        final String orderId = await("charge onSuccess").replaceAll(".* pay=", "");
        final List<String> seen = new CopyOnWriteArrayList<>();
        final OrderCheckManager.OrderStatusListener status = new OrderCheckManager.OrderStatusListener() {
            @Override
            public void onStatus(boolean payStatus, boolean sendStatus) {
                seen.add(payStatus + "/" + sendStatus);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                seen.add("error");
            }
        };
        OrderCheckManager.getInstance().checkOrderStatus(game, orderId, status);
        // The order exists but is unpaid, so the first status is false/false.
        idleUntil("unpaid status", () -> seen.size() == 1);
        OrderCheckManager.getInstance().checkOrderStatus(game, "nope", status);
        // An unknown order id goes to onError instead of onStatus.
        idleUntil("unknown order", () -> seen.size() == 2);
        assertEquals(Arrays.asList("false/false", "error"), seen);
        server.markPaid(orderId);
        seen.clear();
        // The key poll is the one cancelled below; with a count of 1000 the polling would go on
        // far past this test, so only the cancel ends it.
        RetryManager.getInstance().start("poll", 50, 1000, new RetryManager.Scheduler() {
            @Override
            public void schedule() {
                OrderCheckManager.getInstance().checkOrderStatus(game, orderId, status);
            }
        });
        idleUntil("polled twice", () -> seen.size() >= 2);
        OrderCheckManager.getInstance().cancel("poll");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The count taken after one settle period must match the count after another, which shows
        // that cancel stopped the polling.
        int polls = seen.size();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(polls, seen.size());
        // The first status after markPaid reports the order as both paid and sent.
        assertEquals("true/true", seen.get(0));
    }
}
